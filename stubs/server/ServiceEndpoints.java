package server;

/** The stand-in server's endpoints for weather, traffic and home shortcuts (issue 13: J34-J37). */
final class ServiceEndpoints {
    private ServiceEndpoints() {
    }

    static void register(StandInServer s) {
    }
}
