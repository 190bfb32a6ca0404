/*
 * Holds one stop read from JSON. The constructor never reads a type, so the stop's role is set
 * afterwards through setType.
 */
package com.quavitia.model.huoche.bean;

import org.json.JSONObject;

/**
 * One stop of a train's timetable: the station (depart), when the train arrives and leaves, how
 * long it stays; type 1 marks the traveller's departure station, 2 the arrival station, 0 others.
 */
public class HuocheTimetable {
	private String depart = "";
	private String arrivetime = "";
	private String departtime = "";
	private String staytime = "";
	/**
	 * Starts at 0 for every stop; callers mark the two travel stations after parsing.
	 */
	private int type;

	public HuocheTimetable(JSONObject obj) {
		if (obj != null) {
			depart = obj.optString("depart");
			arrivetime = obj.optString("arrivetime");
			departtime = obj.optString("departtime");
			staytime = obj.optString("staytime");
		}
	}

	public String getDepart() {
		return depart;
	}

	public String getArrivetime() {
		return arrivetime;
	}

	public String getDeparttime() {
		return departtime;
	}

	public String getStaytime() {
		return staytime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
