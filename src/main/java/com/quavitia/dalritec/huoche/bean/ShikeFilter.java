/*
 * Collects the user's filter choices for a train timetable list as four string sets: train type,
 * seat, departure time and arrival time. Callers add or remove values one at a time, then read
 * each set back as one comma-joined string. hasFilter tells whether any choice is set.
 */
package com.quavitia.dalritec.huoche.bean;

import android.util.Log;

import com.quavitia.dalritec.huoche.util.Tools;

import java.util.HashSet;
import java.util.Set;

public class ShikeFilter {

	private static final String DEBUG_TAG = "ShikeFilter";
	
	/**
	 * Sets, so adding the same value twice keeps one copy.
	 */
	private Set<String> chetype;	// 车型
	private Set<String> seatype;	// 座位

	private Set<String> fachetime;	// 发车时间
	private Set<String> daodatime;	// 到达时间

	public ShikeFilter() {
		chetype = new HashSet<String>();
		seatype = new HashSet<String>();
		fachetime = new HashSet<String>();
		daodatime = new HashSet<String>();
	}

	// 清空所有
	public void clear() {
		chetype.clear();
		seatype.clear();
		fachetime.clear();
		daodatime.clear();
	}

	// 清空车型
	public void clearCheType() {
		chetype.clear();
	}

	// 清空发车时间
	public void clearFacheTime() {
		fachetime.clear();
	}

	// 清空到达时间
	public void clearDaoDa() {
		daodatime.clear();
	}

	public void addChetype(String type) {
		chetype.add(type);
	}

	public void removeChetype(String type) {
		chetype.remove(type);
	}

	public void addSeatype(String type) {
		seatype.add(type);
	}

	public void removeSeatype(String type) {
		seatype.remove(type);
	}

	public void addFachetime(String time) {
		fachetime.add(time);
	}

	public void removeFachetime(String time) {
		fachetime.remove(time);
	}

	public void addDaodatime(String time) {
		daodatime.add(time);
	}

	public void removeDaodatime(String time) {
		daodatime.remove(time);
	}

	/**
	 * Each value is written with a leading comma and the first character is cut off. So {"G","D"}
	 * gives "G,D" or "D,G", since HashSet order is unspecified, and an empty set gives "".
	 */
	public String getChetype() {
		StringBuffer sb = new StringBuffer();
		for (String s : chetype) {
			sb.append(",");
			sb.append(s);
		}

		return sb.length() > 0 ? sb.substring(1) : "";
	}

	public String getSeatype() {
		StringBuffer sb = new StringBuffer();
		for (String s : seatype) {
			sb.append(",");
			sb.append(s);
		}

		return sb.length() > 0 ? sb.substring(1) : "";
	}

	public String getFachetime() {
		StringBuffer sb = new StringBuffer();
		for (String s : fachetime) {
			sb.append(",");
			sb.append(s);
			if (Tools.DEBUG) {
				Log.i(DEBUG_TAG, "GetFachetime = " + s);
			}
		}

		return sb.length() > 0 ? sb.substring(1) : "";
	}

	public String getDaodatime() {
		StringBuffer sb = new StringBuffer();
		for (String s : daodatime) {
			sb.append(",");
			sb.append(s);
			if (Tools.DEBUG) {
				Log.i(DEBUG_TAG, "GetDaodatime = " + s);
			}
		}

		return sb.length() > 0 ? sb.substring(1) : "";
	}

	/**
	 * True when at least one of the four sets, seat included, holds a value.
	 */
	public boolean hasFilter() {
		
		return (chetype.size() > 0 || seatype.size() > 0 || fachetime.size() > 0 || daodatime.size() > 0);
	}
}
