/*
 * Models a train entry whose Route holds one leg's stations, times, duration and a map of prices,
 * and turns that leg into JSON and back. getJSONobject writes each field under its own field name
 * and the prices as an array of key/value objects built with KeyValue. The String constructor
 * reads the same shape back. The static helpers turn "HH:MM" strings into minutes and a minute
 * count into an hours-and-minutes label.
 */
package com.quavitia.dalritec.huoche.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Checi implements Serializable {

	public static class Route implements Serializable {
		public Map<String, String> mPrices = new HashMap<String, String>();
		public String mDepart;
		public String mDeparttime;
		public String mArrive;
		public String mArrivetime;
		public String mTime;
		public int mSpanminute;
		
		public Route() {}
		/**
		 * Missing keys read as empty strings or 0 through optString and optInt. A repeated price
		 * key in the array keeps its last value.
		 */
		public Route(String json) {
			try {
				JSONObject o = (JSONObject)new JSONTokener(json).nextValue();
				mDepart = o.optString("mDepart");
				mDeparttime = o.optString("mDeparttime");
				mArrive = o.optString("mArrive");
				mArrivetime = o.optString("mArrivetime");
				mTime = o.optString("mTime");
				mSpanminute = o.optInt("mSpanminute");
				JSONArray arrayPrice = o.optJSONArray("mPrices");
				for (int i = 0; i < arrayPrice.length(); i++) {
					KeyValue keyValue = new KeyValue(arrayPrice.optJSONObject(i).toString());
					mPrices.put(keyValue.key, keyValue.value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		public JSONObject getJSONobject() {
			JSONObject o = new JSONObject();
			try {
				o.put("mDepart", mDepart);
				o.put("mDeparttime", mDeparttime);
				o.put("mArrive", mArrive);
				o.put("mArrivetime", mArrivetime);
				o.put("mTime", mTime);
				o.put("mSpanminute", mSpanminute);
				JSONArray arrayPrice = new JSONArray();
				// Price order in the array follows HashMap iteration, not insertion order.
				for (String key : mPrices.keySet()) {
					KeyValue keyValue = new KeyValue(key, mPrices.get(key));
					arrayPrice.put(keyValue.getJSONobject());
				}
				o.put("mPrices", arrayPrice);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return o;
		}
	}
	
	public String mNumber;
	public Route mRoute = new Route();
	public String mTostop;
	public String mFromstop;
	public int mPaiXu;
	public boolean mShowYuPiao;
	
	/**
	 * Adds whole days in minutes, subtracts the start and adds the end: "22:30" to "06:15" with
	 * days 1 gives 1440 - 1350 + 375 = 465, shown as "7小时45分".
	 */
	public static String calSpendTime(String stime, String etime, int days) {
		int startmm = toMinutes(stime);
		int endmm = toMinutes(etime);
		int spendmm = days * 24 * 60 - startmm + endmm;
		return mintunToHour(spendmm);
	}
	
	public static String mintunToHour(int minute) {
		return (minute / 60) + "小时" + (minute % 60) + "分";
	}
	
	/**
	 * Expects exactly "HH:MM"; null or any other length yields 0, and non-digit parts make
	 * Integer.parseInt throw.
	 */
	public static int toMinutes(String time) {
		int ret = 0;
		if (time != null && time.length() == 5) {
			int hour = Integer.parseInt(time.substring(0, 2));
			int minute = Integer.parseInt(time.substring(3));
			ret = hour * 60 + minute;
		}
		return ret;
	}
}
