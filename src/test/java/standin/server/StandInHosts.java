package standin.server;

/** Points the app's hosts (`poster.hosts`) at a stand-in server that tests started on this machine. */
public final class StandInHosts {

    private StandInHosts() {
    }

    public static void pointAt(int port) {
        System.setProperty("poster.hosts", "*.example=127.0.0.1:" + port + ",203.0.113.10=127.0.0.1:" + port
                + ",pixabay.com=127.0.0.1:" + port);
    }
}
