package server;

/** The stand-in server's endpoints for community points, quiz, welfare and section pages (issue 12: J31-J33). */
final class PointsEndpoints {
    private PointsEndpoints() {
    }

    static void register(StandInServer s) {
    }
}
