package server;

/** The stand-in server's endpoints for uploads and submissions: news tips, reporters, exchange, KuaiFen, activities (issue 10: J23-J27). */
final class UploadEndpoints {
    private UploadEndpoints() {
    }

    static void register(StandInServer s) {
    }
}
