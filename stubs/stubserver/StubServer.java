package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's servers (train, hotel, plane and the libraries' services): a plain JDK
 * HTTP server on 127.0.0.1. It listens on {@link #PORT}, which the manifest's URL_SITE_ROOT names,
 * and on port 80 where it may, for the host names that the code fixes (the runs map those names
 * to 127.0.0.1 through -Djdk.net.hosts.file=stubs/hosts). Each part's endpoints are registered by
 * its own class (HuocheApi, HotelApi, PlaneApi, CoreApi, MeituanApi, LibsApi); every answer is
 * computed from the request and the small data set under stubs/stubserver/data.
 */
public class StubServer {

    public static final int PORT = 18080;
    public static final String ROOT = "http://127.0.0.1:" + PORT;

    private static StubServer sInstance;

    private final List<HttpServer> mServers = new ArrayList<HttpServer>();

    /** One endpoint: gets the request, gives the reply. */
    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    /** What a handler sees of a request. */
    public static class Request {
        public String method;
        public String host;
        public String path;
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        public byte[] body = new byte[0];
        /** The Range header ("bytes=N-"), or null. */
        public String range;

        public String param(String name) {
            return params.get(name);
        }

        public String param(String name, String fallback) {
            String v = params.get(name);
            return v == null || v.length() == 0 ? fallback : v;
        }

        public int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(params.get(name));
            } catch (Exception e) {
                return fallback;
            }
        }
    }

    /** A handler's reply. */
    public static class Reply {
        public int status = 200;
        public String contentType = "application/json; charset=utf-8";
        public byte[] body;

        public static Reply json(String json) {
            Reply r = new Reply();
            r.body = json.getBytes(StandardCharsets.UTF_8);
            return r;
        }

        public static Reply bytes(byte[] bytes, String contentType) {
            Reply r = new Reply();
            r.body = bytes;
            r.contentType = contentType;
            return r;
        }

        public static Reply status(int status, String text) {
            Reply r = json(text);
            r.status = status;
            r.contentType = "text/plain; charset=utf-8";
            return r;
        }
    }

    /** Starts the server once for this JVM and returns it. */
    public static synchronized StubServer start() {
        // Robolectric loads this class once per sandbox: a JVM-wide property keeps it to one server.
        if (sInstance == null && System.getProperty("stubserver.running") != null) {
            sInstance = new StubServer();
        }
        if (sInstance == null) {
            System.setProperty("stubserver.running", ROOT);
            StubServer s = new StubServer();
            s.listen(PORT, true);
            s.listen(80, false);
            HuocheApi.register(s);
            HotelApi.register(s);
            PlaneApi.register(s);
            CoreApi.register(s);
            MeituanApi.register(s);
            LibsApi.register(s);
            for (HttpServer server : s.mServers) {
                server.start();
            }
            sInstance = s;
        }
        return sInstance;
    }

    private void listen(int port, boolean required) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            mServers.add(server);
        } catch (IOException e) {
            if (required) {
                throw new IllegalStateException("stub server cannot listen on " + port, e);
            }
        }
    }

    /** Registers a handler for every path that starts with the given prefix. */
    public void route(String prefix, Handler handler) {
        for (HttpServer server : mServers) {
            server.createContext(prefix, exchange -> serve(exchange, handler));
        }
    }

    private static void serve(HttpExchange exchange, Handler handler) throws IOException {
        Reply reply;
        try {
            Request request = new Request();
            request.method = exchange.getRequestMethod();
            request.host = exchange.getRequestHeaders().getFirst("Host");
            request.path = exchange.getRequestURI().getRawPath();
            request.range = exchange.getRequestHeaders().getFirst("Range");
            parseForm(exchange.getRequestURI().getRawQuery(), request.params);
            request.body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(request.body, StandardCharsets.UTF_8), request.params);
            }
            reply = handler.handle(request);
            if (reply == null) {
                reply = Reply.status(404, "not found");
            }
        } catch (Exception e) {
            reply = Reply.status(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (Exception e) {
                into.put(key, value);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** A file of the server's data set (stubs/stubserver/data/...). */
    public static File dataFile(String name) {
        return new File(System.getProperty("stubserver.data", "stubs/stubserver/data"), name);
    }

    public static String readData(String name) throws IOException {
        return new String(Files.readAllBytes(dataFile(name).toPath()), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stub server on " + ROOT);
        Thread.currentThread().join();
    }
}
