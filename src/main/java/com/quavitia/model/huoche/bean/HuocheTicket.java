/*
 * Copies the counts object into a map from seat-class name to tickets left; a null object or a
 * missing counts object leaves the map empty.
 */
package com.quavitia.model.huoche.bean;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The tickets left on one train (its code, under "type") for each seat class:
 * {"type": "G101", "counts": {"二等座": 12, ...}}.
 */
public class HuocheTicket {
	private String type = "";
	private HashMap<String, Integer> counts = new HashMap<String, Integer>();

	public HuocheTicket(JSONObject obj) {
		if (obj != null) {
			type = obj.optString("type");
			JSONObject c = obj.optJSONObject("counts");
			if (c != null) {
				Iterator<String> it = c.keys();
				while (it.hasNext()) {
					String k = it.next();
					// A value that is not a number is stored as 0, and the HashMap keeps no key
					// order.
					counts.put(k, c.optInt(k));
				}
			}
		}
	}

	public String getType() {
		return type;
	}

	public HashMap<String, Integer> getCounts() {
		return counts;
	}
}
