/*
 * Holds an airport's code, name and city, set one by one or all at once from a JSON object.
 */
package com.quavitia.dalritec.plane.bean;

import org.json.JSONObject;

/** An airport: three-letter code, name and city. */
public class Airport {
	/**
	 * Fields start as "" so getters never return null before loading.
	 */
	private String mCode = "";
	private String mName = "";
	private String mCity = "";

	public String getCode() {
		return mCode;
	}

	public void setCode(String code) {
		mCode = code;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getCity() {
		return mCity;
	}

	public void setCity(String city) {
		mCity = city;
	}

	/**
	 * A null object leaves the fields as they were; a missing key gives "" through optString.
	 */
	public void setJSONObjet(JSONObject obj) {
		if (obj != null) {
			mCode = obj.optString("code");
			mName = obj.optString("name");
			mCity = obj.optString("city");
		}
	}
}
