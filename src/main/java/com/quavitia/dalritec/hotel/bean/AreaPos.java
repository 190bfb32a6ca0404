/*
 * Immutable pair read from one JSON object, where a missing title or value becomes an empty
 * string, never null.
 */
package com.quavitia.dalritec.hotel.bean;

import org.json.JSONObject;

/** One entry of a city's "area_pos_info" list: a group title and its key. */
public class AreaPos {

	private String title;
	private String value;

	public AreaPos(JSONObject json) {
		title = json.optString("title", "");
		value = json.optString("value", "");
	}

	public String getTitle() {
		return title;
	}

	public String getValue() {
		return value;
	}
}
