package stubserver;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in server's endpoints for the huoche part (see StubServer): the train API's request
 * form and the start chain's endpoints (auth key, presale days, offline-data and city-list
 * versions). The train screens' endpoints are in HuocheTrainApi.
 *
 * Request form (as HuoCheClientModel builds it): {@code /<method>/android/1/<channel|version|os>/?
 * <params>&authToken=<md5("abcdefg1234567890" + authKey + params)>}, where authKey is the key
 * that /getAuthKey/ gave the device (param deviceId) and params is the query text before
 * "&authToken". A bad form answers 400; an unknown device or a wrong token answers apiCode 20000
 * (the client then asks for a new key).
 */
final class HuocheApi {

    private HuocheApi() {
    }

    static final String QUAVITIA_KEY = "abcdefg1234567890";

    /** Version of the city database that /gettraincitys/ offers: the one the app ships. */
    static final int CITY_DB_VERSION = 0;
    static final String CITY_DB = "quavitia.huoche_v5.db";

    /** Keys given out by /getAuthKey/: deviceId -> authKey. */
    static final Map<String, String> AUTH_KEYS = new ConcurrentHashMap<String, String>();

    static void register(StubServer server) {
        server.route("/getAuthKey/", HuocheApi::authKey);
        server.route("/getTrainTimeLimit/", r -> signed(r, q -> StubServer.Reply.json(
                "{\"apiCode\":\"10000\",\"data\":" + HuocheTrainApi.presaleDays() + "}")));
        server.route("/getTrainOffLineData/", r -> signed(r, HuocheApi::offline));
        server.route("/gettraincitys/", r -> signed(r, HuocheApi::cities));
        server.route("/huoche/citys/", HuocheApi::cityDb);
        HuocheTrainApi.register(server);
    }

    /** A key for the device, made from its id and the app name; the same device gets the same key. */
    static StubServer.Reply authKey(StubServer.Request r) {
        String segment = segment(r.path, 2);
        if (segment != null && channel(segment) == null) {
            return StubServer.Reply.status(400, "bad channel segment");
        }
        String deviceId = r.param("deviceId");
        if (deviceId == null || deviceId.isEmpty()) {
            return StubServer.Reply.json("{\"apiCode\":\"10001\"}");
        }
        String key = md5("auth" + deviceId + r.param("appname", "")).substring(0, 16);
        AUTH_KEYS.put(deviceId, key);
        return StubServer.Reply.json("{\"apiCode\":\"10000\",\"authKey\":\"" + key + "\"}");
    }

    /** Newer offline data than the client's v: its version and download url; else 10001. */
    static StubServer.Reply offline(StubServer.Request r) {
        int v = HuocheTrainApi.OFFLINE_VERSION;
        if (r.intParam("v", 0) >= v) {
            return StubServer.Reply.json("{\"apiCode\":\"10001\",\"v\":" + v + "}");
        }
        String url = StubServer.ROOT + "/train/offline/quavitia_huoche_offline_v" + v + ".db";
        return StubServer.Reply.json("{\"apiCode\":\"10000\",\"v\":" + v + ",\"data\":\"{\\\"url\\\":\\\"" + url + "\\\"}\"}");
    }

    /** The city database's version and where to get it (the client downloads it when newer). */
    static StubServer.Reply cities(StubServer.Request r) {
        if (!"sqlite".equals(r.param("type", "sqlite"))) {
            return StubServer.Reply.json("{\"apiCode\":\"10001\"}");
        }
        return StubServer.Reply.json("{\"apiCode\":\"10000\",\"v\":" + CITY_DB_VERSION + ",\"data\":{\"citys\":\""
                + StubServer.ROOT + "/huoche/citys/" + CITY_DB + "\"}}");
    }

    /** The city database the app ships (src/main/assets), as the server publishes it. */
    static StubServer.Reply cityDb(StubServer.Request r) throws Exception {
        File f = new File("src/main/assets", CITY_DB);
        if (!r.path.endsWith("/" + CITY_DB) || !f.exists()) {
            return null;
        }
        return StubServer.Reply.bytes(Files.readAllBytes(f.toPath()), "application/octet-stream");
    }

    // ---------------------------------------------------------------- the request form

    /** Runs the handler when the request has the train API's form and a right token. */
    static StubServer.Reply signed(StubServer.Request r, StubServer.Handler handler) throws Exception {
        if (!"android".equals(segment(r.path, 2)) || !"1".equals(segment(r.path, 3))
                || channel(segment(r.path, 4)) == null) {
            return StubServer.Reply.status(400, "expected /<method>/android/1/<channel|version|os>/");
        }
        if (!tokenOk(r)) {
            return StubServer.Reply.json("{\"apiCode\":\"20000\"}");
        }
        return handler.handle(r);
    }

    /** The n-th part of the path (0 is the empty text before the first '/'), or null. */
    static String segment(String path, int n) {
        String[] parts = path.split("/");
        return n < parts.length && !parts[n].isEmpty() ? parts[n] : null;
    }

    /** The decoded "channel|version|os" segment split in its three parts, or null when it is not one. */
    static String[] channel(String segment) {
        if (segment == null) {
            return null;
        }
        try {
            String[] parts = URLDecoder.decode(segment, "UTF-8").split("\\|", -1);
            return parts.length == 3 && !parts[0].isEmpty() ? parts : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** True when authToken is md5(QUAVITIA_KEY + the device's key + the other params as sent). */
    static boolean tokenOk(StubServer.Request r) {
        String token = r.param("authToken");
        String key = AUTH_KEYS.get(r.param("deviceId", ""));
        if (token == null || key == null) {
            return false;
        }
        return md5(QUAVITIA_KEY + key + paramKey(r)).equals(token);
    }

    /** The query text before "&authToken": the params in order, values form-encoded in UTF-8. */
    static String paramKey(StubServer.Request r) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            if (e.getKey().equals("authToken")) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            try {
                sb.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        }
        return sb.toString();
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
