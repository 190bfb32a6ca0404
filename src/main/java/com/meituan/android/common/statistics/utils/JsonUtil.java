/*
 * Converts between Java maps and org.json objects. mapToJSONObject goes through the recursive
 * wrap, so nested maps become JSON objects and iterables become JSON arrays; jsonObjectToMap reads
 * only the top level back.
 */
package com.meituan.android.common.statistics.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class JsonUtil {
    private JsonUtil() {
    }

    /** "{}" for an empty or null map; null values are left out. */
    public static String mapToJSONString(Map<String, ?> map) {
        return mapToJSONObject(map).toString();
    }

    public static JSONObject mapToJSONObject(Map<String, ?> map) {
        JSONObject json = new JSONObject();
        if (map == null) {
            return json;
        }
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            try {
                // An entry that JSONObject.put rejects, such as a NaN or infinite double, is
                // dropped instead of failing the whole map.
                json.put(entry.getKey(), wrap(entry.getValue()));
            } catch (JSONException ignore) {
            }
        }
        return json;
    }

    @SuppressWarnings("unchecked")
    private static Object wrap(Object value) {
        if (value instanceof Map) {
            return mapToJSONObject((Map<String, ?>) value);
        }
        if (value instanceof Iterable) {
            JSONArray array = new JSONArray();
            for (Object item : (Iterable<?>) value) {
                array.put(wrap(item));
            }
            return array;
        }
        return value;
    }

    /** The object's fields as a map; nested objects and arrays are kept as JSON values. */
    public static Map<String, Object> jsonObjectToMap(JSONObject json) {
        Map<String, Object> map = new HashMap<String, Object>();
        if (json == null) {
            return map;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // opt keeps nested JSONObject and JSONArray values, and JSON null as JSONObject.NULL,
            // so the resulting map is shallow.
            map.put(key, json.opt(key));
        }
        return map;
    }
}
