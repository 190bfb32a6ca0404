package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The stand-in server's endpoints for the plane part (see StubServer): the plane API's actions
 * under /&lt;action&gt;/android/3/&lt;channel|version|release&gt;/?appname=..&amp;deviceId=..&amp;authToken=
 * md5("YOUR_API_KEY" + params)&amp;params. Each answer is computed from the request, the data set
 * data/plane/plane.json (cities, airports, airlines, agents, a flight timetable, airport help, banks)
 * and the state kept here (queries, followed flights, accounts, orders).
 */
final class PlaneApi {

    static final String KEY = "YOUR_API_KEY";
    static final TimeZone EAST8 = TimeZone.getTimeZone("GMT+8");

    private static JsonObject data;
    /** Flight list queries in progress: queryid -> pages already sent. */
    static final Map<String, Integer> queries = new ConcurrentHashMap<String, Integer>();
    /** Followed flights: uname -> sid -> status. */
    static final Map<String, Map<String, JsonObject>> follows = new ConcurrentHashMap<String, Map<String, JsonObject>>();
    static final AtomicInteger serial = new AtomicInteger(1000);

    private PlaneApi() {
    }

    interface Action {
        JsonObject answer(StubServer.Request r) throws Exception;
    }

    static void register(StubServer server) {
        action(server, "start", r -> ok());
        action(server, "pushLog", r -> ok());
        action(server, "appconfig", PlaneApi::appconfig);
        action(server, "getAlipayAccountInfo", PlaneApi::alipaySignIn);
        action(server, "getcitythreeactercode", r -> baseData(r, "cities"));
        action(server, "getairlineactercode", r -> baseData(r, "airlines"));
        action(server, "getairportthreeactercode", r -> baseData(r, "airports"));
        action(server, "getflightwiththreecode", PlaneApi::flightList);
        action(server, "getFlightWithQushi", PlaneApi::qushi);
        action(server, "getFlightWithTuijian", PlaneApi::tuijian);
        action(server, "getOTA", PlaneApi::otaList);
        action(server, "getOTADetail", PlaneApi::otaDetail);
        action(server, "getflightstatuswithfn", r -> statusList(r, true));
        action(server, "getflightstatuswithda", r -> statusList(r, false));
        action(server, "followflight", PlaneApi::follow);
        action(server, "unfollowflight", PlaneApi::unfollow);
        action(server, "getfollowflightlist", PlaneApi::followList);
        action(server, "getfollowflightdetail", PlaneApi::followDetail);
        action(server, "getairportwithcity", PlaneApi::airportWithCity);
        action(server, "getAirplaneInfo", PlaneApi::airportHelp);
        action(server, "getTrainWeather", PlaneApi::weather);
        action(server, "getpushmessagelist", PlaneApi::messages);
        PlaneOrderApi.register(server);
        LdysApi.register(server);
    }

    static void action(StubServer server, String name, Action a) {
        server.route("/" + name + "/android/3/", r -> {
            // the card pay screen asks for the order status at the bare address that QueryHelper gives
            if (!authorized(r) && !("getOrderStatus".equals(name) && r.param("authToken") == null)) {
                return StubServer.Reply.json(code("10002", "authToken").toString());
            }
            return StubServer.Reply.json(a.answer(r).toString());
        });
    }

    /** The client's token is md5(KEY + its parameter string), the names and values after authToken. */
    static boolean authorized(StubServer.Request r) throws Exception {
        String token = r.param("authToken");
        if (token == null) {
            return false;
        }
        StringBuilder sb = new StringBuilder();
        boolean after = false;
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            if ("authToken".equals(e.getKey())) {
                after = true;
                continue;
            }
            // the flight list's polling id and a POST's form field are not part of the signed string
            if (!after || "queryid".equals(e.getKey()) && r.path.startsWith("/getflightwiththreecode/")
                    || "content".equals(e.getKey()) && "POST".equals(r.method)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        return token.equalsIgnoreCase(md5(KEY + sb));
    }

    static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : d) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    static synchronized JsonObject data() throws Exception {
        if (data == null) {
            data = JsonParser.parseString(StubServer.readData("plane/plane.json")).getAsJsonObject();
        }
        return data;
    }

