package backend;

/** The backend stand-in's answers to verification and upload calls. */
final class Verify {

    private Verify() {
    }

    static void register(Backend b) {
    }
}
