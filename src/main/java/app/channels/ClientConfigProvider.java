/*
 * Builds the three HTTP client variants, chosen by kind, that ClientHolder creates on first use.
 * Kind 0 starts from a fresh builder. Kinds 1 and 2 start from the builder returned by the default
 * client's a(), so building either of them first builds the default client.
 */
package app.channels;

import java.util.concurrent.TimeUnit;

public final class ClientConfigProvider extends W1.h_2 implements V1.a_2 {

    public static final ClientConfigProvider DEFAULT_CLIENT;
    public static final ClientConfigProvider FAST_CLIENT;
    public static final ClientConfigProvider SLOW_CLIENT;
    public final int kind;

    public ClientConfigProvider(int i, int kind) {
        super(i);
        this.kind = kind;
    }

    @Override
    public final Object a() {
        long connDur;
        switch (kind) {
            case 0:
                k2.r_2 builder0 = new k2.r_2();
                TimeUnit timeUnit = TimeUnit.SECONDS;
                connDur = 10L;
                // Kind 0 puts 10 and 20 seconds into x and y. The other kinds overwrite the same
                // fields with their own values.
                builder0.x = l2.b_2.b(connDur, timeUnit);
                builder0.y = l2.b_2.b(20L, timeUnit);
                builder0.h = true;
                builder0.i = true;
                return new k2.s_2(builder0);

            case 1:
                // This goes through ClientHolder.client(), which ties this variant to the default
                // client's creation.
                k2.r_2 builder1 = ClientHolder.client().a();
                TimeUnit timeUnit2 = TimeUnit.SECONDS;
                connDur = 10L;
                builder1.x = l2.b_2.b(connDur, timeUnit2);
                builder1.y = l2.b_2.b(15L, timeUnit2);
                return new k2.s_2(builder1);

            default:
                k2.r_2 builder2 = ClientHolder.client().a();
                TimeUnit unit = TimeUnit.SECONDS;
                // Six seconds for x and y, plus twelve for w, which only this variant sets.
                builder2.x = l2.b_2.b(6L, unit);
                builder2.y = l2.b_2.b(6L, unit);
                builder2.w = l2.b_2.b(12L, unit);
                return new k2.s_2(builder2);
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