    static JsonObject ok() {
        return code("10000", "");
    }

    static JsonObject code(String code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("apicode", code);
        o.addProperty("msg", msg);
        return o;
    }

    static JsonObject appconfig(StubServer.Request r) {
        JsonObject o = ok();
        JsonObject d = new JsonObject();
        JsonObject v = new JsonObject();
        String version = r.path.split("/").length > 4 ? r.path.split("/")[4] : "";
        v.addProperty("force", 0);
        v.addProperty("new_version_name", decode(version).split("\\|").length > 1 ? decode(version).split("\\|")[1] : "");
        d.add("version", v);
        o.add("data", d);
        return o;
    }

    static String decode(String s) {
        try {
            return java.net.URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** Codes lists: everything when the client's version is older than the data set's, else "no news". */
    static JsonObject baseData(StubServer.Request r, String key) throws Exception {
        int v = r.intParam("v", 0);
        int current = data().get("version").getAsInt();
        if (v >= current) {
            return code("10001", "no new data");
        }
        JsonObject o = ok();
        o.addProperty("v", current);
        o.add("data", data().getAsJsonArray(key));
        return o;
    }

    /** The card gateway's banks: everything when the client's version is older than the bank data's, else "no news". */
    static JsonObject banks(StubServer.Request r) throws Exception {
        JsonObject banks = data().getAsJsonObject("banks");
        int current = banks.get("version").getAsInt();
        if (r.intParam("v", 0) >= current) {
            return code("10001", "no new data");
        }
        JsonObject o = ok();
        o.addProperty("v", current);
        o.add("data", banks.get("data"));
        return o;
    }

    /** The wallet's sign-in: an app id and an auth code give an access token made from them (no account details); without them it refuses. */
    static JsonObject alipaySignIn(StubServer.Request r) throws Exception {
        String appid = r.param("appid", "");
        String authcode = r.param("authcode", "");
        if (appid.isEmpty() || authcode.isEmpty()) {
            return code("10001", "未授权");
        }
        JsonObject o = ok();
        o.addProperty("access_token", "T" + md5(appid + "|" + authcode).substring(0, 16));
        return o;
    }

    /** A day given as "y-M-d" or as epoch seconds, at midnight China time. */
    static Calendar parseDate(String s) {
        Calendar c = Calendar.getInstance(EAST8);
        if (s.trim().matches("\\d{9,}")) {
            c.setTimeInMillis(Long.parseLong(s.trim()) * 1000L);
            int y = c.get(Calendar.YEAR), m = c.get(Calendar.MONTH), d = c.get(Calendar.DAY_OF_MONTH);
            c.clear();
            c.set(y, m, d);
            return c;
        }
        String[] p = s.trim().split("-");
        c.clear();
        c.set(Integer.parseInt(p[0]), Integer.parseInt(p[1]) - 1, Integer.parseInt(p[2]));
        return c;
    }

    /** A city's three-letter code; the screens send either the code or the city's name. */
    static String cityCode(String s) throws Exception {
        for (JsonElement e : data().getAsJsonArray("cities")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("city_name").getAsString().equals(s)) {
                return c.get("city_code").getAsString();
            }
        }
        return s;
    }

    static Calendar today() {
        Calendar c = Calendar.getInstance(EAST8);
        Calendar t = Calendar.getInstance(EAST8);
        t.clear();
        t.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        return t;
    }

    static int daysAhead(Calendar date) {
        return (int) Math.round((date.getTimeInMillis() - today().getTimeInMillis()) / 86400000.0);
    }

    /** The fare on a day: full price up to a week ahead, then cheaper the earlier one books (at most 40% off). */
    static int price(JsonObject flight, int daysAhead) {
        int full = flight.get("price").getAsInt();
        int off = Math.min(40, Math.max(0, daysAhead - 7) * 2);
        return (full * (100 - off) / 100) / 10 * 10;
    }

    static String dis(int price, int full) {
        if (price >= full) {
            return "全价";
        }
        return String.format("%.1f折", price * 10.0 / full);
    }

    static List<JsonObject> flights(String departCity, String arriveCity) throws Exception {
        String depart = cityCode(departCity);
        String arrive = cityCode(arriveCity);
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : data().getAsJsonArray("flights")) {
            JsonObject f = e.getAsJsonObject();
            if (f.get("depart").getAsString().equals(depart) && f.get("arrive").getAsString().equals(arrive)) {
                list.add(f);
            }
        }
        return list;
    }

