package stubserver;

/** The stand-in server's endpoints for the hotel part (see StubServer). */
final class HotelApi {

    private HotelApi() {
    }

    static void register(StubServer server) {
    }
}
