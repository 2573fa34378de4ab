package backend;

/** The backend stand-in's answers to loan calls. */
final class Loans {

    private Loans() {
    }

    static void register(Backend b) {
    }
}
