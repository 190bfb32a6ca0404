/*
 * Static two-way lookup between train-type codes and their names, filled once in a static
 * initializer. The lists it returns and the scan by name follow HashMap iteration order, which is
 * unspecified.
 */
package com.quavitia.dalritec.huoche.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CheType {

	private CheType(){}

	private static Map<String, String> types = new HashMap<String, String>();
	static {
		// Several codes share a name (P and S, Q and T, K and Y), so a name does not identify a
		// single code.
		types.put("A","临外临");
		types.put("C","城际高速");
		types.put("D","动车组");
		types.put("G","高速动车");
		types.put("K","空调快速");
		types.put("L","临客");
		types.put("M","慢车");
		types.put("N","快速");
		types.put("P","普快");
		types.put("PK","普客");
		types.put("S","普快");
		types.put("Q","空调特快");
		types.put("QT","其他");
		types.put("T","空调特快");
		types.put("Y","空调快速");
		types.put("Z","直达特快");
	}
	
	public static List<String> getAllType(){
		List<String> ts = new ArrayList<String>();
		for (String t : types.keySet())
			ts.add(t);
		return ts;
	}
	
	/**
	 * A name shared by several codes appears once for each code.
	 */
	public static List<String> getAllName(){
		List<String> names = new ArrayList<String>();
		for(String name : types.values()){
			names.add(name);
		}
		return names;
	}
	
	public static String getNameByType(String type){
		return types.get(type);
	}
	
	/**
	 * Scans linearly and returns the first code whose name matches, or null if none does. For a
	 * shared name such as 普快, whether P or S comes back depends on HashMap order.
	 */
	public static String getTypeByName(String name){
		String s = null;
		for(Iterator<String> it = types.keySet().iterator();it.hasNext();){
			s = it.next();
			if(types.get(s).equals(name)){
				return s;
			}
		}
		return null;
	}
}
