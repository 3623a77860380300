package server;

/** The stand-in server's endpoints for articles, comments, pictures, search and picture lists (issue 6: J4-J7, J10). */
final class ArticleEndpoints {
    private ArticleEndpoints() {
    }

    static void register(StandInServer s) {
    }
}
