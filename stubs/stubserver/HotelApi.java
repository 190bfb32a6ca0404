package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The stand-in server's endpoints for the hotel part (see StubServer): the hotel API that
 * com.quavitia.dalritec.hotel.model.ClientModel calls (paths "/<name>/android/2/<stats>/").
 * Every answer is computed from the request over data/hotel/hotels.json (a few cities, their
 * filters and hotels): keyword, price, grade, brand, facility and area filters, sort orders,
 * paging (length/offset) and distances from the given point (in metres) are applied for real. Hotel
 * and message pictures are served from data/hotel/img/.
 */
final class HotelApi {

    static final String V = "/android/2/";

    private static JsonObject sData;

    private HotelApi() {
    }

    static void register(StubServer server) {
        server.route("/getHotelWithCLK" + V, r -> json(hotelList(r, false)));
        server.route("/getHotelWithLocation" + V, r -> json(hotelList(r, true)));
        server.route("/getHotelInformation" + V, r -> json(hotelDetail(r)));
        server.route("/GetnewHotelComment" + V, r -> json(comments(r)));
        server.route("/getNewLandmarksByCity" + V, r -> json(landmarks(r)));
        server.route("/gethotelcitys" + V, r -> json(cities(r)));
        server.route("/getsuggestion" + V, r -> json(suggestion(r)));
        server.route("/getCoverimage" + V, r -> json(cover(r)));
        server.route("/getpushmessagelist" + V, r -> json(messages(r)));
        server.route("/appconfig" + V, r -> json(appConfig(r)));
        server.route("/getHotelDefaultTelpone" + V, r -> json(defaultTel()));
        server.route("/getdateholidays" + V, r -> json(holidays()));
        server.route("/pushLog" + V, HotelApi::pushLog);
        server.route("/hotel/img/", HotelApi::image);
        server.route("/hotel/page/", r -> page(r));
    }

    static synchronized JsonObject data() throws Exception {
        if (sData == null) {
            sData = JsonParser.parseString(StubServer.readData("hotel/hotels.json")).getAsJsonObject();
        }
        return sData;
    }

    private static StubServer.Reply json(JsonObject o) {
        return StubServer.Reply.json(o.toString());
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("apicode", "10000");
        return o;
    }

    private static JsonObject error(String code) {
        JsonObject o = new JsonObject();
        o.addProperty("apicode", code);
        return o;
    }

    private static String root(StubServer.Request r) {
        return "http://" + (r.host == null ? "127.0.0.1:" + StubServer.PORT : r.host);
    }

