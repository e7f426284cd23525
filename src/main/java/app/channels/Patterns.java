/*
 * Holds shared patterns for parsing playlist lines and cleaning channel names.
 */
package app.channels;

import kotlin.text.Regex;

public abstract class Patterns {
    // Atributos tipo clave="valor" dentro de la línea #EXTINF.
    public static final Regex attributePattern = new Regex("([\\w-]+)=\"([^\"]*)\"");
    // Sufijos de calidad como " (720p)" o " (4K)" en el nombre del canal.
    public static final Regex qualityPattern = new Regex("\\s*\\((\\d{3,4}[pi]|\\d+K)\\)");
    // Contenido entre corchetes, p.ej. " [Geo-blocked]".
    public static final Regex bracketPattern = new Regex("\\s*\\[[^\\]]*]");
}
