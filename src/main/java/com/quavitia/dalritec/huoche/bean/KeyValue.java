/*
 * A string key and value pair that converts to and from a JSON object with "key" and "value"
 * members, used for Checi.Route prices.
 */
package com.quavitia.dalritec.huoche.bean;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class KeyValue {
	public String key;
	public String value;
	
	public KeyValue() {}
	/**
	 * Missing members read as empty strings. Malformed JSON prints a stack trace and leaves both
	 * fields null.
	 */
	public KeyValue(String json) {
		try {
			JSONObject o = (JSONObject)new JSONTokener(json).nextValue();
			key = o.optString("key");
			value = o.optString("value");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public KeyValue(String key, String value) {
		this.key = key;
		this.value = value;
	}
	public JSONObject getJSONobject() {
		JSONObject o = new JSONObject();
		try {
			o.put("key", key);
			o.put("value", value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return o;
	}
}
