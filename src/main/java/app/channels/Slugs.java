/*
 * Normalizes text for comparison by lowercasing it and stripping accents.
 */
package app.channels;

import kotlin.text.Regex;

import java.text.Normalizer;
import java.util.Locale;

public abstract class Slugs {
    public static final Regex diacriticsPattern = new Regex("\\p{Mn}+");
    public static final Regex nonSlugPattern = new Regex("[^a-z0-9+]+");

    // Pasa el texto a minúsculas y le quita las marcas diacríticas.
    public static final String slugify(String s) {
        // Locale.ROOT keeps the lowercasing independent of the device language.
        String lower = s.toLowerCase(Locale.ROOT);
        // NFD splits "ó" into "o" plus a combining mark, and \p{Mn}+ in diacriticsPattern matches
        // that mark.
        String normalized = Normalizer.normalize(lower, Normalizer.Form.NFD);
        return diacriticsPattern.replace(normalized, "");
    }
}
