/*
 * Static table from time-of-day codes "0", "1" and "2" to morning, afternoon and evening labels,
 * with lookups both ways; it cannot be instantiated.
 */
package com.quavitia.dalritec.huoche.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimeType {

	public static final String SW = "上午(06:00-12:00)";
	public static final String XW = "下午(12:00-18:00)";
	/**
	 * Evening wraps past midnight, running from 18:00 to 06:00 the next morning.
	 */
	public static final String WS = "晚上(18:00-06:00)";
	
	private static Map<String, String> types = new HashMap<String, String>();
	static {
		types.put("0", SW);
		types.put("1", XW);
		types.put("2", WS);
	}

	private TimeType() {
	};

	/**
	 * Codes come in HashMap iteration order, not necessarily "0", "1", "2".
	 */
	public static List<String> getAllType() {
		List<String> ts = new ArrayList<String>();
		for (String t : types.keySet()) {
			ts.add(t);
		}
		return ts;
	}

	public static List<String> getAllName() {
		List<String> names = new ArrayList<String>();
		for (String name : types.values()) {
			names.add(name);
		}
		return names;
	}

	public static String getNameByType(String type) {
		return types.get(type);
	}

	public static String getTypeByName(String name) {
		for (String key : types.keySet()) {
			if (types.get(key).equals(name)) {
				return key;
			}
		}
		return null;
	}
}
