package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The stand-in server's endpoints for the core part (com.quavitia.* screens): the versioned REST
 * methods at ROOT/<method>/<version>/<channel|version|os>/ that com.quavitia.core.KxActModel's
 * getFullUrl builds. Every answer is {"code": "10000", "data": ...} or an error code, computed
 * from the request, the trains in data/core/trains.json and the state kept here (passengers,
 * orders, tickets sold).
 */
public final class CoreApi {

    private CoreApi() {
    }

    /** Order ids that a test's own call marked paid (the stand-in takes no payment; its start drops any given before), JVM-wide. */
    static final LdysApi.Shared sPaid = new LdysApi.Shared("stubserver.core.paid");

    /** For tests only: the order's payment has gone through. */
    public static void setPaid(String orderid) {
        sPaid.put(orderid, "1");
    }

    static final String V = "/android/5/";

    private static JSONArray sTrains;
    /** Passengers of each device: deviceid -> sid -> passenger. */
    private static final Map<String, Map<String, JSONObject>> sPassengers = new LinkedHashMap<String, Map<String, JSONObject>>();
    /** Tickets sold: train|date|seat -> count. */
    private static final Map<String, Integer> sSold = new LinkedHashMap<String, Integer>();
    private static int sNextSid = 1;
    /** Push registrations: the push service's id (SUUID) -> the app it registered. */
    private static final Map<String, JSONObject> sPushApps = new LinkedHashMap<String, JSONObject>();
    /** Orders: orderid -> order (as gettrainorderdetail gives it, plus "device", "created", "state"). */
    private static final Map<String, JSONObject> sOrders = new LinkedHashMap<String, JSONObject>();
    private static int sNextOrder = 1;
    /** An unpaid order lapses after this long. */
    static final long PAY_TIMEOUT_MS = 30 * 60 * 1000L;

    static void register(StubServer server) {
        sPaid.clear();
        // the core's methods are versioned "android/5" (manifest INTERFACE_VERSION); other parts
        // serve other versions of some of the same names
        server.route("/getTrainDetail" + V, CoreApi::trainDetail);
        server.route("/GetTrainYupiaoFromGHC" + V, CoreApi::yupiao);
        server.route("/getTrainPassengerList" + V, CoreApi::passengerList);
        server.route("/trainPassengerOper" + V, CoreApi::passengerOper);
        server.route("/trainOrderSubmit" + V, CoreApi::orderSubmit);
        server.route("/gettrainorderdetail" + V, CoreApi::orderDetail);
        server.route("/trainOrderCancel" + V, CoreApi::orderCancel);
        server.route("/appconfig" + V, CoreApi::appConfig);
        server.route("/getTrainList" + V, CoreApi::trainList);
        server.route("/getTjPlane" + V, CoreApi::tjPlane);
        server.route("/v2.0/kcm/route/apps/register/", CoreApi::pushRegister);
        server.route("/getTrainCitys" + V, r -> ok(new JSONArray(StubServer.readData("core/cities.json"))));
        server.route("/trainWapPay/", CoreApi::wapPay);
        server.route("/kximg/", CoreApi::image);
        // web pages the train home shows (hosts i.meituan.com, m.travel.example, help.example)
        server.route("/trip/train/", CoreApi::trainPages);
        server.route("/plane.html", r -> page("机票", "<p>搜索机票</p><form><input name=\"from\" placeholder=\"出发城市\">"
                + "<input name=\"to\" placeholder=\"到达城市\"><input type=\"date\" name=\"date\"><button>搜索</button></form>"));
        CoreHotelApi.register(server);
        CoreHotelSearchApi.register(server);
        CorePushApi.registerPush(server);
    }

    /** The picture that the path names (data/core/<name>.png); 404 for one that the data set doesn't have. */
    static StubServer.Reply image(StubServer.Request r) throws Exception {
        String name = r.path.substring("/kximg/".length());
        java.io.File f = StubServer.dataFile("core/" + name);
        if (!name.matches("[\\w-]+\\.png") || !f.isFile())
            return StubServer.Reply.status(404, "not found");
        return StubServer.Reply.bytes(java.nio.file.Files.readAllBytes(f.toPath()), "image/png");
    }

    static synchronized JSONArray trains() throws Exception {
        if (sTrains == null)
            sTrains = new JSONArray(StubServer.readData("core/trains.json"));
        return sTrains;
    }

