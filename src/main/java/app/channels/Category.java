package app.channels;

import java.util.Set;

/**
 * Fixed set of browse categories, each with a short key, a Spanish display label and the group
 * names it covers. MOVIES, KIDS, CULTURE, ENT and PUBLIC each cover several group names; the
 * others cover one or none.
 */
public enum Category {
   ALL("all", "Todos", null),
   FAV("fav", "\u2605 Favoritos", null),
   SPORTS("sports", "Deportes", android.support.v4.media.session.b_2.A("sports")),
   NEWS("news", "Noticias", android.support.v4.media.session.b_2.A("news")),
   MOVIES("movies", "Películas y series", android.support.v4.media.session.b_2.B(new String[]{"movies", "series", "classic"})),
   MUSIC("music", "Música", android.support.v4.media.session.b_2.A("music")),
   KIDS("kids", "Infantil", android.support.v4.media.session.b_2.B(new String[]{"kids", "animation", "family"})),
   CULTURE("culture", "Cultura y documentales", android.support.v4.media.session.b_2.B(new String[]{"culture", "education", "documentary", "science"})),
   ENT("ent", "Entretenimiento", android.support.v4.media.session.b_2.B(new String[]{"entertainment", "general", "comedy", "lifestyle", "cooking", "travel", "outdoor"})),
   PUBLIC("public", "Públicos", android.support.v4.media.session.b_2.B(new String[]{"public", "legislative"})),
   RELIG("relig", "Religión", android.support.v4.media.session.b_2.A("religious"));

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
