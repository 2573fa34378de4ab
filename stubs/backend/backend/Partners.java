package backend;

/** The backend stand-in's answers to partner and merchant calls. */
final class Partners {

    private Partners() {
    }

    static void register(Backend b) {
    }
}
