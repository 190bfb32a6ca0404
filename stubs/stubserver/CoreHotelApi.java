package stubserver;

/**
 * (to be written) The core part's newer hotel screens' actions, registered by CoreApi.
 */
final class CoreHotelApi {

    private CoreHotelApi() {
    }

    static void register(StubServer server) {
    }
}
