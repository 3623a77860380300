package server;

/** The stand-in server's endpoints for users, login and register, password, user info, feedback, notices and update (issue 8: J14-J20, J22). */
final class UserEndpoints {
    private UserEndpoints() {
    }

    static void register(StandInServer s) {
    }
}
