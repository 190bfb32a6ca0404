package stubserver;

/** The stand-in server's endpoints for the plane part (see StubServer). */
final class PlaneApi {

    private PlaneApi() {
    }

    static void register(StubServer server) {
    }
}
