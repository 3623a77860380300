package server;

/** The stand-in server's endpoints for listening, topics, live TV programmes and videos (issue 7: J8, J9, J11, J12). */
final class MediaEndpoints {
    private MediaEndpoints() {
    }

    static void register(StandInServer s) {
    }
}
