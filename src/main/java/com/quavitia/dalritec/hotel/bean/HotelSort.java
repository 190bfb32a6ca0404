/*
 * Represents one hotel sort option. A static map pairs API sort keys with display labels, using
 * the empty key for the default, and the static helpers look up in either direction. Instances
 * hold a name and type set by the constructor, plus a separate type field whose label is resolved
 * through the map.
 */
package com.quavitia.dalritec.hotel.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotelSort {

	public static final String DEFAULT = "示例推荐";

	public static final String PRAISE = "好评从高到低";

	public static final String PRICE = "价格从低到高";

	/**
	 * getAllType and getAllName iterate the same unmodified HashMap, so position i in one list
	 * matches position i in the other, though neither follows insertion order.
	 */
	private static Map<String, String> types = new HashMap<String, String>();

	static {
		// The empty key maps to the default label, which is what an instance with type "" resolves
		// to.
		types.put("", DEFAULT);
		types.put("praiserate_desc", PRAISE);
		types.put("price_asc", PRICE);

	}

	private String mName;
	private String mTpye;
	/**
	 * Starts as "", so getName returns DEFAULT until setType is called.
	 */
	private String type = "";
	private boolean isChecked;

	private String mZoom;

	public HotelSort() {
	}

	public HotelSort(String mName, String mTpye, boolean isChecked) {
		this.mName = mName;
		this.mTpye = mTpye;
		this.isChecked = isChecked;
	}

	public String getZoom() {
		return mZoom;
	}

	public void setZoom(String mZoom) {
		this.mZoom = mZoom;
	}

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public String getmTpye() {
		return mTpye;
	}

	public void setmTpye(String mTpye) {
		this.mTpye = mTpye;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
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

	/**
	 * Does a linear reverse lookup and returns null for a label that is not in the map.
	 */
	public static String getTypeByName(String name) {
		for (String s : types.keySet()) {
			if (types.get(s).equals(name))
				return s;
		}
		return null;
	}

	public void setType(String t) {
		type = t;
	}

	public String getType() {
		return type;
	}

	/**
	 * Resolves the label through type, not mName; an unknown type gives null.
	 */
	public String getName() {
		return getNameByType(type);
	}

}
