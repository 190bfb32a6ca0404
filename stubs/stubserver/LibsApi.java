package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The stand-in server's endpoints for the libs part (see StubServer); the station picker's and the
 * date picker's endpoints are MeituanApi's:
 * - app packages for the download services (GET /download-*.apk): a small zip naming the request,
 *   its rest from byte N for "Range: bytes=N-" (206);
 * - images for the image downloader (GET /libs/images/{name}): a PNG whose colour follows the name;
 * - the connection demo's flight search (GET /getFlightWithCity/...?depart=&arrive=&date=&order=&offset=&length=,
 *   https://api.travel.example, served over TLS by MeituanApi's listener on 443): the flights of
 *   data/libs/flights.json between the two cities, on the given day (epoch seconds), by price or time, one page.
 */
final class LibsApi {

    private LibsApi() {
    }

    static void register(StubServer server) {
        server.route("/download-", LibsApi::apk);
        server.route("/libs/images/", LibsApi::image);
        server.route("/getFlightWithCity/", LibsApi::flights);
    }

    static StubServer.Reply flights(StubServer.Request request) throws Exception {
        String depart = request.param("depart", "");
        String arrive = request.param("arrive", "");
        long date = request.intParam("date", -1);
        if (depart.isEmpty() || arrive.isEmpty() || date < 0) {
            return StubServer.Reply.json("{\"status\":1,\"message\":\"depart, arrive and date are required\"}");
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        day.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        String when = day.format(new Date(date * 1000L));
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement e : JsonParser.parseString(StubServer.readData("libs/flights.json")).getAsJsonArray()) {
            JsonObject f = e.getAsJsonObject();
            if (depart.equals(f.get("depart").getAsString()) && arrive.equals(f.get("arrive").getAsString())) {
                f.addProperty("date", when);
                found.add(f);
            }
        }
        final String order = "price".equals(request.param("order")) ? "price" : "departTime";
        found.sort(Comparator.comparing((JsonObject f) -> f.get(order).getAsString(),
                "price".equals(order) ? Comparator.comparingInt(Integer::parseInt) : Comparator.naturalOrder()));
        int offset = Math.max(0, request.intParam("offset", 0));
        int length = Math.max(0, request.intParam("length", 20));
        JsonArray page = new JsonArray();
        for (int i = offset; i < found.size() && i < offset + length; i++) {
            page.add(found.get(i));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 0);
        reply.addProperty("total", found.size());
        reply.add("flights", page);
        return StubServer.Reply.json(reply.toString());
    }

    private static StubServer.Reply apk(StubServer.Request request) throws Exception {
        if (!request.path.endsWith(".apk")) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            ZipEntry entry = new ZipEntry("AndroidManifest.txt");
            entry.setTime(0); // the same bytes for every request, so a resumed download fits its first part
            zip.putNextEntry(entry);
            zip.write(("package from " + request.path + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        byte[] apk = bytes.toByteArray();
        // a resumed download ("Range: bytes=N-") gets the rest of the package
        Matcher range = Pattern.compile("bytes=(\\d+)-").matcher(request.range == null ? "" : request.range);
        if (range.matches() && Integer.parseInt(range.group(1)) < apk.length) {
            StubServer.Reply rest = StubServer.Reply.bytes(Arrays.copyOfRange(apk, Integer.parseInt(range.group(1)), apk.length),
                    "application/vnd.android.package-archive");
            rest.status = 206;
            return rest;
        }
        return StubServer.Reply.bytes(apk, "application/vnd.android.package-archive");
    }

    private static StubServer.Reply image(StubServer.Request request) throws Exception {
        String name = request.path.substring("/libs/images/".length());
        if (name.isEmpty()) {
            return null;
        }
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        Color c = new Color(name.hashCode() & 0xFFFFFF);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                img.setRGB(x, y, c.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return StubServer.Reply.bytes(out.toByteArray(), "image/png");
    }
}
