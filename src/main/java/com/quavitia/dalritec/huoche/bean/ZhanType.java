/*
 * Static table from station-kind codes to labels: "1" origin, "2" passing, "3" terminal, and "1,2"
 * labelled all; lookups run both ways.
 */
package com.quavitia.dalritec.huoche.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZhanType {

	private static Map<String, String> types = new HashMap<String, String>();
	static {
		// The all entry uses the comma-joined key "1,2", so getTypeByName("全部") returns that whole
		// string.
		types.put("1,2", "全部");
		types.put("1", "始发站");
		types.put("2", "过路站");
		types.put("3", "终点站");
	}

	private ZhanType() {
	};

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
