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
final class PlaneOrderApi {

    /** uname -> password */
    static final Map<String, String> accounts = new ConcurrentHashMap<String, String>();
    /** uname -> verification code last sent */
    static final Map<String, String> codes = new ConcurrentHashMap<String, String>();
    /** owner (uname, or the device without one) -> cid -> {type, data} */
    static final Map<String, Map<String, JsonObject>> synced = new ConcurrentHashMap<String, Map<String, JsonObject>>();

    private PlaneOrderApi() {
    }

    static void register(StubServer server) {
        PlaneApi.action(server, "usercenterregister", PlaneOrderApi::register);
        PlaneApi.action(server, "usercenterlogin", PlaneOrderApi::login);
        PlaneApi.action(server, "usercenterlogout", r -> PlaneApi.ok());
        PlaneApi.action(server, "usercenterchangepass", PlaneOrderApi::changePass);
        PlaneApi.action(server, "usercenterverification", PlaneOrderApi::verification);
        PlaneApi.action(server, "usercentersetpass", PlaneOrderApi::setPass);
        PlaneApi.action(server, "infosync", PlaneOrderApi::sync);
        PlaneApi.action(server, "namescheck", PlaneOrderApi::namesCheck);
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
