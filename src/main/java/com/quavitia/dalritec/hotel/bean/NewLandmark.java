/*
 * Filter choice built from JSON or directly. The JSON constructor maps missing fields to empty
 * strings and leaves checked false, while the other one takes the checked state as given. checked
 * is the flag the price adapters' updateChecked sets.
 */
package com.quavitia.dalritec.hotel.bean;

import org.json.JSONObject;

/**
 * One choice of a city's filters (price range, grade, facility, brand): the title shown and the
 * value sent to the server. Plain fields: LandmarkSp keeps it as Gson JSON.
 */
public class NewLandmark {

	private String title;
	private String value;
	private boolean checked;

	public NewLandmark(JSONObject json) {
		title = json.optString("title", "");
		value = json.optString("value", "");
	}

	public NewLandmark(String title, String value, boolean checked) {
		this.title = title;
		this.value = value;
		this.checked = checked;
	}

	public String getTitle() {
		return title;
	}

	public String getValue() {
		return value;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
