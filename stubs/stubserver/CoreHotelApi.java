package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The core part's newer hotel list and detail actions, registered by CoreApi (versioned android/5):
 * getHotelList (a city's hotels, or those around a point, filtered, ordered and paged),
 * getHotelDetail, getHotelRoomList (room types and the sites selling them for the dates asked,
 * group deals), getHotelImages, and the images and booking pages they name. Every answer is
 * computed from the request and the hotels in data/core/hotel/hotels.json (and the stations and
 * airports in traffic.json): a room's price follows from the hotel's base price, the room type,
 * the site and the nights asked (Friday and Saturday nights cost a fifth more); the dearest room
 * type is full on some nights.
 */
final class CoreHotelApi {

    private CoreHotelApi() {
    }

    static final String[] OTAS = { "云游网", "易行旅行", "途家商旅" };
    static final String[][] SERVINGS = { { "wifi", "无线网络" }, { "parking", "停车场" }, { "restaurant", "餐厅" },
            { "pool", "游泳池" }, { "gym", "健身房" }, { "meeting", "会议室" } };
    /** Room types: name, bed, breakfast, price factor; the economy grades have the first three, the others the last three. */
    static final Object[][] ROOMS = { { "标准间", "双床", "无早", 1.0 }, { "大床房", "大床", "无早", 1.08 },
            { "三人间", "三床", "无早", 1.35 }, { "高级间", "双床", "含双早", 1.0 }, { "豪华大床房", "大床", "含双早", 1.3 },
            { "行政套房", "大床", "含双早", 2.4 } };

    private static JSONArray sHotels;
    private static JSONArray sTraffic;

    static void register(StubServer server) {
        server.route("/getHotelList" + CoreApi.V, CoreHotelApi::hotelList);
        server.route("/getHotelDetail" + CoreApi.V, CoreHotelApi::hotelDetail);
        server.route("/getHotelRoomList" + CoreApi.V, CoreHotelApi::roomList);
        server.route("/getHotelImages" + CoreApi.V, CoreHotelApi::images);
        server.route("/corehotel/img/", CoreHotelApi::image);
        server.route("/corehotel/book/", r -> CoreApi.page("酒店预订",
                "<p>" + r.param("hotel", "") + " " + r.param("room", "") + "</p><p>" + r.param("checkin", "") + " 至 "
                        + r.param("checkout", "") + "</p><form><input name=\"name\" placeholder=\"入住人\"><input name=\"phone\" placeholder=\"手机\"><button>提交订单</button></form>"));
    }

    static synchronized JSONArray hotels() throws Exception {
        if (sHotels == null)
            sHotels = new JSONArray(StubServer.readData("core/hotel/hotels.json"));
        return sHotels;
    }

    static synchronized JSONArray traffic() throws Exception {
        if (sTraffic == null)
            sTraffic = new JSONArray(StubServer.readData("core/hotel/traffic.json"));
        return sTraffic;
    }

    static JSONObject hotel(String id) throws Exception {
        JSONArray all = hotels();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString("id").equals(id))
                return all.getJSONObject(i);
        }
        return null;
    }

    /** Metres between two points (degrees). */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The nights from check-in to check-out ("yyyy-MM-dd"); null when the dates are no stay (past, or out not after in). */
    static List<Calendar> nights(String checkin, String checkout) {
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            df.setLenient(false);
            Date in = df.parse(checkin), out = df.parse(checkout);
            Date today = df.parse(df.format(new Date()));
            if (in.before(today) || !out.after(in))
                return null;
            List<Calendar> r = new ArrayList<Calendar>();
            Calendar c = Calendar.getInstance();
            c.setTime(in);
            while (c.getTime().before(out) && r.size() < 30) {
                r.add((Calendar) c.clone());
                c.add(Calendar.DATE, 1);
            }
            return r;
        } catch (Exception e) {
            return null;
        }
    }

    static int[] roomTypes(JSONObject h) {
        return h.optInt("grade") <= 2 ? new int[] { 0, 1, 2 } : new int[] { 3, 4, 5 };
    }

    static String day(Calendar c) {
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /** The dearest room type is full on a night for some hotels and dates (the others always have rooms). */
    static boolean full(JSONObject h, int room, List<Calendar> nights) {
        int[] types = roomTypes(h);
        if (room != types[types.length - 1])
            return false;
        for (Calendar c : nights) {
            if (Math.abs((h.optString("id") + "|" + room + "|" + day(c)).hashCode()) % 9 == 0)
                return true;
        }
        return false;
    }

    /** The price a night, on average over the stay, of a room type at a site. */
    static int price(JSONObject h, int room, int ota, List<Calendar> nights) {
        double sum = 0;
        for (Calendar c : nights) {
            int dow = c.get(Calendar.DAY_OF_WEEK);
            double weekend = dow == Calendar.FRIDAY || dow == Calendar.SATURDAY ? 1.2 : 1.0;
            sum += h.optInt("price") * (Double) ROOMS[room][3] * weekend;
        }
        int base = (int) Math.round(sum / nights.size());
        // the sites differ by a few yuan, the same for a hotel every time
        int spread = Math.abs((h.optString("id") + OTAS[ota]).hashCode()) % 12;
        return base + ota * 6 + spread - 6;
    }

    /** The rooms free for the stay, each with its sites cheapest first. */
    static JSONArray rooms(JSONObject h, List<Calendar> nights, String checkin, String checkout) throws Exception {
        JSONArray rooms = new JSONArray();
        for (int room : roomTypes(h)) {
            if (full(h, room, nights))
                continue;
            List<JSONObject> otas = new ArrayList<JSONObject>();
            for (int o = 0; o < OTAS.length; o++) {
                JSONObject ota = new JSONObject();
                ota.put("name", OTAS[o]);
                ota.put("sourceid", o + 1);
                ota.put("fangxing", ROOMS[room][0]);
                ota.put("priceNowDay", price(h, room, o, nights));
                ota.put("bookstate", 1);
                if (o < 2) {
                    ota.put("bookurl", StubServer.ROOT + "/corehotel/book/?ota=" + (o + 1) + "&hotel=" + h.optString("id")
                            + "&room=" + room + "&checkin=" + checkin + "&checkout=" + checkout);
                } else {
                    // the third site takes bookings by telephone only
                    ota.put("bookurl", "");
                    ota.put("booking_cpcall", 1);
                }
                ota.put("otatelephone", "400555" + String.format("%04d", 100 + o));
                otas.add(ota);
            }
            Collections.sort(otas, (a, b) -> a.optInt("priceNowDay") - b.optInt("priceNowDay"));
            JSONObject r = new JSONObject();
            r.put("name", ROOMS[room][0]);
            r.put("bed", ROOMS[room][1]);
            r.put("breakfast", ROOMS[room][2]);
            r.put("otas", new JSONArray(otas));
            rooms.put(r);
        }
        return rooms;
    }

    /** The lowest price a night for the stay; 0 when every room is full. */
    static int lowest(JSONObject h, List<Calendar> nights) throws Exception {
        int low = 0;
        JSONArray rooms = rooms(h, nights, "", "");
        for (int i = 0; i < rooms.length(); i++) {
            int p = rooms.getJSONObject(i).optJSONArray("otas").getJSONObject(0).optInt("priceNowDay");
            if (low == 0 || p < low)
                low = p;
        }
        return low;
    }

    static JSONObject listEntry(JSONObject h, int price, int distance) throws Exception {
        JSONObject o = new JSONObject();
        for (String k : new String[] { "id", "name", "city", "district", "brand", "address", "lat", "lng", "grade",
                "praise", "commentcount" })
            o.put(k, h.get(k));
        o.put("price", price);
        o.put("distance", distance);
        return o;
    }

    static Set<String> set(String commaList) {
        Set<String> s = new HashSet<String>();
        for (String x : commaList.split(","))
            if (!x.isEmpty())
                s.add(x);
        return s;
    }

    /**
     * A city's hotels (or those within radius of lat/lng), filtered by keyword, landmark, brand,
     * district, grade, services and the price for the stay; ordered by sort (0 default or
     * distance, 1 price up, 2 price down, 3 praise) and paged. The brands, services and districts
     * offered are those of all the hotels searched, before the filters.
     */
    static StubServer.Reply hotelList(StubServer.Request r) throws Exception {
        List<Calendar> nights = nights(r.param("checkin", ""), r.param("checkout", ""));
        if (nights == null)
            return CoreApi.error("10002", "入住日期不对");
        String city = r.param("city", "");
        boolean around = !r.param("lat", "").isEmpty();
        double lat = around ? Double.parseDouble(r.param("lat")) : 0, lng = around ? Double.parseDouble(r.param("lng")) : 0;
        int radius = r.intParam("radius", 3000);
        if (!around && city.isEmpty())
            return CoreApi.error("10001", "请选择城市");
        String keyword = r.param("keyword", "").trim();
        String landmark = r.param("landmark", "");
        String landmarkType = r.param("landmarktype", "");
        String brandName = r.param("brandname", "");
        String district = r.param("district", "");
        int grade = r.intParam("grade", -1);
        int priceMin = r.intParam("pricemin", 0), priceMax = r.intParam("pricemax", -1);
        Set<String> brands = set(r.param("brands", "")), servings = set(r.param("servings", ""));
        double[] traffic = null;
        if ("Traffic".equals(landmarkType)) {
            JSONArray t = traffic();
            for (int i = 0; i < t.length(); i++) {
                if (t.getJSONObject(i).optString("name").equals(landmark))
                    traffic = new double[] { t.getJSONObject(i).optDouble("lat"), t.getJSONObject(i).optDouble("lng") };
            }
        }

        JSONArray all = hotels();
        List<JSONObject> found = new ArrayList<JSONObject>();
        Map<String, Boolean> brandsOffered = new LinkedHashMap<String, Boolean>();
        Set<String> servingsOffered = new HashSet<String>();
        Map<String, Boolean> districtsOffered = new LinkedHashMap<String, Boolean>();
        double clat = 0, clng = 0;
        int base = 0;
        for (int i = 0; i < all.length(); i++) {
            JSONObject h = all.getJSONObject(i);
            int distance = -1;
            if (around) {
                distance = (int) metres(lat, lng, h.optDouble("lat"), h.optDouble("lng"));
                if (distance > radius)
                    continue;
            } else if (!city.equals(h.optString("city"))) {
                continue;
            }
            base++;
            clat += h.optDouble("lat");
            clng += h.optDouble("lng");
            if (!h.optString("brand").isEmpty())
                brandsOffered.put(h.optString("brand"), true);
            for (int k = 0; k < h.optJSONArray("servings").length(); k++)
                servingsOffered.add(h.optJSONArray("servings").optString(k));
            districtsOffered.put(h.optString("district"), true);

            if (!keyword.isEmpty() && !(h.optString("name").contains(keyword) || h.optString("address").contains(keyword)
                    || h.optString("district").contains(keyword) || h.optString("brand").contains(keyword)))
                continue;
            if (!landmark.isEmpty()) {
                if ("District".equals(landmarkType) && !landmark.equals(h.optString("district")))
                    continue;
                if ("Brand".equals(landmarkType) && !landmark.equals(h.optString("brand")))
                    continue;
                if ("Traffic".equals(landmarkType) && (traffic == null
                        || metres(traffic[0], traffic[1], h.optDouble("lat"), h.optDouble("lng")) > 5000))
                    continue;
            }
            if (!brandName.isEmpty() && !brandName.equals(h.optString("brand")))
                continue;
            if (!district.isEmpty() && !district.equals(h.optString("district")))
                continue;
            if (grade >= 0 && h.optInt("grade") != grade)
                continue;
            if (!brands.isEmpty() && !brands.contains(h.optString("brand")))
                continue;
            Set<String> has = new HashSet<String>();
            for (int k = 0; k < h.optJSONArray("servings").length(); k++)
                has.add(h.optJSONArray("servings").optString(k));
            if (!has.containsAll(servings))
                continue;
            int price = lowest(h, nights);
            if (price == 0 || price < priceMin || (priceMax >= 0 && price > priceMax))
                continue;
            found.add(listEntry(h, price, distance));
        }
        final int sort = r.intParam("sort", 0);
        final boolean byDistance = around;
        Collections.sort(found, (a, b) -> {
            switch (sort) {
            case 1:
                return a.optInt("price") - b.optInt("price");
            case 2:
                return b.optInt("price") - a.optInt("price");
            case 3:
                return b.optInt("praise") - a.optInt("praise");
            default:
                return byDistance ? a.optInt("distance") - b.optInt("distance") : 0;
            }
        });
        int page = Math.max(1, r.intParam("page", 1)), size = Math.max(1, r.intParam("pagesize", 10));
        JSONArray hotels = new JSONArray();
        for (int i = (page - 1) * size; i < found.size() && i < page * size; i++)
            hotels.put(found.get(i));

        JSONObject data = new JSONObject();
        data.put("page", page);
        data.put("total", found.size());
        data.put("hotels", hotels);
        if (base > 0)
            data.put("center", new JSONObject().put("lat", clat / base).put("lng", clng / base));
        JSONArray bs = new JSONArray();
        for (String b : brandsOffered.keySet())
            bs.put(new JSONObject().put("id", b).put("name", b));
        data.put("brands", bs);
        JSONArray ss = new JSONArray();
        for (String[] s : SERVINGS)
            if (servingsOffered.contains(s[0]))
                ss.put(new JSONObject().put("id", s[0]).put("name", s[1]));
        data.put("servings", ss);
        data.put("districts", new JSONArray(districtsOffered.keySet()));
        return CoreApi.ok(data);
    }

    static final String[][] COMMENTS = { { "房间很干净，前台服务热情。", "1" }, { "位置方便，离地铁很近。", "1" },
            { "早餐种类不多，但味道还可以。", "1" }, { "隔音一般，晚上有点吵。", "0" }, { "性价比高，下次还会再来。", "1" },
            { "卫生间有点小，热水充足。", "0" } };

    /** A hotel's description, telephones, services, header image and comments. */
    static StubServer.Reply hotelDetail(StubServer.Request r) throws Exception {
        JSONObject h = hotel(r.param("hotelid", ""));
        if (h == null)
            return CoreApi.error("10001", "没有这家酒店");
        JSONObject o = listEntry(h, h.optInt("price"), -1);
        for (String k : new String[] { "servings", "description", "telephone" })
            o.put(k, h.get(k));
        o.put("image", StubServer.ROOT + "/corehotel/img/" + h.optString("id") + "/0.png");
        o.put("imagecount", 3);
        o.put("otatelephone", "4005550100");
        o.put("otaprice", h.optInt("price"));
        // a few comments, as many good ones as the praise says, in a fixed order for the hotel
        JSONArray comments = new JSONArray();
        int n = Math.min(5, h.optInt("commentcount"));
        int start = Math.abs(h.optString("id").hashCode()) % COMMENTS.length;
        int good = 0;
        for (int i = 0; i < COMMENTS.length && comments.length() < n; i++) {
            String[] c = COMMENTS[(start + i) % COMMENTS.length];
            boolean isGood = "1".equals(c[1]);
            if (isGood && good >= Math.round(n * h.optInt("praise") / 100.0))
                continue;
            if (isGood)
                good++;
            comments.put(new JSONObject().put("user", "住客" + (1000 + Math.abs((h.optString("id") + i).hashCode()) % 9000))
                    .put("good", isGood ? 1 : 0).put("content", c[0]).put("date", "2026-11-" + (10 + i)));
        }
        o.put("comments", comments);
        return CoreApi.ok(o);
    }

    /** The rooms free for the stay (10002 for dates that are no stay) and the hotel's group deals. */
    static StubServer.Reply roomList(StubServer.Request r) throws Exception {
        JSONObject h = hotel(r.param("hotelid", ""));
        if (h == null)
            return CoreApi.error("10001", "没有这家酒店");
        String checkin = r.param("checkin", ""), checkout = r.param("checkout", "");
        List<Calendar> nights = nights(checkin, checkout);
        if (nights == null)
            return CoreApi.error("10002", "入住日期不对");
        JSONObject data = new JSONObject();
        data.put("rooms", rooms(h, nights, checkin, checkout));
        JSONArray groupons = new JSONArray();
        if (h.optBoolean("groupon")) {
            int p = h.optInt("price");
            groupons.put(new JSONObject().put("name", "美好团").put("title", ROOMS[roomTypes(h)[0]][0] + "1晚")
                    .put("price", (int) Math.round(p * 0.75)).put("originalprice", p)
                    .put("sold", 50 + Math.abs(h.optString("id").hashCode()) % 400)
                    .put("bookurl", StubServer.ROOT + "/corehotel/book/?groupon=1&hotel=" + h.optString("id")));
        }
        data.put("groupons", groupons);
        return CoreApi.ok(data);
    }

    /** The picture /corehotel/img/<hotel id>/<n>.png of a hotel that the data set has (n: one of its three images); else 404. */
    static StubServer.Reply image(StubServer.Request r) throws Exception {
        String[] part = r.path.substring("/corehotel/img/".length()).split("/");
        if (part.length != 2 || hotel(part[0]) == null || !part[1].matches("[0-2]\\.png"))
            return StubServer.Reply.status(404, "not found");
        return StubServer.Reply.bytes(java.nio.file.Files.readAllBytes(StubServer.dataFile("core/banner.png").toPath()), "image/png");
    }

    /** A hotel's images: outside, hall, room. */
    static StubServer.Reply images(StubServer.Request r) throws Exception {
        JSONObject h = hotel(r.param("hotelid", ""));
        if (h == null)
            return CoreApi.error("10001", "没有这家酒店");
        JSONArray a = new JSONArray();
        List<String> titles = Arrays.asList("外观", "大堂", "客房");
        for (int i = 0; i < titles.size(); i++)
            a.put(new JSONObject().put("title", titles.get(i))
                    .put("url", StubServer.ROOT + "/corehotel/img/" + h.optString("id") + "/" + i + ".png"));
        return CoreApi.ok(a);
    }
}
