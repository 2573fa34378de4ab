package backend;

/** The backend stand-in's answers to POS machine calls. */
final class Machines {

    private Machines() {
    }

    static void register(Backend b) {
    }
}
