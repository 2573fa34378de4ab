package backend;

/** The backend stand-in's answers to the main tabs' calls. */
final class Tabs {

    private Tabs() {
    }

    static void register(Backend b) {
    }
}
