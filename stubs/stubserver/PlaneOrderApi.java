/*
 * Answers the plane API's user-center, sync, pricing and order actions from maps kept in memory,
 * wired to the server by register. A password reset only goes through with the code that
 * verification stored, which tests read through sentCode, and payPriceCheck and orderStatus only
 * know orders that orderPriceCheck stored. Unlike a real payment site, the /planepay/wap page
 * takes no payment, so an order reports paid only after a test calls setPaid, and each register
 * clears those marks.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The plane API's account and sync actions (see PlaneApi): accounts registered and logged in
 * with their passwords, verification codes for a forgotten password, and each owner's synced
 * contacts, passengers and orders (by the client's cid), all kept in this server's memory.
 */
public final class PlaneOrderApi {

    /** orderid -> {amount, status, statusnu} */
    static final Map<String, JsonObject> orders = new ConcurrentHashMap<String, JsonObject>();
    /** uname -> password */
    static final Map<String, String> accounts = new ConcurrentHashMap<String, String>();
    /** uname -> verification code last sent (its SMS), JVM-wide: each Robolectric sandbox loads this class anew */
    static final LdysApi.Shared codes = new LdysApi.Shared("stubserver.plane.codes");
    /** owner (uname, or the device without one) -> cid -> {type, data} */
    static final Map<String, Map<String, JsonObject>> synced = new ConcurrentHashMap<String, Map<String, JsonObject>>();

    private PlaneOrderApi() {
    }

    /** order ids that a test's own call marked paid (the stand-in takes no payment; its start drops any given before), JVM-wide like codes */
    static final LdysApi.Shared paid = new LdysApi.Shared("stubserver.plane.paid");

    /** For tests only: marks the order paid, as if its payment had gone through. */
    public static void setPaid(String orderid) {
        paid.put(orderid, "支付成功");
    }

    /** For tests: the verification code last sent to the user's mobile number (its SMS). */
    public static String sentCode(String uname) {
        return codes.get(uname);
    }

