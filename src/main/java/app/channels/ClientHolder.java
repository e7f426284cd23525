/*
 * Gives access to the three HTTP clients, each wrapped around its ClientConfigProvider.
 */
package app.channels;

public abstract class ClientHolder {
    // Los clientes HTTP se crean recién en el primer uso.
    public static final L1.h_2 defaultClient;
    public static final L1.h_2 fastClient;
    public static final L1.h_2 slowClient;

    static {
        defaultClient = new L1.h_2(ClientConfigProvider.DEFAULT_CLIENT);
        fastClient = new L1.h_2(ClientConfigProvider.FAST_CLIENT);
        slowClient = new L1.h_2(ClientConfigProvider.SLOW_CLIENT);
    }

    /**
     * Returns the default client cast to k2.s_2. Kinds 1 and 2 of ClientConfigProvider call this
     * to get their starting builder.
     */
    public static k2.s_2 client() {
        return (k2.s_2) defaultClient.getValue();
    }
}