    static JsonObject flightFor(String fn) throws Exception {
        for (JsonElement e : data().getAsJsonArray("flights")) {
            if (e.getAsJsonObject().get("fn").getAsString().equalsIgnoreCase(fn)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static String otaSign(String fn, String date, int agent) {
        return fn + "|" + date + "|" + agent;
    }

    static JsonObject listFlight(JsonObject f, String date, String queryid) {
        int days = daysAhead(parseDate(date));
        int p = price(f, days);
        JsonObject o = new JsonObject();
        for (String k : new String[] { "fn", "s_airport", "a_airport", "s_station", "a_station", "s_time", "a_time", "plane_type" }) {
            o.add(k, f.get(k));
        }
        o.addProperty("plane_code", f.get("plane_type").getAsString());
        o.addProperty("price", String.valueOf(p + minAgentDiscount()));
        o.addProperty("dis", dis(p, f.get("price").getAsInt()));
        o.addProperty("image", "");
        o.addProperty("ota", otaSign(f.get("fn").getAsString(), date, cheapestAgent()));
        o.addProperty("stop_times", 0);
        o.addProperty("is_shared", 0);
        o.addProperty("queryid", queryid);
        return o;
    }

    static int minAgentDiscount() {
        try {
            int min = Integer.MAX_VALUE;
            for (JsonElement e : data().getAsJsonArray("agents")) {
                min = Math.min(min, -e.getAsJsonObject().get("discount").getAsInt());
            }
            return min;
        } catch (Exception e) {
            return 0;
        }
    }

    static int cheapestAgent() {
        try {
            JsonArray agents = data().getAsJsonArray("agents");
            int best = 0;
            for (int i = 1; i < agents.size(); i++) {
                if (agents.get(i).getAsJsonObject().get("discount").getAsInt() > agents.get(best).getAsJsonObject().get("discount").getAsInt()) {
                    best = i;
                }
            }
            return best;
        } catch (Exception e) {
            return 0;
        }
    }

    /** Sends the route's flights in two pages: the first with again=1, the second (same queryid) with again=0. */
    static JsonObject flightList(StubServer.Request r) throws Exception {
        String depart = r.param("depart", "");
        String arrive = r.param("arrive", "");
        String date = r.param("date", "");
        String queryid = r.param("queryid", "");
        List<JsonObject> all = flights(depart, arrive);
        if (all.isEmpty() || date.isEmpty() || daysAhead(parseDate(date)) < 0) {
            JsonObject o = code("10001", "没有航班");
            o.add("data", new JsonArray());
            o.addProperty("again", 0);
            return o;
        }
        int page;
        if (queryid.isEmpty() || !queries.containsKey(queryid)) {
            queryid = "q" + serial.incrementAndGet();
            page = 0;
        } else {
            page = queries.get(queryid) + 1;
        }
        int half = (all.size() + 1) / 2;
        List<JsonObject> part = page == 0 ? all.subList(0, half) : all.subList(half, all.size());
        boolean again = page == 0 && half < all.size();
        if (again) {
            queries.put(queryid, page);
        } else {
            queries.remove(queryid);
        }
        JsonObject o = ok();
        o.addProperty("queryid", queryid);
        o.addProperty("again", again ? 1 : 0);
        JsonArray cos = new JsonArray();
        JsonArray arr = new JsonArray();
        for (JsonObject f : part) {
            String co = f.get("fn").getAsString().substring(0, 2);
            if (!cos.contains(new com.google.gson.JsonPrimitive(co))) {
                cos.add(co);
            }
            arr.add(listFlight(f, date, queryid));
        }
        o.add("coList", cos);
        o.add("data", arr);
        return o;
    }

    static int lowest(String depart, String arrive, Calendar day) throws Exception {
        int min = Integer.MAX_VALUE;
        for (JsonObject f : flights(depart, arrive)) {
            min = Math.min(min, price(f, daysAhead(day)) + minAgentDiscount());
        }
        return min;
    }

    /** The lowest fare of each of the next 60 days, going and (for the way back) returning. */
    static JsonObject qushi(StubServer.Request r) throws Exception {
        String depart = r.param("depart", "");
        String arrive = r.param("arrive", "");
        JsonObject d = new JsonObject();
        d.add("go", days(depart, arrive));
        d.add("back", days(arrive, depart));
        JsonObject o = ok();
        o.add("data", d);
        return o;
    }

    static JsonArray days(String depart, String arrive) throws Exception {
        JsonArray arr = new JsonArray();
        if (flights(depart, arrive).isEmpty()) {
            return arr;
        }
        Calendar c = today();
        for (int i = 0; i < 60; i++) {
            JsonObject p = new JsonObject();
            p.addProperty("date", (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH));
            p.addProperty("price", String.valueOf(lowest(depart, arrive, c)));
            arr.add(p);
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return arr;
    }

    /** Cheap fares: the cheapest flight of each day from startdate to enddate. */
    static JsonObject tuijian(StubServer.Request r) throws Exception {
        String depart = r.param("depart", "");
        String arrive = r.param("arrive", "");
        Calendar start = parseDate(r.param("startdate", ""));
        Calendar end = parseDate(r.param("enddate", ""));
        if (daysAhead(start) < 0) {
            start = today();
        }
        List<JsonObject> route = flights(depart, arrive);
        JsonArray arr = new JsonArray();
        for (Calendar c = (Calendar) start.clone(); !c.after(end) && !route.isEmpty(); c.add(Calendar.DAY_OF_MONTH, 1)) {
            JsonObject best = null;
            int bestPrice = Integer.MAX_VALUE;
            for (JsonObject f : route) {
                int p = price(f, daysAhead(c));
                if (p < bestPrice) {
                    bestPrice = p;
                    best = f;
                }
            }
            JsonObject t = new JsonObject();
            t.addProperty("date", c.getTimeInMillis() / 1000);
            t.addProperty("fn", best.get("fn").getAsString());
            t.addProperty("co_short", airlineShort(best.get("fn").getAsString().substring(0, 2)));
            t.addProperty("image", "");
            t.addProperty("price", String.valueOf(bestPrice + minAgentDiscount()));
            t.addProperty("dis", dis(bestPrice, best.get("price").getAsInt()));
            arr.add(t);
        }
        JsonObject d = new JsonObject();
        d.addProperty("queryid", "t" + serial.incrementAndGet());
        d.add("data", arr);
        JsonObject o = ok();
        o.addProperty("maxLength", arr.size());
        o.add("data", d);
        return o;
    }

    static String airlineShort(String code) throws Exception {
        for (JsonElement e : data().getAsJsonArray("airlines")) {
            if (e.getAsJsonObject().get("airline_code").getAsString().equals(code)) {
                return e.getAsJsonObject().get("airline_name_short").getAsString();
            }
        }
        return code;
    }

    static JsonObject agentOffer(JsonObject f, String date, int i) throws Exception {
        JsonObject agent = data().getAsJsonArray("agents").get(i).getAsJsonObject();
        int days = daysAhead(parseDate(date));
        int full = f.get("price").getAsInt();
        int p = price(f, days) - agent.get("discount").getAsInt();
        JsonObject o = new JsonObject();
        o.addProperty("ota", agent.get("ota").getAsString());
        o.addProperty("price", String.valueOf(p));
        o.addProperty("dis", dis(p, full));
        o.addProperty("sign", otaSign(f.get("fn").getAsString(), date, i));
        o.addProperty("tel", agent.get("tel").getAsString());
        o.addProperty("server_tel_time", agent.get("server_tel_time").getAsString());
        o.addProperty("emer_tel", agent.get("emer_tel").getAsString());
        o.addProperty("ei", agent.get("ei").getAsString());
        o.addProperty("seatspacecode", "Y");
        o.addProperty("seatspace", "经济舱");
        o.addProperty("adultprice", p);
        o.addProperty("childprice", full / 2 / 10 * 10);
        o.addProperty("adultairportfee", 50);
        o.addProperty("childairportfee", 0);
        o.addProperty("adultfueltax", 0);
        o.addProperty("childfueltax", 0);
        o.addProperty("adultdescription", "成人票");
        o.addProperty("childdescription", "儿童票");
        o.addProperty("leadsurl", "");
        o.addProperty("dm", "");
        o.addProperty("siteno", String.valueOf(i + 1));
        return o;
    }

    static JsonObject otaList(StubServer.Request r) throws Exception {
        JsonObject f = flightFor(r.param("number", ""));
        String date = r.param("date", "");
        if (f == null || date.isEmpty()) {
            return code("10001", "没有代理商");
        }
        JsonArray arr = new JsonArray();
        for (int i = 0; i < data().getAsJsonArray("agents").size(); i++) {
            arr.add(agentOffer(f, date, i));
        }
        JsonObject o = ok();
        o.add("data", arr);
        return o;
    }

    static JsonObject otaDetail(StubServer.Request r) throws Exception {
        String[] s = r.param("sign", "").split("\\|");
        JsonObject f = s.length == 3 ? flightFor(s[0]) : null;
        if (f == null) {
            return code("10001", "代理商信息已过期");
        }
        JsonObject o = ok();
        o.add("data", agentOffer(f, s[1], Integer.parseInt(s[2])));
        return o;
    }

    static int minutes(String hm) {
        String[] p = hm.split(":");
        return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
    }

    /** A flight's status on a day: planned before departure, then departed, then arrived (China time). */
    static JsonObject status(JsonObject f, String date, String uname) throws Exception {
        Calendar day = parseDate(date);
        int ahead = daysAhead(day);
        Calendar now = Calendar.getInstance(EAST8);
        int nowMin = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        String state;
        if (ahead > 0 || ahead == 0 && nowMin < minutes(f.get("s_time").getAsString())) {
            state = "计划";
        } else if (ahead == 0 && nowMin < minutes(f.get("a_time").getAsString())) {
            state = "起飞";
        } else {
            state = "到达";
        }
        String fn = f.get("fn").getAsString();
        String sid = sid(fn, day);
        JsonObject o = new JsonObject();
        o.addProperty("sid", sid);
        o.addProperty("flight", fn);
        o.addProperty("state", state);
        o.addProperty("startairport", airportName(f.get("s_airport").getAsString()) + f.get("s_station").getAsString());
        o.addProperty("arriveairport", airportName(f.get("a_airport").getAsString()) + f.get("a_station").getAsString());
        o.addProperty("palnstarttime", f.get("s_time").getAsString());
        o.addProperty("planarrivetime", f.get("a_time").getAsString());
        o.addProperty("forecaststarttime", f.get("s_time").getAsString());
        o.addProperty("forecastarrivetime", f.get("a_time").getAsString());
        o.addProperty("realstarttime", "计划".equals(state) ? "" : f.get("s_time").getAsString());
        o.addProperty("realarrivetime", "到达".equals(state) ? f.get("a_time").getAsString() : "");
        o.addProperty("date", day.get(Calendar.YEAR) + "-" + (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.DAY_OF_MONTH));
        o.addProperty("depart", f.get("depart").getAsString());
        o.addProperty("arrive", f.get("arrive").getAsString());
        o.addProperty("airline", airlineShort(fn.substring(0, 2)));
        o.addProperty("image", "");
        o.addProperty("canfollow", !"到达".equals(state));
        o.addProperty("followed", uname != null && follows.containsKey(uname) && follows.get(uname).containsKey(sid));
        o.addProperty("enable", true);
        JsonObject msg = new JsonObject();
        JsonArray list = new JsonArray();
        JsonObject m = new JsonObject();
        m.addProperty("date", o.get("date").getAsString());
        m.addProperty("time", f.get("s_time").getAsString());
        m.addProperty("content", fn + " " + state);
        list.add(m);
        msg.add("list", list);
        o.add("message", msg);
        return o;
    }

    static String airportName(String code) throws Exception {
        for (JsonElement e : data().getAsJsonArray("airports")) {
            if (e.getAsJsonObject().get("airport_code").getAsString().equals(code)) {
                return e.getAsJsonObject().get("airport_name").getAsString();
            }
        }
        return code;
    }

    static JsonObject statusList(StubServer.Request r, boolean byFn) throws Exception {
        String date = r.param("date", "");
        JsonArray arr = new JsonArray();
        if (!date.isEmpty()) {
            if (byFn) {
                JsonObject f = flightFor(r.param("fn", ""));
                if (f != null) {
                    arr.add(status(f, date, null));
                }
            } else {
                for (JsonObject f : flights(r.param("depart", ""), r.param("arrive", ""))) {
                    arr.add(status(f, date, null));
                }
            }
        }
        JsonObject o = arr.size() > 0 ? ok() : code("10001", "没有找到航班");
        o.addProperty("maxLength", arr.size());
        o.add("data", arr);
        return o;
    }

    static JsonObject follow(StubServer.Request r) throws Exception {
        String uname = r.param("uname", "");
        JsonObject f = flightFor(r.param("fn", ""));
        String date = r.param("date", "");
        if (f == null || date.isEmpty()) {
            return code("10001", "关注失败");
        }
        JsonObject s = status(f, date, uname);
        follows.computeIfAbsent(uname, k -> new ConcurrentHashMap<String, JsonObject>()).put(s.get("sid").getAsString(), s);
        JsonObject o = ok();
        JsonObject d = new JsonObject();
        d.addProperty("sid", s.get("sid").getAsString());
        o.add("data", d);
        return o;
    }

    static JsonObject unfollow(StubServer.Request r) {
        String sid = r.param("sid", "");
        boolean removed = false;
        for (Map<String, JsonObject> m : follows.values()) {
            removed |= m.remove(sid) != null;
        }
        JsonObject o = removed ? ok() : code("10001", "没有关注该航班");
        JsonObject d = new JsonObject();
        d.addProperty("sid", sid);
        o.add("data", d);
        return o;
    }

    /**
     * A followed flight's id: a number, as the app also uses it as the flight's notification id
     * (the flight's place in the data set times 100000, plus the day counted from 1970 in China time).
     */
    static String sid(String fn, Calendar day) throws Exception {
        JsonArray flights = data().getAsJsonArray("flights");
        int i = 0;
        while (i < flights.size() && !flights.get(i).getAsJsonObject().get("fn").getAsString().equalsIgnoreCase(fn)) {
            i++;
        }
        return String.valueOf((i + 1) * 100000L + (day.getTimeInMillis() + EAST8.getRawOffset()) / 86400000L);
    }

    static JsonObject refreshed(String sid, String uname) throws Exception {
        if (!sid.matches("\\d{6,9}")) {
            return null;
        }
        int n = Integer.parseInt(sid);
        JsonArray flights = data().getAsJsonArray("flights");
        if (n / 100000 < 1 || n / 100000 > flights.size()) {
            return null;
        }
        Calendar day = Calendar.getInstance(EAST8);
        day.setTimeInMillis((n % 100000) * 86400000L - EAST8.getRawOffset());
        String date = day.get(Calendar.YEAR) + "-" + (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.DAY_OF_MONTH);
        return status(flights.get(n / 100000 - 1).getAsJsonObject(), date, uname);
    }

    static JsonObject followList(StubServer.Request r) throws Exception {
        String uname = r.param("uname", "");
        JsonArray arr = new JsonArray();
        Map<String, JsonObject> m = follows.get(uname);
        if (m != null) {
            for (String sid : m.keySet()) {
                JsonObject s = refreshed(sid, uname);
                if (s != null) {
                    arr.add(s);
                }
            }
        }
        JsonObject o = ok();
        o.addProperty("maxLength", arr.size());
        o.add("data", arr);
        return o;
    }

    static JsonObject followDetail(StubServer.Request r) throws Exception {
        String sid = r.param("sid", "");
        String uname = null;
        for (Map.Entry<String, Map<String, JsonObject>> e : follows.entrySet()) {
            if (e.getValue().containsKey(sid)) {
                uname = e.getKey();
            }
        }
        JsonObject s = refreshed(sid, uname);
        if (s == null) {
            return code("10001", "没有该航班");
        }
        JsonObject o = ok();
        JsonArray arr = new JsonArray();
        arr.add(s);
        o.add("data", arr);
        return o;
    }

    static JsonObject airportWithCity(StubServer.Request r) throws Exception {
        String city = r.param("city", "");
        for (JsonElement e : data().getAsJsonArray("airports")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("city_name").getAsString().equals(city)) {
                JsonObject d = new JsonObject();
                d.addProperty("code", a.get("airport_code").getAsString());
                d.addProperty("name", a.get("airport_name").getAsString());
                d.addProperty("city", city);
                JsonObject o = ok();
                o.add("data", d);
                return o;
            }
        }
        return code("10001", "该城市没有机场");
    }

    /** Airport help: its buses, fast track, taxi, service phones, the airlines' phones and the gates. */
    static JsonObject airportHelp(StubServer.Request r) throws Exception {
        String code = r.param("code", "");
        JsonObject help = data().getAsJsonObject("help");
        if (!help.has(code)) {
            return code("10001", "暂无该机场信息");
        }
        JsonObject d = help.getAsJsonObject(code).deepCopy();
        JsonArray domestic = new JsonArray();
        for (JsonElement e : data().getAsJsonArray("airlines")) {
            JsonObject a = e.getAsJsonObject();
            JsonObject p = new JsonObject();
            p.addProperty("name", a.get("airline_name_full").getAsString());
            p.addProperty("area", "");
            p.addProperty("phone", a.get("phone").getAsString());
            p.addProperty("sub", "");
            domestic.add(p);
        }
        JsonObject carrier = new JsonObject();
        carrier.add("domestic", domestic);
        d.add("carrier_info", carrier);
        JsonObject o = ok();
        o.add("data", d);
        return o;
    }

    /** Seven days' weather of the city (from the data set's cycle, shifted by the city's name). */
    static JsonObject weather(StubServer.Request r) throws Exception {
        String city = r.param("city", "");
        JsonArray kinds = data().getAsJsonArray("weather");
        JsonArray arr = new JsonArray();
        Calendar c = today();
        String[] weeks = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
        int shift = Math.abs(city.hashCode());
        for (int i = 0; i < 7; i++) {
            JsonObject w = new JsonObject();
            w.addProperty("date", (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日");
            w.addProperty("week", weeks[c.get(Calendar.DAY_OF_WEEK) - 1]);
            int t = 10 + (shift + i * 3) % 15;
            w.addProperty("temp", t + "℃~" + (t + 8) + "℃");
            w.addProperty("des", kinds.get((shift + i) % kinds.size()).getAsString());
            w.addProperty("image", "");
            arr.add(w);
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        JsonObject o = ok();
        o.addProperty("data", arr.toString());
        return o;
    }

    /** The user's messages: one per followed flight's current state. */
    static JsonObject messages(StubServer.Request r) throws Exception {
        String uname = r.param("uname", "");
        JsonArray arr = new JsonArray();
        Map<String, JsonObject> m = follows.get(uname);
        if (m != null) {
            for (String sid : m.keySet()) {
                JsonObject s = refreshed(sid, uname);
                if (s == null) {
                    continue;
                }
                JsonObject msg = new JsonObject();
                msg.addProperty("id", sid);
                msg.addProperty("title", s.get("flight").getAsString());
                msg.addProperty("content", s.get("flight").getAsString() + " " + s.get("state").getAsString());
                msg.addProperty("date", s.get("date").getAsString());
                msg.addProperty("time", s.get("palnstarttime").getAsString());
                msg.addProperty("detail_url", "");
                msg.addProperty("image_url", "");
                arr.add(msg);
            }
        }
        JsonObject o = ok();
        o.add("data", arr);
        return o;
    }

}
