/*
 * Holds shared patterns for parsing playlist lines and cleaning channel names.
 */
package app.channels;

import b2.h_2;

public abstract class Patterns {
    // Atributos tipo clave="valor" dentro de la línea #EXTINF.
    public static final h_2 attributePattern = new h_2("([\\w-]+)=\"([^\"]*)\"");
    // Sufijos de calidad como " (720p)" o " (4K)" en el nombre del canal.
    public static final h_2 qualityPattern = new h_2(0, "\\s*\\((\\d{3,4}[pi]|\\d+K)\\)");
    // Contenido entre corchetes, p.ej. " [Geo-blocked]".
    public static final h_2 bracketPattern = new h_2("\\s*\\[[^\\]]*]");
}
