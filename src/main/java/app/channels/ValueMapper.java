/*
 * Shared singleton mappers whose behaviour is picked by kind; PlayerListener passes causeOf to
 * walk an error's cause chain.
 */
package app.channels;

import java.util.Locale;

/** Small function objects: HTTP-error filter, cause step and lower-cased channel name. */
public final class ValueMapper extends W1.h_2 implements V1.l_2 {
    public static final ValueMapper causeOf = new ValueMapper(1, 1);
    public static final ValueMapper httpFilter = new ValueMapper(1, 0);
    public static final ValueMapper lowerCase = new ValueMapper(1, 2);
    public final int kind;

    public ValueMapper(int arity, int kind) {
        super(arity);
        this.kind = kind;
    }

    /**
     * Any kind other than 0 or 1 is treated as the channel-name case, and Locale.ROOT keeps the
     * lowercasing the same whatever the device language, so "TV Pública" becomes "tv pública".
     */
    public final Object c(Object obj) {
        switch (this.kind) {
            case 0:
                return Boolean.valueOf(obj instanceof a0.w_2);
            case 1:
                W1.g_2.e((Throwable) obj, "it");
                return ((Throwable) obj).getCause();
            default:
                W1.g_2.e((Channel) obj, "it");
                String lowerCase = ((Channel) obj).name.toLowerCase(Locale.ROOT);
                W1.g_2.d(lowerCase, "toLowerCase(...)");
                return lowerCase;
        }
    }
}
