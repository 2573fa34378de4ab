package backend;

/** The backend stand-in's answers to the ID-check SDK vendor's calls. */
final class FaceSdk {

    private FaceSdk() {
    }

    static void register(Backend b) {
    }
}
