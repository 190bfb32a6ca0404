package stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

/**
 * Stand-in for the card-payment gateway that com.quavitia.liandongyoushi.LDYSHttpUtil calls
 * (http://pay.ldys.example/spay/pay/payservice.do, mapped to this machine by stubs/hosts). It takes
 * no payment: it places the card-pay order that the plane server's pay check hands out, sends the
 * verification "SMS" (kept here, by mobile number), checks what the pay screen sends (the trade,
 * the mobile number, the code, the card fields RSA-encrypted with the key whose public half is
 * LDYSHttpUtil.publicKey; private half data/plane/ldys.key) and then declines the payment, unless
 * a test's own call (acceptPayment) lets it through. Every answer is computed from the request and
 * signed with that private key.
 */
public final class LdysApi {

    static final String HOST_PATH = "/spay/pay/payservice.do";
    /** The merchant id that the plane server places its orders under. */
    static final String MER_ID = "7001";

    /** trade_no -> {order_id, amount, mer_id, mer_date, trade_state, media_id} */
    static final Map<String, Map<String, String>> trades = new ConcurrentHashMap<String, Map<String, String>>();
    /** mobile number -> last code sent to it */
    static final Shared sms = new Shared("stubserver.ldys.sms");
    /** order ids whose card payment a test's own call lets through (the gateway's start drops any given before) */
    static final Shared accepted = new Shared("stubserver.ldys.accepted");

    private LdysApi() {
    }

    /**
     * Texts kept as system properties under a prefix, JVM-wide: each Robolectric sandbox loads the
     * stand-ins' classes anew, and a test reads them from its own sandbox.
     */
    static final class Shared {
        private final String prefix;

        Shared(String prefix) {
            this.prefix = prefix + ".";
        }

        String get(String key) {
            return System.getProperty(prefix + key);
        }

        void put(String key, String value) {
            System.setProperty(prefix + key, value);
        }

        void remove(String key) {
            System.clearProperty(prefix + key);
        }

        boolean containsKey(String key) {
            return get(key) != null;
        }

        /** Drops every value, those that the JVM was started with (-D) included. */
        void clear() {
            System.getProperties().keySet().removeIf(k -> k.toString().startsWith(prefix));
        }
    }

    /** For tests only: the gateway takes the order's card payment (it declines every other one). */
    public static void acceptPayment(String orderId) {
        accepted.put(orderId, "1");
    }

    /** For tests: the last verification code that the gateway sent to the mobile number (its SMS). */
    public static String sentSms(String mobile) {
        return sms.get(mobile);
    }

    static void register(StubServer server) {
        accepted.clear();
        server.route(HOST_PATH, r -> StubServer.Reply.json(answer(r).toString()));
    }

    static JsonObject answer(StubServer.Request r) throws Exception {
        String service = r.param("service", "");
        if ("pay_req_shortcut".equals(service)) {
            return placeOrder(r);
        }
        Map<String, String> trade = trades.get(r.param("trade_no", ""));
        if (trade == null || !trade.get("mer_id").equals(r.param("mer_id", ""))) {
            return reply(trade == null ? "00060700" : "00060711", trade == null ? "数据校验未通过" : "商户未开通", null);
        }
        String mobile = r.param("media_id", "");
        if ("req_sms_verifycode".equals(service)) {
            if (!mobile.matches("1\\d{10}")) {
                return reply("00060720", "用户手机号错误", trade);
            }
            String code = String.valueOf(100000 + Math.abs((r.param("trade_no") + mobile + System.nanoTime()).hashCode()) % 900000);
            sms.put(mobile, code);
            trade.put("media_id", mobile);
            return reply("0000", "验证码已发送", trade);
        }
        if ("pay_confirm".equals(service)) {
            if (!mobile.equals(trade.get("media_id"))) {
                return reply("00080710", "请求手机号和上次获取验证码手机号不一致", trade);
            }
            if (!r.param("verify_code", "").equals(sms.get(mobile))) {
                return reply("00060924", "短信验证码不正确", trade);
            }
            String card = decrypt(r.param("card_id", ""));
            String valid = decrypt(r.param("valid_date", ""));
            String cvv = decrypt(r.param("cvv2", ""));
            if (card == null || !luhn(card) || valid == null || !valid.matches("\\d{4}")
                    || valid.compareTo(new SimpleDateFormat("yyMM").format(new Date())) < 0 || cvv == null || !cvv.matches("\\d{3}")) {
                return reply("00060700", "数据校验未通过", trade);
            }
            if (accepted.containsKey(trade.get("order_id"))) {
                // paid: the gateway tells the merchant, the plane server, that the order is paid
                trade.put("trade_state", "TRADE_SUCCESS");
                PlaneOrderApi.paid.put(trade.get("order_id"), "支付成功");
                return reply("0000", "支付成功", trade);
            }
            // the stand-in takes no money: a well-formed payment is declined, the trade stays unpaid
            return reply("00060750", "支付失败", trade);
        }
        return reply("00009999", "未知错误", trade);
    }

