/*
 * Maps station names to city names through a static map that each constructor call fills via
 * Tools.readLineCheZhanToCity.
 */
package com.quavitia.dalritec.huoche.bean;

import android.content.Context;

import com.quavitia.dalritec.huoche.util.Tools;

import java.util.HashMap;
import java.util.Map;

/**
 * 由车站推出城市
 */
public class CheZhanToCity {
	
	public static Map<String, String> city = new HashMap<String, String>();
	
	public CheZhanToCity(Context context){
		Tools.readLineCheZhanToCity(context, city);
	}
	
	/**
	 * Returns null for a station that is not in the map, and for every station until an instance
	 * has been constructed to load the map.
	 */
	public static String getCityByCheZhan(String type){		
		return city.get(type);
	}
}