    static JSONObject train(String code) throws Exception {
        JSONArray all = trains();
        for (int i = 0; i < all.length(); i++) {
            JSONObject t = all.getJSONObject(i);
            if (t.getString("name").equalsIgnoreCase(code))
                return t;
        }
        return null;
    }

    static StubServer.Reply ok(Object data) throws Exception {
        JSONObject o = new JSONObject();
        o.put("code", "10000");
        o.put("data", data);
        return StubServer.Reply.json(o.toString());
    }

    static StubServer.Reply error(String code, String msg) throws Exception {
        JSONObject o = new JSONObject();
        o.put("code", code);
        JSONObject d = new JSONObject();
        d.put("msg", msg);
        o.put("data", d);
        return StubServer.Reply.json(o.toString());
    }

    /** The stops of one train: station, arrive and depart time, minutes stopped. */
    static StubServer.Reply trainDetail(StubServer.Request r) throws Exception {
        JSONObject t = train(r.param("number", ""));
        if (t == null)
            return error("10001", "没有这个车次");
        JSONArray stops = t.getJSONArray("stops");
        JSONArray data = new JSONArray();
        for (int i = 0; i < stops.length(); i++) {
            JSONObject s = stops.getJSONObject(i);
            JSONObject o = new JSONObject();
            o.put("depart", s.getString("station"));
            o.put("arrivetime", s.getString("arrive"));
            o.put("departtime", s.getString("depart"));
            o.put("staytime", stay(s.getString("arrive"), s.getString("depart")));
            data.put(o);
        }
        return ok(data);
    }

    static String stay(String arrive, String depart) {
        if (arrive.isEmpty() || depart.isEmpty())
            return "";
        int m = minutes(depart) - minutes(arrive);
        return (m < 0 ? m + 24 * 60 : m) + "分";
    }

    static int minutes(String hhmm) {
        String[] p = hhmm.split(":");
        return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
    }

    /** Tickets a seat class has on a day: a number that follows from the train, day and seat, less those sold. */
    static int ticketsLeft(String train, String date, String seat) {
        int base = Math.abs((train + "|" + date + "|" + seat).hashCode()) % 60;
        if (base < 8)
            base = 0;
        Integer sold;
        synchronized (sSold) {
            sold = sSold.get(train + "|" + date + "|" + seat);
        }
        return Math.max(0, base - (sold == null ? 0 : sold));
    }

    static void sell(String train, String date, String seat, int n) {
        synchronized (sSold) {
            String k = train + "|" + date + "|" + seat;
            Integer sold = sSold.get(k);
            sSold.put(k, (sold == null ? 0 : sold) + n);
        }
    }

    /** The tickets left on one train between two stations on a date: [{type: code, counts: {seat: n}}]. */
    static StubServer.Reply yupiao(StubServer.Request r) throws Exception {
        String code = r.param("traincode", "");
        String date = r.param("date", "");
        JSONArray ts = new JSONArray();
        if (code.isEmpty()) {
            for (JSONObject[] leg : legs(r.param("from", ""), r.param("to", "")))
                ts.put(leg[0]);
        } else if (train(code) != null) {
            ts.put(train(code));
        }
        if (ts.length() == 0 || date.isEmpty())
            return error("10001", "没有余票信息");
        JSONArray data = new JSONArray();
        for (int k = 0; k < ts.length(); k++) {
            JSONObject t = ts.getJSONObject(k);
            JSONObject counts = new JSONObject();
            JSONArray seats = t.getJSONArray("seats");
            for (int i = 0; i < seats.length(); i++) {
                String seat = seats.getJSONObject(i).getString("name");
                counts.put(seat, ticketsLeft(t.getString("name"), date, seat));
            }
            JSONObject o = new JSONObject();
            o.put("type", t.getString("name"));
            o.put("counts", counts);
            data.put(o);
        }
        return ok(data);
    }

    static Map<String, JSONObject> passengers(String device) {
        synchronized (sPassengers) {
            Map<String, JSONObject> m = sPassengers.get(device);
            if (m == null) {
                m = new LinkedHashMap<String, JSONObject>();
                sPassengers.put(device, m);
            }
            return m;
        }
    }

    /** The device's passengers; "10001" when it has none. */
    static StubServer.Reply passengerList(StubServer.Request r) throws Exception {
        Map<String, JSONObject> m = passengers(r.param("deviceid", ""));
        synchronized (m) {
            if (m.isEmpty())
                return error("10001", "没有乘车人");
            JSONArray a = new JSONArray();
            for (JSONObject p : m.values())
                a.put(p);
            return ok(a);
        }
    }

