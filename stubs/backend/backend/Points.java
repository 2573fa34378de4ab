package backend;

/** The backend stand-in's answers to coin, points, sign-in and order calls. */
final class Points {

    private Points() {
    }

    static void register(Backend b) {
    }
}
