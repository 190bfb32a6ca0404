/*
 * Maps seat-type codes to Chinese seat labels in one static, shared table, with lookups both ways.
 * The table has two states: the full one, with separate upper, middle and lower berths plus
 * combined berth entries, and a merged one set by removeTpye, where each sleeper class has a
 * single code. addType puts the full state back. Callers that switch to the merged state must
 * restore it, since every lookup reads the same map.
 */
package com.quavitia.dalritec.huoche.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SeatType {
	//yd z ,ed z,yz,rz,yws,ywz, ywx, rws,rwx,gjrws,gjrwx,rwsx,gjrwsx,ywszx
	private static Map<String, String> types = new HashMap<String, String>();
	static {
		types.put("ydz", "一等座");
		types.put("edz", "二等座");
		types.put("yz", "硬座");
		types.put("rz", "软座");
		types.put("yws", "硬卧上");
		types.put("ywz", "硬卧中");
		types.put("ywx", "硬卧下");
		types.put("rws", "软卧上");
		types.put("rwx", "软卧下");
		types.put("gjrws", "高级软卧上");
		types.put("gjrwx", "高级软卧下");
		types.put("ywszx", "硬卧上/中/下");
		types.put("rwsx", "软卧上/下");
		types.put("gjrwsx", "高级软卧上/下");
	}

	private SeatType() {
	};

	/**
	 * Order follows HashMap iteration; the three combined berth codes are dropped, so only single
	 * seat codes remain.
	 */
	public static List<String> getAllType() {
		List<String> ts = new ArrayList<String>();
		for (String t : types.keySet()) {
			ts.add(t);
		}
		ts.remove("ywszx");
		ts.remove("rwsx");
		ts.remove("gjrwsx");
		return ts;
	}
	
	public static void removeTpye(){
		types.remove("ywx");
		types.remove("ywz");
		types.remove("rwx");
		types.remove("gjrwx");
		types.remove("ywszx");
		types.remove("rwsx");
		types.remove("gjrwsx");
		types.put("yws", "硬卧");
		types.put("rws", "软卧");
		types.put("gjrws", "高级软卧");
	}
	
	public static void addType(){
		types.clear();
		types.put("ydz", "一等座");
		types.put("edz", "二等座");
		types.put("yz", "硬座");
		types.put("rz", "软座");
		types.put("yws", "硬卧上");
		types.put("ywz", "硬卧中");
		types.put("ywx", "硬卧下");
		types.put("rws", "软卧上");
		types.put("rwx", "软卧下");
		types.put("gjrws", "高级软卧上");
		types.put("gjrwx", "高级软卧下");
		types.put("ywszx", "硬卧上/中/下");
		types.put("rwsx", "软卧上/下");
		types.put("gjrwsx", "高级软卧上/下");
	}

	public static List<String> getAllTypeName() {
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