    /** Adds (task add), changes (edit) or deletes (delete) a passenger of the device. */
    static StubServer.Reply passengerOper(StubServer.Request r) throws Exception {
        Map<String, JSONObject> m = passengers(r.param("deviceid", ""));
        String task = r.param("task", "add");
        String sid = r.param("sid", "");
        String name = r.param("name", "");
        String num = r.param("cardnum", "");
        synchronized (m) {
            if ("delete".equals(task)) {
                if (m.remove(sid) == null)
                    return error("10006", "乘车人不存在");
                return ok(new JSONObject().put("sid", sid));
            }
            if (name.isEmpty() || num.isEmpty())
                return error("10006", "请填写姓名和证件号码");
            if (!"edit".equals(task) || !m.containsKey(sid)) {
                for (JSONObject p : m.values()) {
                    if (p.getString("cardnum").equals(num))
                        return error("10006", "该证件号码的乘车人已存在");
                }
                sid = String.valueOf(sNextSid++);
            }
            JSONObject p = new JSONObject();
            p.put("sid", sid);
            p.put("name", name);
            p.put("cardtype", r.intParam("cardtype", 1));
            p.put("cardnum", num);
            m.put(sid, p);
            return ok(p);
        }
    }

    /**
     * Takes an order: the tickets asked for (one a passenger) are held while it waits for payment.
     * 10006 for a missing passenger or contact, 10003 when too few tickets are left.
     */
    static StubServer.Reply orderSubmit(StubServer.Request r) throws Exception {
        JSONArray passengers = new JSONArray(r.param("passengers", "[]"));
        JSONObject contacts = new JSONObject(r.param("contacts", "{}"));
        String code = r.param("traincode", "");
        String date = r.param("date", "");
        String seat = r.param("seat", "");
        if (passengers.length() == 0)
            return error("10006", "请添加乘车人");
        if (contacts.optString("name").isEmpty() || contacts.optString("phone").isEmpty())
            return error("10006", "请填写联系人");
        JSONObject t = train(code);
        if (t == null || date.isEmpty() || seat.isEmpty())
            return error("10006", "车次信息不完整");
        double price = 0;
        JSONArray seats = t.getJSONArray("seats");
        for (int i = 0; i < seats.length(); i++) {
            if (seats.getJSONObject(i).getString("name").equals(seat))
                price = Double.parseDouble(r.param("seatprice", seats.getJSONObject(i).getString("price")));
        }
        synchronized (sSold) {
            if (ticketsLeft(t.getString("name"), date, seat) < passengers.length())
                return error("10003", "余票不足，请选择其他车次或席别");
            sell(t.getString("name"), date, seat, passengers.length());
        }
        double amount = 0;
        JSONArray ps = new JSONArray();
        for (int i = 0; i < passengers.length(); i++) {
            JSONObject p = passengers.getJSONObject(i);
            // the request's insurance is the choice made (0 with, 1 without); the order keeps 1 = insured
            boolean insured = p.optInt("insurance", 1) == 0;
            amount += price + (insured ? 20 : 0);
            JSONObject q = new JSONObject(p.toString());
            q.put("insurance", insured ? 1 : 0);
            ps.put(q);
        }
        String id;
        JSONObject o = new JSONObject();
        synchronized (sOrders) {
            id = "T" + (100000 + sNextOrder++);
            o.put("orderid", id);
            o.put("device", r.param("deviceid", ""));
            o.put("created", System.currentTimeMillis());
            o.put("state", "unpaid");
            o.put("amount", money(amount));
            o.put("fromstation", r.param("from", ""));
            o.put("tostation", r.param("to", ""));
            o.put("traincode", t.getString("name"));
            o.put("fromdate", date);
            o.put("departtime", r.param("departtime", ""));
            o.put("arrivetime", r.param("arrivetime", ""));
            o.put("seat", seat);
            o.put("seatprice", money(price));
            o.put("contactname", contacts.optString("name"));
            o.put("contacttel", contacts.optString("phone"));
            o.put("passengers", ps);
            sOrders.put(id, o);
        }
        JSONObject d = new JSONObject();
        d.put("orderid", id);
        d.put("payinfo", payInfo(o));
        return ok(d);
    }

