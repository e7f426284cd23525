package app.channels;

import java.util.Set;

import kotlin.collections.SetsKt;

/**
 * Fixed set of browse categories, each with a short key, a Spanish display label and the group
 * names it covers. MOVIES, KIDS, CULTURE, ENT and PUBLIC each cover several group names; the
 * others cover one or none.
 */
public enum Category {
   ALL("all", "Todos", null),
   FAV("fav", "\u2605 Favoritos", null),
   SPORTS("sports", "Deportes", SetsKt.setOf("sports")),
   NEWS("news", "Noticias", SetsKt.setOf("news")),
   MOVIES("movies", "Películas y series", SetsKt.setOf(new String[]{"movies", "series", "classic"})),
   MUSIC("music", "Música", SetsKt.setOf("music")),
   KIDS("kids", "Infantil", SetsKt.setOf(new String[]{"kids", "animation", "family"})),
   CULTURE("culture", "Cultura y documentales", SetsKt.setOf(new String[]{"culture", "education", "documentary", "science"})),
   ENT("ent", "Entretenimiento", SetsKt.setOf(new String[]{"entertainment", "general", "comedy", "lifestyle", "cooking", "travel", "outdoor"})),
   PUBLIC("public", "Públicos", SetsKt.setOf(new String[]{"public", "legislative"})),
   RELIG("relig", "Religión", SetsKt.setOf("religious"));

   public final String key;
   public final String label;
   /**
    * groups is null for ALL and FAV, so any code that reads groups must check for null first.
    */
   public final Set groups;

   Category(String key, String label, Set groups) {
      this.key = key;
      this.label = label;
      this.groups = groups;
   }
}
