package stubserver;

/** The stand-in server's endpoints for the core part (see StubServer). */
final class CoreApi {

    private CoreApi() {
    }

    static void register(StubServer server) {
    }
}
