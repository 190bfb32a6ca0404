/*
 * Mutable bag of business ids serialized by toJson. Null or empty ids are omitted, and custom
 * becomes a nested object.
 */
package com.meituan.android.common.statistics.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/** Business fields of a page track (the event's val_val): ids and free custom values. */
public class BusinessInfo {
    public String poi_id;
    public String deal_id;
    public String order_id;
    public String sku_id;
    public Map<String, String> custom;

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            put(json, "poi_id", poi_id);
            put(json, "deal_id", deal_id);
            put(json, "order_id", order_id);
            put(json, "sku_id", sku_id);
            if (custom != null) {
                json.put("custom", new JSONObject(custom));
            }
        } catch (JSONException ignore) {
        }
        return json;
    }

    private static void put(JSONObject json, String key, String value) throws JSONException {
        // Example: an sku_id of "" is skipped, so the JSON has no sku_id key at all.
        if (value != null && value.length() > 0) {
            json.put(key, value);
        }
    }
}
