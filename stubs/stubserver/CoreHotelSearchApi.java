package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The core part's newer hotel search form's actions, registered by CoreApi: getHotelLandmarks (the
 * keyword pickers' districts, brands and airports/stations of a city), computed from the hotel
 * list's data (data/core/hotel/hotels.json and traffic.json, read only) so that a landmark picked
 * names what the hotel list filters by.
 */
final class CoreHotelSearchApi {

    private CoreHotelSearchApi() {
    }

    static void register(StubServer server) {
        server.route("/getHotelLandmarks" + CoreApi.V, CoreHotelSearchApi::landmarks);
    }

    private static JSONArray read(String name) throws Exception {
        File f = StubServer.dataFile(name);
        return f.exists() ? new JSONArray(StubServer.readData(name)) : new JSONArray();
    }

    /** A city's districts (at their hotels' mean position), brands and airports/stations. */
    static StubServer.Reply landmarks(StubServer.Request r) throws Exception {
        String city = r.param("city", "");
        if (city.isEmpty())
            return CoreApi.error("10001", "请选择城市");
        JSONArray hotels = read("core/hotel/hotels.json");
        Map<String, double[]> districts = new LinkedHashMap<String, double[]>();
        Map<String, Boolean> brands = new LinkedHashMap<String, Boolean>();
        for (int i = 0; i < hotels.length(); i++) {
            JSONObject h = hotels.getJSONObject(i);
            if (!city.equals(h.optString("city")))
                continue;
            String d = h.optString("district");
            if (!d.isEmpty()) {
                double[] sum = districts.computeIfAbsent(d, k -> new double[3]);
                sum[0] += h.optDouble("lat", 0);
                sum[1] += h.optDouble("lng", 0);
                sum[2]++;
            }
            if (!h.optString("brand").isEmpty())
                brands.put(h.optString("brand"), true);
        }
        JSONObject data = new JSONObject();
        data.put("city", city);
        JSONArray ds = new JSONArray();
        for (Map.Entry<String, double[]> e : districts.entrySet()) {
            double[] s = e.getValue();
            ds.put(new JSONObject().put("id", e.getKey()).put("title", e.getKey()).put("lat", s[0] / s[2]).put("lng", s[1] / s[2]));
        }
        data.put("districts", ds);
        JSONArray bs = new JSONArray();
        for (String b : brands.keySet())
            bs.put(new JSONObject().put("id", b).put("title", b));
        data.put("brands", bs);
        JSONArray ts = new JSONArray();
        JSONArray traffic = read("core/hotel/traffic.json");
        for (int i = 0; i < traffic.length(); i++) {
            JSONObject t = traffic.getJSONObject(i);
            if (city.equals(t.optString("city")))
                ts.put(new JSONObject().put("id", t.optString("name")).put("title", t.optString("name"))
                        .put("lat", t.optDouble("lat", 0)).put("lng", t.optDouble("lng", 0)));
        }
        data.put("traffics", ts);
        return CoreApi.ok(data);
    }
}
