/*
 * Lists three sort orders for a timetable (by departure, arrival or running time) as a static
 * key-to-label table; each instance holds one chosen key.
 */
package com.quavitia.dalritec.huoche.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShikeSort {

	/**
	 * These hold the same strings as the map values, so getTypeByName(FZW) returns "departtime".
	 */
	public static final String FZW = "发车时间由早到晚";
	public static final String DZW = "到达时间由早到晚";
	public static final String YDC = "运行时间由短到长";
	
	private static Map<String, String> types = new HashMap<String, String>();
	static {
		types.put("departtime", "发车时间由早到晚");
		types.put("arrivetime", "到达时间由早到晚");
		types.put("time", "运行时间由短到长");
	}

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
	
	/**
	 * Starts empty, which is not a map key, so getName returns null until setType is given a known
	 * key.
	 */
	private String type = "";
	
	public void setType(String t) {
		type = t;
	}
	
	public String getType() {
		return type;
	}
	
	public String getName() {
		return getNameByType(type);
	}
}
