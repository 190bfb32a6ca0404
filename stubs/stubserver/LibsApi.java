package stubserver;

/** The stand-in server's endpoints for the libs part (see StubServer). */
final class LibsApi {

    private LibsApi() {
    }

    static void register(StubServer server) {
    }
}
