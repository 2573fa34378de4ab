package backend;

/** The backend stand-in's answers to login and account calls. */
final class Account {

    private Account() {
    }

    static void register(Backend b) {
    }
}
