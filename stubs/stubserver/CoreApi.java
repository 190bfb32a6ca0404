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
final class CoreApi {

    private CoreApi() {
    }

    private static JSONArray sTrains;
    /** Passengers of each device: deviceid -> sid -> passenger. */
    private static final Map<String, Map<String, JSONObject>> sPassengers = new LinkedHashMap<String, Map<String, JSONObject>>();
    /** Tickets sold: train|date|seat -> count. */
    private static final Map<String, Integer> sSold = new LinkedHashMap<String, Integer>();
    private static int sNextSid = 1;

    static void register(StubServer server) {
        server.route("/getTrainDetail/", CoreApi::trainDetail);
        server.route("/GetTrainYupiaoFromGHC/", CoreApi::yupiao);
        server.route("/getTrainPassengerList/", CoreApi::passengerList);
        server.route("/trainPassengerOper/", CoreApi::passengerOper);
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
        JSONObject t = train(code);
        if (t == null || date.isEmpty())
            return error("10001", "没有余票信息");
        JSONObject counts = new JSONObject();
        JSONArray seats = t.getJSONArray("seats");
        for (int i = 0; i < seats.length(); i++) {
            String seat = seats.getJSONObject(i).getString("name");
            counts.put(seat, ticketsLeft(t.getString("name"), date, seat));
        }
        JSONObject o = new JSONObject();
        o.put("type", t.getString("name"));
        o.put("counts", counts);
        return ok(new JSONArray().put(o));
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
}
