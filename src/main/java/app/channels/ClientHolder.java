/*
 * Gives access to the three HTTP clients, each wrapped around its ClientConfigProvider.
 */
package app.channels;

import kotlin.Lazy;
import kotlin.LazyKt;

import okhttp3.OkHttpClient;

public abstract class ClientHolder {
    // Los clientes HTTP se crean recién en el primer uso.
    public static final Lazy defaultClient;
    public static final Lazy fastClient;
    public static final Lazy slowClient;

    static {
        defaultClient = LazyKt.lazy(ClientConfigProvider.DEFAULT_CLIENT);
        fastClient = LazyKt.lazy(ClientConfigProvider.FAST_CLIENT);
        slowClient = LazyKt.lazy(ClientConfigProvider.SLOW_CLIENT);
    }

    /**
     * Returns the default client cast to OkHttpClient. Kinds 1 and 2 of ClientConfigProvider call this
     * to get their starting builder.
     */
    public static OkHttpClient client() {
        return (OkHttpClient) defaultClient.getValue();
    }
}
