package backend;

/** The backend stand-in's answers to profit-share and monthly statistics calls. */
final class Benefit {

    private Benefit() {
    }

    static void register(Backend b) {
    }
}