    /** The plane server's card-pay order: a trade for its order id and amount (in fen), waiting for payment. */
    static JsonObject placeOrder(StubServer.Request r) throws Exception {
        if (!MER_ID.equals(r.param("mer_id", "")) || r.param("order_id", "").isEmpty() || r.intParam("amount", 0) <= 0) {
            return reply("00060700", "数据校验未通过", null);
        }
        Map<String, String> trade = new ConcurrentHashMap<String, String>();
        trade.put("order_id", r.param("order_id"));
        trade.put("amount", r.param("amount"));
        trade.put("mer_id", MER_ID);
        trade.put("mer_date", r.param("mer_date", new SimpleDateFormat("yyyyMMdd").format(new Date())));
        trade.put("trade_state", "WAIT_BUYER_PAY");
        String tradeNo = PlaneApi.md5(MER_ID + trade.get("order_id") + trade.get("amount")).substring(0, 16);
        trades.putIfAbsent(tradeNo, trade);
        JsonObject o = reply("0000", "下单成功", trades.get(tradeNo));
        o.addProperty("trade_no", tradeNo);
        o.addProperty("token", PlaneApi.md5(tradeNo + "token").substring(0, 12));
        o.addProperty("sign", sign(o));
        return o;
    }

    static JsonObject reply(String code, String msg, Map<String, String> trade) throws Exception {
        JsonObject o = new JsonObject();
        o.addProperty("ret_code", code);
        o.addProperty("ret_msg", msg);
        if (trade != null) {
            for (String k : new String[] { "order_id", "mer_date", "amount", "trade_state" }) {
                o.addProperty(k, trade.get(k));
            }
        }
        o.addProperty("sign", sign(o));
        return o;
    }

    /**
     * The gateway's sign: SHA1withRSA with its private key (data/plane/ldys.key) over the reply's other
     * fields in name order ("k=v&k=v"), base64; the app checks it with the public half, LDYSHttpUtil.publicKey.
     */
    static String sign(JsonObject o) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(toMap(o)).entrySet()) {
            sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(privateKey());
        s.update(sb.toString().getBytes("UTF-8"));
        return Base64.getEncoder().encodeToString(s.sign());
    }

    static PrivateKey privateKey() throws Exception {
        byte[] der = Base64.getDecoder().decode(StubServer.readData("plane/ldys.key").trim());
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
    }

    static Map<String, String> toMap(JsonObject o) {
        Map<String, String> m = new TreeMap<String, String>();
        for (String k : o.keySet()) {
            if (!"sign".equals(k)) {
                m.put(k, o.get(k).getAsString());
            }
        }
        return m;
    }

    /** A card field as the pay screen sends it (RSA, base64, GBK text); null when it cannot be read. */
    static String decrypt(String field) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey());
            return new String(cipher.doFinal(Base64.getDecoder().decode(field)), Charset.forName("GBK"));
        } catch (Exception e) {
            return null;
        }
    }

    static boolean luhn(String card) {
        if (!card.matches("\\d{13,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < card.length(); i++) {
            int d = card.charAt(card.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        return sum % 10 == 0;
    }
}
