package server;

/** The stand-in server's endpoints for jobs, dating and movies (issue 11: J28-J30). */
final class SectionEndpoints {
    private SectionEndpoints() {
    }

    static void register(StandInServer s) {
    }
}
