/*
 * Supplies the country codes offered for channel selection, and turns a two-letter code into a
 * flag emoji and a Spanish display name for the picker labels.
 */
package app.channels;

import java.util.List;
import java.util.Locale;

import kotlin.collections.ArraysKt;

public abstract class Countries {

    // Argentina primero, después el resto de América y luego el resto del mundo.
    public static final List<String> countryCodes = ArraysKt.asList(new String[]{
            "AR", "UY", "CL", "PY", "BO", "PE", "EC", "CO", "VE", "BR",
            "MX", "CR", "PA", "GT", "HN", "SV", "NI", "DO", "CU", "PR",
            "US", "CA",
            "ES", "PT", "FR", "IT", "DE", "GB", "IE", "NL", "BE", "CH", "AT",
            "SE", "NO", "DK", "FI", "PL", "CZ", "GR", "TR", "RU", "UA", "RO", "HU",
            "IL", "SA", "AE", "EG", "MA", "ZA", "NG", "KE",
            "IN", "PK", "CN", "JP", "KR", "TH", "VN", "ID", "PH",
            "AU", "NZ"});

    // Convierte cada letra del código en su símbolo de indicador regional.
    public static String flagEmoji(String code) {
        // Anything other than exactly two characters gets the globe instead. A null code throws
        // here.
        if (code.length() != 2) return "🌍";
        // 127397 is the distance from 'A' (65) to the first regional indicator, U+1F1E6. So for
        // "ar", 'A' maps to U+1F1E6 and 'R' (82) maps to U+1F1F7.
        int a = Character.toUpperCase(code.charAt(0)) + 127397;
        int b = Character.toUpperCase(code.charAt(1)) + 127397;
        return new String(Character.toChars(a)).concat(new String(Character.toChars(b)));
    }

    public static String countryName(String code) {
        String name = new Locale("", code).getDisplayCountry(new Locale("es"));
        // Falls back to the raw code when the Spanish name comes back empty.
        return name.length() != 0 ? name : code;
    }
}
