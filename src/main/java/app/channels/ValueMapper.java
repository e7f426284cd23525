/*
 * Shared singleton mappers whose behaviour is picked by kind; PlayerListener passes causeOf to
 * walk an error's cause chain.
 */
package app.channels;

import androidx.media3.datasource.HttpDataSource;

import java.util.Locale;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/** Small function objects: HTTP-error filter, cause step and lower-cased channel name. */
public final class ValueMapper extends Lambda implements Function1 {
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
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return Boolean.valueOf(obj instanceof HttpDataSource.InvalidResponseCodeException);
            case 1:
                return ((Throwable) obj).getCause();
            default:
                return ((Channel) obj).name.toLowerCase(Locale.ROOT);
        }
    }
}
