package stubserver;

/** The stand-in server's endpoints for the huoche part (see StubServer). */
final class HuocheApi {

    private HuocheApi() {
    }

    static void register(StubServer server) {
        HuocheTrainApi.register(server);
    }
}