    private static JsonObject city(String name) throws Exception {
        for (JsonElement e : data().getAsJsonArray("cities")) {
            if (e.getAsJsonObject().get("name").getAsString().equals(name)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject hotel(String id) throws Exception {
        for (JsonElement e : data().getAsJsonArray("hotels")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Great-circle distance in km. */
    static double distanceKm(double la1, double lo1, double la2, double lo2) {
        double r = 6371.0;
        double dLa = Math.toRadians(la2 - la1);
        double dLo = Math.toRadians(lo2 - lo1);
        double a = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(Math.toRadians(la1))
                * Math.cos(Math.toRadians(la2)) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    private static double parse(String s, double fallback) {
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return fallback;
        }
    }

    /** "a;b" (b may be empty) as {a, b}; b is +inf when missing. */
    static double[] range(String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        String[] p = value.split(";", -1);
        double lo = parse(p[0], 0);
        double hi = p.length > 1 ? parse(p[1], Double.POSITIVE_INFINITY) : lo;
        if (p.length == 1) {
            lo = 0;
        }
        return new double[] { lo, hi };
    }

    private static boolean contains(JsonObject h, String field, String value) {
        for (JsonElement e : h.getAsJsonArray(field)) {
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static boolean matchesKey(JsonObject h, String key) throws Exception {
        String k = key.toLowerCase(Locale.ROOT);
        if (h.get("name").getAsString().toLowerCase(Locale.ROOT).contains(k)
                || h.get("address").getAsString().contains(key)) {
            return true;
        }
        for (JsonElement e : data().getAsJsonObject("areas").getAsJsonArray(h.get("city").getAsString())) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("value").getAsString().equals(h.get("region").getAsString()) && a.get("title").getAsString().contains(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * getHotelWithCLK (a city, optional point) and getHotelWithLocation (a point): filtered,
     * sorted, paged. With a point, "zoom" = "a;b" keeps hotels a-b km away (default 0-2 km for a
     * city search); the answer's zoom names the next wider ring when there are hotels beyond (5
     * when none), nearby the ring answered. Nearby with no ring asked, the nearest of the app's
     * rings that holds hotels is answered as if asked. A keyword that no hotel matches answers
     * 10001 with the hotels the search finds without it, and a nearby ring that holds no hotel 10001.
     */
    static JsonObject hotelList(StubServer.Request r, boolean nearby) throws Exception {
        String cityName = r.param("city", "");
        double la = parse(r.param("la"), Double.NaN);
        double lo = parse(r.param("lo"), Double.NaN);
        boolean hasPoint = !Double.isNaN(la) && !Double.isNaN(lo) && la != 0 && lo != 0;
        if (!nearby && cityName.isEmpty() || nearby && !hasPoint) {
            return error("10006");
        }
        double[] price = range(r.param("price"));
        String style = r.param("style", "");
        String brand = r.param("brandid", "");
        String servings = r.param("servings", "");
        String key = r.param("key", "");
        String region = r.param("region", "");
        String location = r.param("location", "");
        String landmark = r.param("landmark", "");
        double[] ring = range(r.param("zoom"));
        if (ring == null && nearby) {
            JsonObject o = null;
            for (String z : new String[] { "2", "2;4", "4;6", "6;8" }) {
                r.params.put("zoom", z);
                o = hotelList(r, true);
                if (o.get("maxLength").getAsInt() > 0) {
                    break;
                }
            }
            return o;
        }
        if (ring == null && hasPoint) {
            ring = new double[] { 0, 2 };
        }
        List<JsonObject> found = new ArrayList<JsonObject>();
        boolean beyond = false;
        for (JsonElement e : data().getAsJsonArray("hotels")) {
            JsonObject h = e.getAsJsonObject().deepCopy();
            if (!nearby && !h.get("city").getAsString().equals(cityName)) {
                continue;
            }
            int p = h.get("price").getAsInt();
            if (price != null && (p < price[0] || p > price[1])) {
                continue;
            }
            if (!style.isEmpty() && !style.equals(String.valueOf(h.get("grade").getAsInt()))) {
                continue;
            }
            if (!brand.isEmpty() && !brand.equals(h.get("brandid").getAsString())) {
                continue;
            }
            if (!servings.isEmpty() && !contains(h, "facilities", servings)) {
                continue;
            }
            if (!region.isEmpty() && !region.equals(h.get("region").getAsString())) {
                continue;
            }
            if (!location.isEmpty() && !location.equals(h.get("region").getAsString())) {
                continue;
            }
            if (!key.isEmpty() && !matchesKey(h, key)) {
                continue;
            }
            if (!landmark.isEmpty() && !hasPoint && !matchesKey(h, landmark)) {
                continue;
            }
            if (hasPoint) {
                double d = distanceKm(la, lo, h.get("la").getAsDouble(), h.get("lo").getAsDouble());
                if (d >= ring[1]) {
                    beyond = true;
                    continue;
                }
                if (d < ring[0]) {
                    continue;
                }
                h.addProperty("distance", Math.round(d * 1000));
            }
            found.add(h);
        }
        if (found.isEmpty() && !key.isEmpty()) {
            r.params.remove("key");
            JsonObject o = hotelList(r, nearby);
            o.addProperty("apicode", "10001");
            return o;
        }
        String order = r.param("order", "");
        Comparator<JsonObject> cmp;
        if (order.startsWith("price")) {
            cmp = Comparator.comparingInt(h -> h.get("price").getAsInt());
        } else if (order.startsWith("praiserate")) {
            cmp = Comparator.comparingInt(h -> h.get("praiserate").getAsInt());
        } else if (order.startsWith("distance") && hasPoint) {
            cmp = Comparator.comparingDouble(h -> h.get("distance").getAsDouble());
        } else {
            cmp = Comparator.comparingDouble((JsonObject h) -> -h.get("score").getAsDouble());
        }
        if (order.endsWith("_desc")) {
            cmp = cmp.reversed();
        }
        found.sort(cmp);
        int offset = Math.max(0, r.intParam("offset", 0));
        int length = r.intParam("length", 15);
        JsonArray rows = new JsonArray();
        for (int i = offset; i < Math.min(found.size(), offset + Math.max(length, 0)); i++) {
            rows.add(listRow(r, found.get(i)));
        }
        JsonObject o = nearby && found.isEmpty() ? error("10001") : ok();
        o.addProperty("maxLength", found.size());
        int zoom = 0;
        if (hasPoint) {
            zoom = nearby ? (int) ring[1] : beyond && ring[1] < 5 ? (int) ring[1] : 5;
        }
        if (nearby) {
            o.addProperty("zoom", zoom);
        } else {
            o.addProperty("zoom", String.valueOf(zoom));
        }
        o.add("data", rows);
        return o;
    }

    private static JsonObject listRow(StubServer.Request r, JsonObject h) {
        JsonObject row = new JsonObject();
        row.addProperty("id", h.get("id").getAsString());
        row.addProperty("name", h.get("name").getAsString());
        row.addProperty("la", h.get("la").getAsDouble());
        row.addProperty("lo", h.get("lo").getAsDouble());
        row.addProperty("price", String.valueOf(h.get("price").getAsInt()));
        row.addProperty("telephone", h.get("telephone").getAsString());
        row.addProperty("grade", h.get("grade").getAsDouble());
        row.addProperty("praiserate", String.valueOf(h.get("praiserate").getAsInt()));
        row.addProperty("praise", String.valueOf(h.getAsJsonArray("comments").size()));
        row.addProperty("servings", String.valueOf(h.getAsJsonArray("comments").size()));
        row.addProperty("commentamount", String.valueOf(h.getAsJsonArray("comments").size()));
        row.addProperty("hotelbrand", h.get("brandid").getAsString());
        row.addProperty("hoteladdress", h.get("address").getAsString());
        row.addProperty("address", h.get("address").getAsString());
        row.addProperty("daodaoscore", String.valueOf(h.get("score").getAsDouble()));
        row.addProperty("imagepath", imageUrl(r, h));
        if (h.has("distance")) {
            row.addProperty("distance", h.get("distance").getAsDouble());
        }
        return row;
    }

    private static String imageUrl(StubServer.Request r, JsonObject h) {
        return root(r) + "/hotel/img/" + (Integer.parseInt(h.get("id").getAsString()) % 2 == 0 ? "hotel_a" : "hotel_b")
                + "_" + h.get("id").getAsString() + ".png";
    }

    /** getHotelInformation: info, rooms with their OTA offers, pictures and nearby hotels. */
    static JsonObject hotelDetail(StubServer.Request r) throws Exception {
        JsonObject h = hotel(r.param("hotelid", ""));
        if (h == null) {
            return error("10006");
        }
        JsonObject o = ok();
        JsonObject info = new JsonObject();
        info.addProperty("hotelid", h.get("id").getAsString());
        info.addProperty("name", h.get("name").getAsString());
        info.addProperty("grade", h.get("grade").getAsDouble());
        info.addProperty("address", h.get("address").getAsString());
        info.addProperty("description", h.get("name").getAsString() + "位于" + h.get("address").getAsString() + "。");
        info.addProperty("praiserate", String.valueOf(h.get("praiserate").getAsInt()));
        info.addProperty("telephone", h.get("telephone").getAsString());
        info.addProperty("la", h.get("la").getAsDouble());
        info.addProperty("lo", h.get("lo").getAsDouble());
        info.addProperty("traffic", "距市中心" + (Integer.parseInt(h.get("id").getAsString()) % 5 + 1) + "公里");
        info.addProperty("tinyurl", root(r) + "/hotel/page/hotel" + h.get("id").getAsString() + ".html");
        info.addProperty("encrypt_id", Integer.toHexString(h.get("id").getAsString().hashCode()));
        info.addProperty("all_average_score", String.valueOf(h.get("score").getAsDouble()));
        info.addProperty("daodaoscore", String.valueOf(h.get("score").getAsDouble()));
        info.addProperty("internet", contains(h, "facilities", "wifi") ? "1" : "0");
        info.addProperty("park", contains(h, "facilities", "park") ? "1" : "0");
        info.addProperty("meeting", contains(h, "facilities", "meeting") ? "1" : "0");
        info.addProperty("bigbedroom", "1");
        info.addProperty("entertainment", "0");
        int[] counts = commentCounts(h);
        info.addProperty("good_comment_count", String.valueOf(counts[0]));
        info.addProperty("moderate_comment_count", String.valueOf(counts[1]));
        info.addProperty("bad_comment_count", String.valueOf(counts[2]));
        o.add("info", info);
        o.addProperty("commentamount", String.valueOf(h.getAsJsonArray("comments").size()));
        o.addProperty("roomtypeamout", String.valueOf(h.getAsJsonArray("rooms").size()));
        JsonArray rooms = new JsonArray();
        String[] otas = { "携程", "艺龙" };
        for (JsonElement e : h.getAsJsonArray("rooms")) {
            JsonObject room = e.getAsJsonObject();
            int p = room.get("price").getAsInt();
            JsonObject row = new JsonObject();
            row.addProperty("name", room.get("name").getAsString());
            row.addProperty("price", String.valueOf(p));
            row.addProperty("roomstatus", room.get("roomstatus").getAsString());
            JsonArray otaList = new JsonArray();
            for (int i = 0; i < otas.length; i++) {
                JsonObject ota = new JsonObject();
                ota.addProperty("name", otas[i]);
                ota.addProperty("bookinfo", "含早");
                ota.addProperty("prize", i == 0 ? "20" : "0");
                ota.addProperty("fangxing", room.get("name").getAsString());
                ota.addProperty("priceNowDay", String.valueOf(p + i * 10));
                ota.addProperty("priceNowDayWithDiscount", p + i * 10);
                ota.addProperty("otatelephone", i == 0 ? "4008201234," + h.get("id").getAsString() : "");
                ota.addProperty("bookstate", room.get("roomstatus").getAsString());
                ota.addProperty("bookurl", root(r) + "/hotel/page/book" + h.get("id").getAsString() + "_" + i + ".html");
                ota.addProperty("booking_cpc", "1");
                ota.addProperty("booking_cpcall", i == 0 ? "1" : "0");
                ota.addProperty("cpc_text", "网上预订");
                ota.addProperty("cpcall_text", "电话预订");
                otaList.add(ota);
            }
            JsonObject def = otaList.get(0).getAsJsonObject().deepCopy();
            row.add("default", def);
            row.add("otalist", otaList);
            rooms.add(row);
        }
        o.add("roomlist", rooms);
        JsonArray images = new JsonArray();
        for (int i = 1; i <= 2; i++) {
            JsonObject img = new JsonObject();
            img.addProperty("title", "图片" + i);
            img.addProperty("url", root(r) + "/hotel/img/" + (i == 1 ? "hotel_a" : "hotel_b") + "_" + h.get("id").getAsString() + "_" + i + ".png");
            images.add(img);
        }
        o.add("imagelist", images);
        JsonArray recommend = new JsonArray();
        for (JsonElement e : data().getAsJsonArray("hotels")) {
            JsonObject other = e.getAsJsonObject();
            if (other.get("city").equals(h.get("city")) && !other.get("id").equals(h.get("id"))) {
                JsonObject rec = new JsonObject();
                rec.addProperty("name", other.get("name").getAsString());
                rec.addProperty("hotelid", other.get("id").getAsString());
                rec.addProperty("distance", Math.round(distanceKm(h.get("la").getAsDouble(), h.get("lo").getAsDouble(),
                        other.get("la").getAsDouble(), other.get("lo").getAsDouble()) * 1000) / 1000.0);
                rec.addProperty("pricerefer", String.valueOf(other.get("price").getAsInt()));
                rec.addProperty("imageurl", imageUrl(r, other));
                rec.addProperty("commentScore", String.valueOf(other.get("score").getAsDouble()));
                recommend.add(rec);
            }
        }
        o.add("recommend", recommend);
        return o;
    }

    private static int[] commentCounts(JsonObject h) {
        int[] c = new int[3];
        for (JsonElement e : h.getAsJsonArray("comments")) {
            int s = e.getAsJsonObject().get("score").getAsInt();
            c[s >= 4 ? 0 : s == 3 ? 1 : 2]++;
        }
        return c;
    }

    /** GetnewHotelComment: the hotel's comments, paged by length/offset, with the counts. */
    static JsonObject comments(StubServer.Request r) throws Exception {
        JsonObject h = hotel(r.param("hotelid", ""));
        if (h == null) {
            return error("10006");
        }
        JsonArray all = h.getAsJsonArray("comments");
        int offset = Math.max(0, r.intParam("offset", 0));
        int length = r.intParam("length", 10);
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(all.size(), offset + Math.max(0, length)); i++) {
            page.add(all.get(i));
        }
        int[] c = commentCounts(h);
        JsonObject info = new JsonObject();
        info.addProperty("count", all.size());
        info.addProperty("score", (int) Math.round(h.get("score").getAsDouble()));
        info.addProperty("more_comment", root(r) + "/hotel/page/comments" + h.get("id").getAsString() + ".html");
        info.addProperty("good_comment_count", c[0]);
        info.addProperty("moderate_comment_count", c[1]);
        info.addProperty("bad_comment_count", c[2]);
        info.addProperty("good_comment_parent", all.size() == 0 ? "0" : String.valueOf(c[0] * 100 / all.size()));
        info.addProperty("moderate_comment_parent", all.size() == 0 ? "0" : String.valueOf(c[1] * 100 / all.size()));
        info.addProperty("bad_comment_parent", all.size() == 0 ? "0" : String.valueOf(c[2] * 100 / all.size()));
        JsonObject daodao = new JsonObject();
        daodao.add("info", info);
        daodao.add("comments", page);
        JsonObject mine = new JsonObject();
        mine.add("info", info.deepCopy());
        mine.add("comments", page.deepCopy());
        JsonObject d = new JsonObject();
        d.add("mine", mine);
        d.add("daodao", daodao);
        JsonObject o = ok();
        o.add("data", d);
        return o;
    }

    /** getNewLandmarksByCity: the city's filters and area groups. */
    static JsonObject landmarks(StubServer.Request r) throws Exception {
        String cityName = r.param("city", "");
        if (city(cityName) == null) {
            return error("10006");
        }
        JsonObject d = new JsonObject();
        d.add("price", data().get("prices"));
        d.add("style", data().get("styles"));
        d.add("facility", data().get("facilities"));
        d.add("brand", data().get("brands"));
        JsonArray areas = data().getAsJsonObject("areas").getAsJsonArray(cityName);
        JsonArray info = new JsonArray();
        JsonObject group = new JsonObject();
        group.addProperty("title", "热门地标");
        group.addProperty("value", "1");
        info.add(group);
        JsonObject group9 = new JsonObject();
        group9.addProperty("title", "商圈");
        group9.addProperty("value", "9");
        info.add(group9);
        d.add("area_pos_info", info);
        JsonObject pos = new JsonObject();
        pos.add("1", areas);
        pos.add("9", areas);
        JsonObject subway = new JsonObject();
        subway.add("1号线", areas);
        pos.add("7", subway);
        d.add("area_pos", pos);
        JsonObject o = ok();
        o.add("data", d);
        return o;
    }

    /** gethotelcitys: "name_pinyin_short" lists, with the data set's version. */
    static JsonObject cities(StubServer.Request r) throws Exception {
        JsonArray all = new JsonArray();
        for (JsonElement e : data().getAsJsonArray("cities")) {
            JsonObject c = e.getAsJsonObject();
            all.add(c.get("name").getAsString() + "_" + c.get("pinyin").getAsString() + "_" + c.get("short").getAsString());
        }
        JsonArray hot = new JsonArray();
        for (JsonElement e : data().getAsJsonArray("hotcities")) {
            JsonObject c = city(e.getAsString());
            hot.add(c.get("name").getAsString() + "_" + c.get("pinyin").getAsString() + "_" + c.get("short").getAsString());
        }
        JsonObject d = new JsonObject();
        d.add("citys", all);
        d.add("hotcitys", hot);
        JsonObject o = ok();
        o.addProperty("v", 2);
        o.add("data", d);
        return o;
    }

    /** getsuggestion: hotel, area and brand names of the city containing the key. */
    static JsonObject suggestion(StubServer.Request r) throws Exception {
        String cityName = r.param("city", "");
        String key = r.param("key", "");
        JsonArray out = new JsonArray();
        if (!key.isEmpty()) {
            JsonArray areas = data().getAsJsonObject("areas").getAsJsonArray(cityName);
            if (areas != null) {
                for (JsonElement e : areas) {
                    String t = e.getAsJsonObject().get("title").getAsString();
                    if (t.contains(key)) {
                        out.add(t);
                    }
                }
            }
            for (Map.Entry<String, JsonElement> b : data().getAsJsonObject("brands").entrySet()) {
                for (JsonElement e : b.getValue().getAsJsonArray()) {
                    String t = e.getAsJsonObject().get("title").getAsString();
                    if (t.contains(key)) {
                        out.add(t);
                    }
                }
            }
            for (JsonElement e : data().getAsJsonArray("hotels")) {
                JsonObject h = e.getAsJsonObject();
                if (h.get("city").getAsString().equals(cityName) && h.get("name").getAsString().contains(key)) {
                    out.add(h.get("name").getAsString());
                }
            }
        }
        JsonObject o = ok();
        o.add("data", out);
        return o;
    }

    static JsonObject cover(StubServer.Request r) {
        JsonArray images = new JsonArray();
        for (String n : new String[] { "hotel_a", "hotel_b" }) {
            JsonObject img = new JsonObject();
            img.addProperty("url", root(r) + "/hotel/img/" + n + "_cover.png");
            img.addProperty("width", 64);
            img.addProperty("height", 48);
            images.add(img);
        }
        JsonObject c = new JsonObject();
        c.addProperty("title", "悦行酒店");
        c.addProperty("url", root(r) + "/hotel/page/cover.html");
        c.add("images", images);
        JsonArray arr = new JsonArray();
        arr.add(c);
        JsonObject o = ok();
        o.add("data", arr);
        return o;
    }

    static JsonObject messages(StubServer.Request r) throws Exception {
        JsonArray out = new JsonArray();
        for (JsonElement e : data().getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            m.addProperty("image_url", root(r) + m.get("image_url").getAsString());
            m.addProperty("detail_url", root(r) + m.get("detail_url").getAsString());
            out.add(m);
        }
        JsonObject o = ok();
        o.add("data", out);
        return o;
    }

    /**
     * appconfig (/appconfig/android/2/&lt;channel|version|os&gt;/): a forced update to the data set's
     * version, with the address of its package, only when the version in the request is older; else
     * force 0.
     */
    static JsonObject appConfig(StubServer.Request r) throws Exception {
        JsonObject v = data().getAsJsonObject("version");
        String[] path = r.path.split("/");
        String[] client = path.length > 4 ? java.net.URLDecoder.decode(path[4], "UTF-8").split("\\|", -1) : new String[0];
        JsonObject version = new JsonObject();
        if (client.length > 1 && olderVersion(client[1], v.get("name").getAsString())) {
            version.addProperty("force", 1);
            version.addProperty("new_version_name", v.get("name").getAsString());
            version.addProperty("new_version_title", "新版本");
            version.addProperty("new_version_log", v.get("log").getAsString());
            version.addProperty("download_url", root(r) + "/hotel/page/hotel_" + v.get("name").getAsString() + ".apk");
        } else {
            version.addProperty("force", 0);
        }
        JsonObject d = new JsonObject();
        d.add("version", version);
        JsonObject o = ok();
        o.add("data", d);
        return o;
    }

    /** Whether dotted version a is older than b, part by part as numbers ("5.10" is newer than "5.9"). */
    static boolean olderVersion(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? number(x[i]) : 0, i < y.length ? number(y[i]) : 0);
            if (d != 0) {
                return d < 0;
            }
        }
        return false;
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static JsonObject defaultTel() throws Exception {
        JsonObject d = new JsonObject();
        d.add("default", data().get("tel"));
        JsonObject o = ok();
        o.add("data", d);
        return o;
    }

    /** getdateholidays: the data set's holidays (month-day) of this year and the next, as yyyy-MM-dd, each a rest day ("休"). */
    static JsonObject holidays() throws Exception {
        JsonObject d = new JsonObject();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        for (int y = year; y <= year + 1; y++) {
            for (Map.Entry<String, JsonElement> e : data().getAsJsonObject("holidays").entrySet()) {
                JsonObject day = new JsonObject();
                day.addProperty("workday", "休");
                day.addProperty("holiday_name", e.getValue().getAsString());
                d.add(y + "-" + e.getKey(), day);
            }
        }
        JsonObject o = ok();
        o.add("data", d);
        return o;
    }

    /** pushLog: accepts "content=[{evt,touch}...]" and answers how many entries it read. */
    static StubServer.Reply pushLog(StubServer.Request r) {
        String content = r.param("content", "");
        int n = 0;
        if (!content.isEmpty()) {
            n = JsonParser.parseString(content).getAsJsonArray().size();
        }
        JsonObject o = ok();
        o.addProperty("count", n);
        return json(o);
    }

    /** A picture: hotel_a_*.png, hotel_b_*.png or msg*.png from data/hotel/img. */
    static StubServer.Reply image(StubServer.Request r) throws Exception {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        String file = name.startsWith("hotel_a") ? "hotel_a.png" : name.startsWith("hotel_b") ? "hotel_b.png" : "msg.png";
        return StubServer.Reply.bytes(Files.readAllBytes(StubServer.dataFile("hotel/img/" + file).toPath()), "image/png");
    }

    /**
     * A plain page for the web views (booking, message detail, cover); for hotel_&lt;version&gt;.apk the
     * package of the data set's version (a zip naming the release), and 404 for any other package.
     */
    static StubServer.Reply page(StubServer.Request r) throws Exception {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        if (name.endsWith(".apk")) {
            JsonObject v = data().getAsJsonObject("version");
            if (!name.equals("hotel_" + v.get("name").getAsString() + ".apk")) {
                return null;
            }
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
                zip.putNextEntry(new java.util.zip.ZipEntry("release.txt"));
                zip.write(("hotel " + v.get("name").getAsString() + "\n" + v.get("log").getAsString() + "\n").getBytes("UTF-8"));
            }
            return StubServer.Reply.bytes(bytes.toByteArray(), "application/vnd.android.package-archive");
        }
        StubServer.Reply reply = StubServer.Reply.json("<html><body><h1>" + name + "</h1></body></html>");
        reply.contentType = "text/html; charset=utf-8";
        return reply;
    }
}
