package server;

/** The stand-in server's endpoints for the push server info and push accounts (issue 9: J21). */
final class PushEndpoints {
    private PushEndpoints() {
    }

    static void register(StandInServer s) {
    }
}