    static String money(double v) {
        return v == Math.floor(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    static JSONObject payInfo(JSONObject o) throws Exception {
        JSONObject pay = new JSONObject();
        pay.put("appsign", "out_trade_no=\"" + o.getString("orderid") + "\"&total_fee=\"" + o.getString("amount") + "\"");
        pay.put("webpayurl", StubServer.ROOT + "/trainWapPay/?orderid=" + o.getString("orderid"));
        return pay;
    }

    /**
     * The order as it stands now, in the client's order states: 3 waiting for payment (payinfo pays
     * it), 2 paid and its tickets being issued (may be cancelled, the money goes back), 0 closed.
     * An unpaid order lapses after PAY_TIMEOUT_MS.
     */
    static JSONObject view(JSONObject o) throws Exception {
        String state = o.getString("state");
        if ("unpaid".equals(state) && sPaid.containsKey(o.getString("orderid"))) {
            o.put("state", "paid");
            state = "paid";
        }
        if ("unpaid".equals(state) && System.currentTimeMillis() - o.getLong("created") > PAY_TIMEOUT_MS) {
            o.put("state", "timeout");
            JSONArray ps = o.getJSONArray("passengers");
            sell(o.getString("traincode"), o.getString("fromdate"), o.getString("seat"), -ps.length());
            state = "timeout";
        }
        JSONObject v = new JSONObject(o.toString());
        v.remove("device");
        v.remove("created");
        v.remove("state");
        if ("unpaid".equals(state)) {
            v.put("status", "待支付");
            v.put("order_status", 3);
            v.put("showtext", "去支付");
            v.put("payinfo", payInfo(o));
        } else if ("paid".equals(state)) {
            v.put("status", "出票中");
            v.put("order_status", 2);
            v.put("showtext", "取消订单");
        } else if ("cancelled".equals(state)) {
            v.put("status", "已取消");
            v.put("order_status", 0);
        } else {
            v.put("status", "超时未支付");
            v.put("order_status", 0);
        }
        return v;
    }

    static JSONObject order(StubServer.Request r) {
        synchronized (sOrders) {
            JSONObject o = sOrders.get(r.param("orderid", ""));
            return o != null && o.optString("device").equals(r.param("deviceid", "")) ? o : null;
        }
    }

    static StubServer.Reply orderDetail(StubServer.Request r) throws Exception {
        JSONObject o = order(r);
        if (o == null)
            return error("10001", "订单不存在");
        synchronized (sOrders) {
            return ok(view(o));
        }
    }

    /** Cancels a paid order (state 2) or one that waits for payment; its tickets go back, and a paid amount is refunded. */
    static StubServer.Reply orderCancel(StubServer.Request r) throws Exception {
        JSONObject o = order(r);
        if (o == null)
            return error("10006", "订单不存在");
        synchronized (sOrders) {
            view(o);
            String state = o.getString("state");
            if (!"unpaid".equals(state) && !"paid".equals(state))
                return error("10003", "该订单不能取消");
            o.put("state", "cancelled");
            if ("paid".equals(state))
                o.put("refundfee", o.getString("amount"));
            sell(o.getString("traincode"), o.getString("fromdate"), o.getString("seat"), -o.getJSONArray("passengers").length());
            return ok(new JSONObject().put("msg", "paid".equals(state) ? "订单已取消，票款将退回" : "订单已取消"));
        }
    }

    /**
     * The payment site's page for an order. The stand-in takes no payment: it tells the order is
     * unpaid and links back to the app ("alipayWapCallback").
     */
    static StubServer.Reply wapPay(StubServer.Request r) throws Exception {
        String id = r.param("orderid", "");
        JSONObject o;
        synchronized (sOrders) {
            o = sOrders.get(id);
        }
        String html = "<html><head><meta charset=\"utf-8\"><title>支付</title></head><body>"
                + (o == null ? "<p>订单不存在</p>"
                        : "<p>订单 " + id + "，应付 ¥" + o.getString("amount") + "</p><p>未支付</p>"
                                + "<a href=\"" + StubServer.ROOT + "/trainWapPay/alipayWapCallback?orderid=" + id + "\">返回商户</a>")
                + "</body></html>";
        return StubServer.Reply.bytes(html.getBytes("UTF-8"), "text/html; charset=utf-8");
    }

    /**
     * The newest version, for the app's version (the "channel|version|os" path segment): none when
     * it is current, force "1" below the lowest version still served, "0" otherwise.
     */
    static StubServer.Reply appConfig(StubServer.Request r) throws Exception {
        JSONObject cfg = new JSONObject(StubServer.readData("core/appconfig.json"));
        String[] seg = r.path.split("/");
        String tj = java.net.URLDecoder.decode(seg[seg.length - 1], "UTF-8");
        String[] parts = tj.split("\\|");
        String version = parts.length > 1 ? parts[1] : "";
        JSONObject d = new JSONObject();
        if (compare(version, cfg.getString("latest")) < 0) {
            JSONObject v = new JSONObject();
            v.put("force", compare(version, cfg.getString("min")) < 0 ? "1" : "0");
            v.put("download_url", cfg.getString("download_url"));
            v.put("new_version_title", cfg.getString("title"));
            v.put("new_version_log", cfg.getString("log"));
            v.put("button_text", cfg.getString("button_text"));
            d.put("version", v);
        }
        return ok(d);
    }

    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q)
                return p < q ? -1 : 1;
        }
        return 0;
    }

    static int parse(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static StubServer.Reply page(String title, String body) throws Exception {
        String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>"
                + body + "</body></html>";
        return StubServer.Reply.bytes(html.getBytes("UTF-8"), "text/html; charset=utf-8");
    }

    /** The train web pages: the search home, the device's orders, the customer help. */
    static StubServer.Reply trainPages(StubServer.Request r) throws Exception {
        if (r.path.startsWith("/trip/train/orders")) {
            StringBuilder sb = new StringBuilder("<ul>");
            synchronized (sOrders) {
                for (JSONObject o : sOrders.values()) {
                    if (!o.optString("device").equals(r.param("deviceid", "")))
                        continue;
                    JSONObject v = view(o);
                    sb.append("<li>").append(v.getString("orderid")).append(" ").append(v.getString("traincode")).append(" ")
                            .append(v.getString("fromdate")).append(" ").append(v.getString("status")).append("</li>");
                }
            }
            sb.append("</ul>");
            return page("火车票订单", sb.length() > 9 ? sb.toString() : "<p>暂无订单</p>");
        }
        if (r.path.startsWith("/trip/train/customer"))
            return page("常见问题", "<p>下单后请在30分钟内完成支付，超时订单自动取消。</p>");
        return page("火车票", "<form><input name=\"from\" placeholder=\"出发城市\"><input name=\"to\" placeholder=\"到达城市\">"
                + "<input type=\"date\" name=\"date\"><button>查询</button></form>");
    }

    /** The trains that stop at a station of the city `from` and later at one of `to`: {train, from stop, to stop, from index, to index}. */
    static java.util.List<JSONObject[]> legs(String from, String to) throws Exception {
        java.util.List<JSONObject[]> l = new java.util.ArrayList<JSONObject[]>();
        if (from.isEmpty() || to.isEmpty())
            return l;
        JSONArray all = trains();
        for (int i = 0; i < all.length(); i++) {
            JSONObject t = all.getJSONObject(i);
            JSONArray stops = t.getJSONArray("stops");
            int a = -1, b = -1;
            for (int k = 0; k < stops.length(); k++) {
                String st = stops.getJSONObject(k).getString("station");
                if (a < 0 && st.startsWith(from))
                    a = k;
                else if (a >= 0 && st.startsWith(to))
                    b = k;
            }
            if (a >= 0 && b > a)
                l.add(new JSONObject[] { t, stops.getJSONObject(a), stops.getJSONObject(b),
                        new JSONObject().put("a", a).put("b", b).put("n", stops.length()) });
        }
        return l;
    }

    static boolean inRanges(String ranges, String hhmm) {
        if (ranges.isEmpty())
            return true;
        int h = minutes(hhmm) / 60;
        for (String r : ranges.split(",")) {
            String[] p = r.split("-");
            if (h >= Integer.parseInt(p[0]) && h < Integer.parseInt(p[1]))
                return true;
        }
        return false;
    }

    static String typeOf(String code) {
        char c = Character.toUpperCase(code.charAt(0));
        return c == 'G' || c == 'C' ? "GC" : "DZTK".indexOf(c) >= 0 ? String.valueOf(c) : "other";
    }

    /** The trains between two cities on a date, with the filters (types, departs, arrives) and order asked for. */
    static StubServer.Reply trainList(StubServer.Request r) throws Exception {
        String date = r.param("date", "");
        String types = r.param("types", "");
        java.util.List<JSONObject> out = new java.util.ArrayList<JSONObject>();
        for (JSONObject[] leg : legs(r.param("from", ""), r.param("to", ""))) {
            JSONObject t = leg[0];
            String dep = leg[1].getString("depart"), arr = leg[2].getString("arrive");
            if (!types.isEmpty() && !java.util.Arrays.asList(types.split(",")).contains(typeOf(t.getString("name"))))
                continue;
            if (!inRanges(r.param("departs", ""), dep) || !inRanges(r.param("arrives", ""), arr))
                continue;
            // minutes from the departure, across midnights, as the stops follow each other
            JSONArray stops = t.getJSONArray("stops");
            int a = leg[3].getInt("a"), b = leg[3].getInt("b");
            int elapsed = 0, prev = minutes(dep);
            for (int k = a + 1; k <= b; k++) {
                int m = minutes(stops.getJSONObject(k).getString("arrive"));
                elapsed += (m - prev + 24 * 60) % (24 * 60);
                String d = stops.getJSONObject(k).getString("depart");
                prev = d.isEmpty() ? m : minutes(d);
                if (k < b)
                    elapsed += (prev - m + 24 * 60) % (24 * 60);
            }
            JSONObject h = new JSONObject();
            h.put("name", t.getString("name"));
            h.put("namedesc", t.getString("namedesc"));
            h.put("usetime", elapsed / 60 + "小时" + elapsed % 60 + "分");
            h.put("minutes", elapsed);
            h.put("depart", leg[1].getString("station"));
            h.put("arrive", leg[2].getString("station"));
            h.put("departtime", dep);
            h.put("arrivetime", arr);
            h.put("fromstop", a == 0 ? 1 : 2);
            h.put("tostop", b == leg[3].getInt("n") - 1 ? 3 : 2);
            JSONArray seats = new JSONArray();
            JSONArray ts = t.getJSONArray("seats");
            for (int i = 0; i < ts.length(); i++) {
                JSONObject seat = ts.getJSONObject(i);
                seats.put(new JSONObject().put("name", seat.getString("name")).put("price", seat.getString("price"))
                        .put("count", ticketsLeft(t.getString("name"), date, seat.getString("name"))));
            }
            h.put("seats", seats);
            out.add(h);
        }
        final String order = r.param("order", "");
        out.sort((x, y) -> {
            try {
                if ("departtime".equals(order))
                    return minutes(x.getString("departtime")) - minutes(y.getString("departtime"));
                if ("arrivetime".equals(order))
                    return (minutes(x.getString("departtime")) + x.getInt("minutes"))
                            - (minutes(y.getString("departtime")) + y.getInt("minutes"));
                if ("time".equals(order))
                    return x.getInt("minutes") - y.getInt("minutes");
                return 0;
            } catch (Exception e) {
                return 0;
            }
        });
        if (out.isEmpty())
            return error("10001", "没有符合条件的车次");
        return ok(new JSONArray(out));
    }

    /** A cheap flight for the city pair on the date: the discount follows from the day of the month. */
    static StubServer.Reply tjPlane(StubServer.Request r) throws Exception {
        JSONArray fl = new JSONArray(StubServer.readData("core/flights.json"));
        String date = r.param("date", "");
        for (int i = 0; i < fl.length(); i++) {
            JSONObject f = fl.getJSONObject(i);
            if (f.getString("depart").equals(r.param("from", "")) && f.getString("arrive").equals(r.param("to", "")) && date.length() == 10) {
                int tenth = 3 + Integer.parseInt(date.substring(8)) % 6;
                JSONObject o = new JSONObject();
                o.put("depart", f.getString("depart"));
                o.put("arrive", f.getString("arrive"));
                o.put("date", date);
                o.put("fn", f.getString("fn"));
                o.put("co", f.getString("co"));
                o.put("dis", tenth + "折");
                o.put("price", String.valueOf(f.getInt("full") * tenth / 10));
                return ok(o);
            }
        }
        return error("10001", "没有特价机票");
    }

    /**
     * The push server: POST {"appinfo": {uuid, token, app, ch, push_ch, os, v}} registers the app
     * for the push service id in the path; GET gives what that id registered.
     */
    static StubServer.Reply pushRegister(StubServer.Request r) throws Exception {
        String suuid = r.path.substring("/v2.0/kcm/route/apps/register/".length());
        if (suuid.isEmpty())
            return error("10006", "no push id");
        synchronized (sPushApps) {
            if ("POST".equals(r.method)) {
                JSONObject app = new JSONObject(new String(r.body, "UTF-8")).optJSONObject("appinfo");
                if (app == null || app.optString("token").isEmpty())
                    return error("10006", "no appinfo");
                sPushApps.put(suuid, app);
                return ok(new JSONObject().put("suuid", suuid));
            }
            JSONObject app = sPushApps.get(suuid);
            return app == null ? error("10001", "not registered") : ok(app);
        }
    }
}
