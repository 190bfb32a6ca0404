/*
 * Place entry built either from JSON or from four strings, with a check flag for list selection.
 * The JSON constructor turns missing fields into empty strings. Coordinates stay as text, so users
 * must parse them. check starts false with either constructor.
 */
package com.quavitia.dalritec.hotel.bean;

import org.json.JSONObject;

/**
 * One place of a city's area filters (landmark, station, school...): its title, the value sent to
 * the server as landmark, and its coordinates. Plain fields: LandmarkSp keeps it as Gson JSON.
 */
public class AreaPosInfo {

	private String title;
	private String value;
	private String la;
	private String lo;
	/**
	 * This flag is never read from JSON; the list UI sets it through setCheck.
	 */
	private boolean check;

	public AreaPosInfo(JSONObject json) {
		title = json.optString("title", "");
		value = json.optString("value", "");
		la = json.optString("la", "");
		lo = json.optString("lo", "");
	}

	/**
	 * Unlike the JSON constructor, this one keeps any null it is given as null.
	 */
	public AreaPosInfo(String title, String value, String la, String lo) {
		this.title = title;
		this.value = value;
		this.la = la;
		this.lo = lo;
	}

	public String getTitle() {
		return title;
	}

	public String getValue() {
		return value;
	}

	public String getLa() {
		return la;
	}

	public String getLo() {
		return lo;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
