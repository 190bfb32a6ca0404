package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * The stand-in server's endpoints for the libs part (see StubServer):
 * - the station picker's station list, typed suggestions and the pick report
 *   (GET /station, /station/new?keyword=, /station/recordSearchStation/{code}) from data/libs/stations.json;
 * - the date picker's holidays (GET /holiday): the dates of data/libs/holidays.json in the next 60 days;
 * - app packages for the download services (GET /download-*.apk): a small zip naming the request;
 * - images for the image downloader (GET /libs/images/{name}): a PNG whose colour follows the name.
 */
final class LibsApi {

    private static final Map<String, Integer> sPicks = new ConcurrentHashMap<String, Integer>();

    private LibsApi() {
    }

    static void register(StubServer server) {
        server.route("/station", LibsApi::station);
        server.route("/holiday", request -> StubServer.Reply.json(holidays()));
        server.route("/download-", LibsApi::apk);
        server.route("/libs/images/", LibsApi::image);
    }

    private static JsonArray stations() throws Exception {
        return JsonParser.parseString(StubServer.readData("libs/stations.json")).getAsJsonArray();
    }

    private static StubServer.Reply station(StubServer.Request request) throws Exception {
        String path = request.path;
        if (path.equals("/station") || path.equals("/station/")) {
            return result(stations());
        }
        if (path.equals("/station/new")) {
            return result(suggest(request.param("keyword", "")));
        }
        String record = "/station/recordSearchStation/";
        if (path.startsWith(record) && path.length() > record.length()) {
            String code = path.substring(record.length());
            int count = sPicks.merge(code, 1, Integer::sum);
            return StubServer.Reply.json(new Gson().toJson(code + ":" + count));
        }
        return null;
    }

    /** Number of times a suggested station was reported as picked. */
    static int picks(String code) {
        Integer n = sPicks.get(code);
        return n == null ? 0 : n;
    }

    private static StubServer.Reply result(JsonArray data) {
        JsonObject o = new JsonObject();
        o.add("data", data);
        o.addProperty("status", 0);
        o.addProperty("message", "");
        return StubServer.Reply.json(o.toString());
    }

    /** Stations whose name, city, pinyin or short pinyin match the keyword. */
    private static JsonArray suggest(String keyword) throws Exception {
        JsonArray out = new JsonArray();
        String key = keyword.trim().toLowerCase(Locale.ROOT);
        if (key.isEmpty()) {
            return out;
        }
        for (JsonElement e : stations()) {
            JsonObject s = e.getAsJsonObject();
            String name = s.get("stationName").getAsString();
            String city = s.get("cityName").getAsString();
            String pinyin = s.get("stationPinyin").getAsString();
            String jianpin = s.get("stationJianPin").getAsString();
            boolean byName = name.contains(keyword.trim());
            if (!byName && !city.contains(keyword.trim()) && !pinyin.startsWith(key) && !jianpin.startsWith(key)) {
                continue;
            }
            String display = name.equals(city) ? name : name + "（" + city + "）";
            JsonObject hl = new JsonObject();
            int start = byName ? display.indexOf(keyword.trim()) : 0;
            hl.addProperty("start", start);
            hl.addProperty("length", byName ? keyword.trim().length() : 0);
            JsonObject sug = new JsonObject();
            sug.addProperty("stationCode", s.get("stationCode").getAsString());
            sug.addProperty("stationName", name);
            sug.addProperty("cityName", city);
            sug.addProperty("stationJianPi", jianpin);
            sug.addProperty("stationPinyin", pinyin);
            sug.addProperty("display", display);
            sug.add("hightLight", hl);
            out.add(sug);
        }
        return out;
    }

    /** The data set's dates (month-day, every year) from today to 60 days on, China time. */
    private static String holidays() throws Exception {
        JsonArray days = JsonParser.parseString(StubServer.readData("libs/holidays.json")).getAsJsonArray();
        TimeZone zone = TimeZone.getTimeZone("GMT+08:00");
        SimpleDateFormat md = new SimpleDateFormat("MM-dd", Locale.ROOT);
        SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        md.setTimeZone(zone);
        ymd.setTimeZone(zone);
        Calendar day = Calendar.getInstance(zone);
        JsonArray list = new JsonArray();
        for (int i = 0; i <= 60; i++) {
            String monthDay = md.format(day.getTime());
            for (JsonElement e : days) {
                JsonObject h = e.getAsJsonObject();
                if (monthDay.equals(h.get("monthDay").getAsString())) {
                    JsonObject d = new JsonObject();
                    d.addProperty("date", ymd.format(day.getTime()));
                    d.add("icon", h.get("icon"));
                    d.add("style", h.get("style"));
                    d.add("holiday", h.get("holiday"));
                    list.add(d);
                }
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        JsonObject data = new JsonObject();
        data.addProperty("notice", list.size() == 0 ? "" : "节假日期间车票紧张，请提前购买");
        data.add("dateList", list);
        JsonObject o = new JsonObject();
        o.addProperty("message", "");
        o.add("data", data);
        return o.toString();
    }

    private static StubServer.Reply apk(StubServer.Request request) throws Exception {
        if (!request.path.endsWith(".apk")) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.txt"));
            zip.write(("package from " + request.path + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return StubServer.Reply.bytes(bytes.toByteArray(), "application/vnd.android.package-archive");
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