    static void register(StubServer server) {
        paid.clear();
        PlaneApi.action(server, "usercenterregister", PlaneOrderApi::register);
        PlaneApi.action(server, "usercenterlogin", PlaneOrderApi::login);
        PlaneApi.action(server, "usercenterlogout", r -> PlaneApi.ok());
        PlaneApi.action(server, "usercenterchangepass", PlaneOrderApi::changePass);
        PlaneApi.action(server, "usercenterverification", PlaneOrderApi::verification);
        PlaneApi.action(server, "usercentersetpass", PlaneOrderApi::setPass);
        PlaneApi.action(server, "infosync", PlaneOrderApi::sync);
        PlaneApi.action(server, "namescheck", PlaneOrderApi::namesCheck);
        PlaneApi.action(server, "flightpricecheck", PlaneOrderApi::flightPriceCheck);
        PlaneApi.action(server, "orderpricecheck", PlaneOrderApi::orderPriceCheck);
        PlaneApi.action(server, "paychannelpricecheck", PlaneOrderApi::payPriceCheck);
        PlaneApi.action(server, "getOrderStatus", PlaneOrderApi::orderStatus);
        PlaneApi.action(server, "isReduction", r -> {
            JsonObject o = PlaneApi.ok();
            o.addProperty("s", false);
            o.addProperty("ump", false);
            return o;
        });
        PlaneApi.action(server, "ordersuccessfulsms", r -> orders.containsKey(r.param("orderid", "")) ? PlaneApi.ok()
                : PlaneApi.code("10001", "没有该订单"));
        PlaneApi.action(server, "getBanklist", PlaneApi::banks);
        // the payment site's page: it takes no payment (the stand-in answers unpaid)
        server.route("/planepay/wap", r -> StubServer.Reply.bytes(("<html><body>订单 " + r.param("orderid", "")
                + " 待支付：网银支付不可用</body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8), "text/html; charset=utf-8"));
    }

    static JsonObject content(StubServer.Request r) {
        try {
            return JsonParser.parseString(r.param("content", "{}")).getAsJsonObject();
        } catch (Exception e) {
            return new JsonObject();
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** An answer whose data object carries the message that the user center screens show. */
    static JsonObject answer(String code, String msg) {
        JsonObject o = PlaneApi.code(code, msg);
        JsonObject d = new JsonObject();
        d.addProperty("msg", msg);
        o.add("data", d);
        return o;
    }

    static JsonObject register(StubServer.Request r) {
        JsonObject c = content(r);
        String u = str(c, "uname");
        String p = str(c, "pass");
        if (u.isEmpty() || p.isEmpty()) {
            return answer("10001", "请填写手机号码和密码");
        }
        if (accounts.putIfAbsent(u, p) != null) {
            return answer("10001", "该手机号码已注册");
        }
        return answer("10000", "注册成功");
    }

    static JsonObject login(StubServer.Request r) {
        JsonObject c = content(r);
        String p = accounts.get(str(c, "uname"));
        if (p == null || !p.equals(str(c, "pass"))) {
            return answer("10001", "手机号码或密码错误");
        }
        return answer("10000", "登录成功");
    }

    static JsonObject changePass(StubServer.Request r) {
        JsonObject c = content(r);
        String u = str(c, "uname");
        String p = accounts.get(u);
        if (p == null || !p.equals(str(c, "oldpass"))) {
            return answer("10001", "原密码错误");
        }
        accounts.put(u, str(c, "pass"));
        return answer("10000", "密码已修改");
    }

    static JsonObject verification(StubServer.Request r) throws Exception {
        String u = str(content(r), "uname");
        if (!accounts.containsKey(u)) {
            return answer("10001", "该手机号码未注册");
        }
        String code = String.valueOf(100000 + Math.abs(PlaneApi.md5(u + System.nanoTime()).hashCode()) % 900000);
        codes.put(u, code);
        return answer("10000", "验证码已发送");
    }

    static JsonObject setPass(StubServer.Request r) {
        JsonObject c = content(r);
        String u = str(c, "uname");
        String code = codes.get(u);
        if (code == null || !code.equals(str(c, "verification"))) {
            return answer("10001", "验证码错误");
        }
        codes.remove(u);
        accounts.put(u, str(c, "pass"));
        return answer("10000", "密码已设置");
    }

    /** The agent's current offer for the flight that the sign names: flight, agent and price sections. */
    static JsonObject flightPriceCheck(StubServer.Request r) throws Exception {
        String[] sign = r.param("otasign", "").split("\\|");
        JsonObject f = sign.length == 3 ? PlaneApi.flightFor(sign[0]) : null;
        if (f == null) {
            return answer("10001", "该报价已失效，请重新搜索");
        }
        JsonObject offer = PlaneApi.agentOffer(f, sign[1], Integer.parseInt(sign[2]));
        JsonObject flight = new JsonObject();
        flight.addProperty("depart", r.param("depart", ""));
        flight.addProperty("arrive", r.param("arrive", ""));
        flight.addProperty("date", PlaneApi.parseDate(sign[1]).getTimeInMillis());
        flight.addProperty("fn", f.get("fn").getAsString());
        flight.addProperty("coname", PlaneApi.airlineShort(f.get("fn").getAsString().substring(0, 2)));
        flight.addProperty("departtime", f.get("s_time").getAsString());
        flight.addProperty("arrivetime", f.get("a_time").getAsString());
        flight.addProperty("departairport", PlaneApi.airportName(f.get("s_airport").getAsString()));
        flight.addProperty("arriveairport", PlaneApi.airportName(f.get("a_airport").getAsString()));
        flight.addProperty("departstation", f.get("s_station").getAsString());
        flight.addProperty("arrivestation", f.get("a_station").getAsString());
        flight.addProperty("planecode", f.get("plane_type").getAsString());
        flight.addProperty("seatspacecode", "Y");
        flight.addProperty("seatspace", "经济舱");
        JsonObject ota = new JsonObject();
        ota.addProperty("name", offer.get("ota").getAsString());
        for (String k : new String[] { "tel", "server_tel_time", "emer_tel", "ei" }) {
            ota.add(k, offer.get(k));
        }
        JsonObject insurance = new JsonObject();
        insurance.addProperty("type", 1);
        insurance.addProperty("id", "INS1");
        insurance.addProperty("name", "航空意外险");
        insurance.addProperty("count", 1);
        insurance.addProperty("amount", INSURANCE);
        ota.add("insurance", insurance);
        JsonObject express = new JsonObject();
        express.addProperty("type", 1);
        express.addProperty("price0", EXPRESS_NEAR);
        express.addProperty("price1", EXPRESS_FAR);
        ota.add("expressinfo", express);
        ota.addProperty("postcodefrefix", POSTCODE_PREFIX);
        JsonObject price = new JsonObject();
        for (String k : new String[] { "adultprice", "childprice", "adultairportfee", "childairportfee", "adultfueltax",
                "childfueltax", "adultdescription", "childdescription" }) {
            price.add(k, offer.get(k));
        }
        JsonObject d = new JsonObject();
        d.addProperty("msg", "");
        d.addProperty("sessid", "s" + PlaneApi.serial.incrementAndGet());
        d.add("flight", flight);
        d.add("ota", ota);
        d.add("price", price);
        JsonObject o = PlaneApi.ok();
        o.add("data", d);
        return o;
    }

    static int intOf(JsonObject o, String key) {
        try {
            return o.get(key).getAsInt();
        } catch (Exception e) {
            return 0;
        }
    }

    /** The offer's insurance (flightPriceCheck): mandatory, one per passenger at this price. */
    static final int INSURANCE = 20;

    /** The offer's itinerary post (flightPriceCheck): price0 to a postcode with the prefix, price1 elsewhere, none without a postcode (as the form prices it). */
    static final String POSTCODE_PREFIX = "10";
    static final int EXPRESS_NEAR = 10, EXPRESS_FAR = 20;

    /** Books the order: its passengers at the offer's prices and insurance, and the named receiver's post; it waits for payment under a new order id. */
    static JsonObject orderPriceCheck(StubServer.Request r) {
        JsonObject c = content(r);
        JsonArray ps = c.has("passengerinfo") && c.get("passengerinfo").isJsonArray() ? c.getAsJsonArray("passengerinfo") : new JsonArray();
        JsonObject price = c.has("price") && c.get("price").isJsonObject() ? c.getAsJsonObject("price") : new JsonObject();
        if (ps.size() == 0 || !price.has("adultprice")) {
            return answer("10001", "订单信息不完整");
        }
        int adult = intOf(price, "adultprice");
        int child = intOf(price, "childprice");
        int total = 0;
        for (JsonElement e : ps) {
            boolean isChild = intOf(e.getAsJsonObject(), "type") == 1;
            total += INSURANCE + (isChild ? child + intOf(price, "childairportfee") + intOf(price, "childfueltax")
                    : adult + intOf(price, "adultairportfee") + intOf(price, "adultfueltax"));
        }
        JsonObject receiver = c.has("receiverinfo") && c.get("receiverinfo").isJsonObject() ? c.getAsJsonObject("receiverinfo") : null;
        String postcode = receiver == null ? "" : str(receiver, "postcode");
        int express = postcode.isEmpty() ? 0 : postcode.startsWith(POSTCODE_PREFIX) ? EXPRESS_NEAR : EXPRESS_FAR;
        total += express;
        String orderid = "P" + PlaneApi.serial.incrementAndGet();
        JsonObject stored = new JsonObject();
        stored.addProperty("amount", total);
        stored.addProperty("status", "等待支付");
        stored.addProperty("statusnu", 0);
        orders.put(orderid, stored);
        JsonObject orderprice = new JsonObject();
        orderprice.addProperty("adult", "成人票(" + adult + ")");
        orderprice.addProperty("child", "儿童票(" + child + ")");
        orderprice.addProperty("insurance", "航空意外险(" + INSURANCE + ")");
        if (receiver != null) {
            orderprice.addProperty("express", "快递费(" + express + ")");
        }
        orderprice.addProperty("amount", total);
        orderprice.addProperty("realamount", total);
        stored.add("price", price);
        stored.add("orderprice", orderprice);
        JsonObject d = new JsonObject();
        d.addProperty("msg", "");
        d.addProperty("orderid", orderid);
        d.addProperty("sid", "");
        d.addProperty("sessid", str(c, "sessid"));
        d.addProperty("dm", "D" + orderid);
        d.addProperty("backdm", "");
        d.addProperty("siteno", str(c, "siteno"));
        d.addProperty("otamode", "1");
        d.addProperty("pnr", "PNR" + orderid.substring(1));
        d.addProperty("seatspacecode", str(c, "seatspacecode"));
        d.addProperty("seatspace", "经济舱");
        d.add("price", price);
        d.add("orderprice", orderprice);
        d.add("staticdata", new JsonObject());
        d.add("datachangestatus", new JsonObject());
        JsonObject o = PlaneApi.ok();
        o.add("data", d);
        return o;
    }

    /** The order's payment channels: the wallet order string, the payment site's page and the card gateway's order. */
    static JsonObject payPriceCheck(StubServer.Request r) {
        JsonObject c = content(r);
        String orderid = str(c, "orderid");
        JsonObject stored = orders.get(orderid);
        if (stored == null) {
            return answer("10001", "没有该订单");
        }
        int amount = stored.get("amount").getAsInt();
        JsonObject d = new JsonObject();
        d.addProperty("msg", "");
        d.addProperty("payurl", "partner=\"2088\"&out_trade_no=\"" + orderid + "\"&total_fee=\"" + amount + "\"");
        d.addProperty("webpayurl", StubServer.ROOT + "/planepay/wap?orderid=" + orderid);
        JsonObject ump = new JsonObject();
        ump.addProperty("order_id", orderid);
        ump.addProperty("amount", amount * 100);
        ump.addProperty("mer_id", LdysApi.MER_ID);
        // the card gateway's order for this one, which the bank screen places
        ump.addProperty("url", "http://pay.ldys.example" + LdysApi.HOST_PATH + "?service=pay_req_shortcut&mer_id=" + LdysApi.MER_ID
                + "&order_id=" + orderid + "&amount=" + amount * 100
                + "&mer_date=" + new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()));
        d.addProperty("ump", ump.toString());
        // the order's prices, which the app puts on the order again (Order.setOrderprice reads amount/realamount)
        d.add("price", stored.get("price"));
        d.add("orderprice", stored.get("orderprice"));
        d.addProperty("sessid", str(c, "sessid"));
        d.addProperty("siteno", str(c, "siteno"));
        d.addProperty("otamode", str(c, "otamode"));
        JsonObject o = PlaneApi.ok();
        o.add("data", d);
        return o;
    }

    static JsonObject orderStatus(StubServer.Request r) {
        JsonObject stored = orders.get(r.param("orderid", ""));
        if (stored == null) {
            return answer("10001", "没有该订单");
        }
        JsonObject o = PlaneApi.ok();
        JsonObject d = new JsonObject();
        boolean isPaid = paid.containsKey(r.param("orderid", ""));
        d.addProperty("status", isPaid ? "支付成功" : stored.get("status").getAsString());
        d.addProperty("statusnu", isPaid ? 1 : stored.get("statusnu").getAsInt());
        o.add("data", d);
        return o;
    }

    /** A passenger's name as tickets take it: 2 to 14 Chinese characters, or Latin letters with one '/'. */
    static JsonObject namesCheck(StubServer.Request r) {
        String name = r.param("name", "").trim();
        boolean chinese = name.matches("[\\u4e00-\\u9fa5]{2,14}");
        boolean latin = name.matches("[A-Za-z]+/[A-Za-z]+");
        JsonObject o = chinese || latin ? answer("10000", "") : answer("10001", "姓名请使用中文，或英文“姓/名”");
        o.getAsJsonObject("data").addProperty("name", name);
        return o;
    }

    /**
     * Takes the client's changes (n new, m changed, d deleted, s unchanged) and answers what the
     * client must apply: its own new and changed items back with their server id (as changed),
     * the deletions, and the owner's items that the client does not have yet (as new).
     */
    static JsonObject sync(StubServer.Request r) {
        JsonObject c = content(r);
        String owner = str(c, "uname").isEmpty() ? "device:" + str(c, "deviceid") : str(c, "uname");
        Map<String, JsonObject> store = synced.computeIfAbsent(owner, k -> new ConcurrentHashMap<String, JsonObject>());
        JsonArray out = new JsonArray();
        Map<String, Boolean> known = new LinkedHashMap<String, Boolean>();
        JsonArray in = c.has("data") && c.get("data").isJsonArray() ? c.getAsJsonArray("data") : new JsonArray();
        for (JsonElement e : in) {
            JsonObject item = e.getAsJsonObject();
            JsonObject d = item.getAsJsonObject("data");
            String cid = str(d, "cid");
            known.put(cid, true);
            String flag = str(d, "syncflag");
            if ("n".equals(flag) || "m".equals(flag)) {
                JsonObject stored = item.deepCopy();
                JsonObject sd = stored.getAsJsonObject("data");
                if (str(sd, "sid").isEmpty()) {
                    sd.addProperty("sid", "S" + PlaneApi.serial.incrementAndGet());
                }
                sd.addProperty("owner", owner);
                sd.addProperty("syncflag", "m");
                store.put(cid, stored);
                out.add(stored);
            } else if ("d".equals(flag)) {
                store.remove(cid);
                out.add(item);
            }
        }
        for (Map.Entry<String, JsonObject> e : store.entrySet()) {
            if (!known.containsKey(e.getKey())) {
                JsonObject copy = e.getValue().deepCopy();
                copy.getAsJsonObject("data").addProperty("syncflag", "n");
                out.add(copy);
            }
        }
        JsonObject o = PlaneApi.ok();
        o.add("data", out);
        return o;
    }
}
