package stubserver;

/** The plane API's account, order and payment actions (see PlaneApi). */
final class PlaneOrderApi {

    private PlaneOrderApi() {
    }

    static void register(StubServer server) {
    }
}
