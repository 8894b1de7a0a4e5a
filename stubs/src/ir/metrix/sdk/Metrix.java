// Stand-in for Metrix analytics (not served here): started from its config, then keeps what it is sent.
package ir.metrix.sdk;

public class Metrix {
    private static MetrixClient client;

    /**
     * Here this only makes a client; nothing is sent anywhere.
     */
    public static void onCreate(MetrixConfig config) {
        client = new MetrixClient(config);
    }

    public static MetrixClient getInstance() {
        return client;
    }
}
