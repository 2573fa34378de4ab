package backend;

/** The backend stand-in's answers to wallet calls. */
final class Wallet {

    private Wallet() {
    }

    static void register(Backend b) {
    }
}
