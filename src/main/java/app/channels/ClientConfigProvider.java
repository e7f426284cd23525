/*
 * Builds the three HTTP client variants, chosen by kind, that ClientHolder creates on first use.
 * Kind 0 starts from a fresh builder. Kinds 1 and 2 start from the builder returned by the default
 * client's newBuilder(), so building either of them first builds the default client.
 */
package app.channels;

import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import okhttp3.OkHttpClient;

public final class ClientConfigProvider extends Lambda implements Function0 {

    public static final ClientConfigProvider DEFAULT_CLIENT;
    public static final ClientConfigProvider FAST_CLIENT;
    public static final ClientConfigProvider SLOW_CLIENT;
    public final int kind;

    public ClientConfigProvider(int i, int kind) {
        super(i);
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        long connDur;
        switch (kind) {
            case 0:
                OkHttpClient.Builder builder0 = new OkHttpClient.Builder();
                TimeUnit timeUnit = TimeUnit.SECONDS;
                connDur = 10L;
                // Kind 0 sets 10 and 20 seconds of connect and read timeout. The other kinds overwrite
                // the same settings with their own values.
                builder0.connectTimeout(connDur, timeUnit);
                builder0.readTimeout(20L, timeUnit);
                builder0.followRedirects(true);
                builder0.followSslRedirects(true);
                return builder0.build();

            case 1:
                // This goes through ClientHolder.client(), which ties this variant to the default
                // client's creation.
                OkHttpClient.Builder builder1 = ClientHolder.client().newBuilder();
                TimeUnit timeUnit2 = TimeUnit.SECONDS;
                connDur = 10L;
                builder1.connectTimeout(connDur, timeUnit2);
                builder1.readTimeout(15L, timeUnit2);
                return builder1.build();

            default:
                OkHttpClient.Builder builder2 = ClientHolder.client().newBuilder();
                TimeUnit unit = TimeUnit.SECONDS;
                // Six seconds to connect and read, plus a twelve-second call timeout, which only this
                // variant sets.
                builder2.connectTimeout(6L, unit);
                builder2.readTimeout(6L, unit);
                builder2.callTimeout(12L, unit);
                return builder2.build();
        }
    }


    static {
        // All three pass arity 0 to the superclass; only kind tells them apart.
        final int arity = 0;
        DEFAULT_CLIENT = new ClientConfigProvider(arity, 0);
        FAST_CLIENT = new ClientConfigProvider(arity, 1);
        SLOW_CLIENT = new ClientConfigProvider(arity, 2);
    }
}
