/*
 * Wraps one SharedPreferences instance in static getters and setters. Plain values are read with
 * fixed defaults. Lists go through getList and putList, which convert them to and from JSON with a
 * Gson that skips Bitmap fields. Every setter writes with commit, so the value is on disk when the
 * call returns. Readers get a new list each time, never null, so callers change it and write the
 * whole list back with the matching put method.
 */
package com.quavitia.dalritec.hotel.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.quavitia.dalritec.hotel.bean.CallMessage;
import com.quavitia.dalritec.hotel.bean.City;
import com.quavitia.dalritec.hotel.bean.Hotel;
import com.quavitia.dalritec.hotel.bean.Vacation;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The hotel screens' settings and small lists, in one private SharedPreferences file. Lists are
 * kept as Gson JSON (bitmaps are left out). init must run first (TheApplication.onCreate).
 */
public class Sp {

	private static final String APP_STORES = "quavitiahotel_sp";
	private static final String KEY_AUTHEN_KEY = "key_authen_key";
	private static final String KEY_CALL_MESSAGES = "key_call_messages";
	private static final String KEY_MANUAL_KEY_LIST = "key_manual_key_list";
	private static final String KEY_MY_COLLECT_HOTELS = "key_my_collect_hotels";
	private static final String KEY_VACATION_DATE = "key_vacation_date";
	private static final String KEY_CITY_LIST_DATA = "key_city_list_data";
	private static final String KEY_CITY_HOT_LIST = "key_city_hot_list";
	private static final String KEY_CHECKIN_TIME = "key_checkin_time";
	private static final String KEY_CITY_DATA_VERSION = "key_city_data_version";
	private static final String KEY_TIME_GET_CITY_LIST = "key_time_get_city_list";
	private static final String KEY_TIME_FIRST_VACATION = "key_time_first_vacation";
	private static final String KEY_COVER_TITLE = "key_cover_title";
	private static final String KEY_COVER_URL = "key_cover_url";
	private static final String KEY_DEFAULT_TEL = "key_default_tel";
	private static final String KEY_FIRST_SHOW = "key_first_show";
	private static final String KEY_STATE_GET_PIC = "key_state_get_pic";

	/**
	 * Null until init; every accessor reads it, so any call before init throws
	 * NullPointerException.
	 */
	private static SharedPreferences sp;
	/**
	 * Built once and shared by all list methods. Bitmap-typed fields are left out when writing and
	 * when reading, so a stored object comes back with those fields null.
	 */
	private static final Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
		@Override
		public boolean shouldSkipField(FieldAttributes f) {
			return Bitmap.class.isAssignableFrom(f.getDeclaredClass());
		}

		@Override
		public boolean shouldSkipClass(Class<?> clazz) {
			// Only fields are filtered; no class is skipped as a whole.
			return false;
		}
	}).create();

	private Sp() {
	}

	public static void init(Context context) {
		// Prefers the application context; the same file name gives the same preferences either
		// way.
		sp = context.getApplicationContext() != null
				? context.getApplicationContext().getSharedPreferences(APP_STORES, Context.MODE_PRIVATE)
				: context.getSharedPreferences(APP_STORES, Context.MODE_PRIVATE);
	}

	private static <T> List<T> getList(String key, Type type) {
		String json = sp.getString(key, null);
		List<T> list = null;
		if (json != null) {
			try {
				// The Type from a TypeToken tells Gson the element class; without it, elements
				// would come back as generic maps.
				list = gson.fromJson(json, type);
			} catch (RuntimeException e) {
				// Stored text that isn't valid JSON, or has the wrong shape, counts as no list
				// instead of failing the caller.
				list = null;
			}
		}
		// The stored text "null" also parses to null and ends up here as an empty list.
		return list != null ? list : new ArrayList<T>();
	}

	private static void putList(String key, List<?> list) {
		// A null list is stored as "[]", so it reads back empty, the same as a key never written.
		sp.edit().putString(key, gson.toJson(list != null ? list : new ArrayList<Object>())).commit();
	}

	/** The key the server hands out for signing requests; empty until one is stored. */
	public static String getAuthenKey() {
		return sp.getString(KEY_AUTHEN_KEY, "");
	}

	public static List<CallMessage> getCallMessages() {
		// The anonymous TypeToken subclass keeps the generic List<CallMessage> type available at
		// run time.
		return getList(KEY_CALL_MESSAGES, new TypeToken<List<CallMessage>>() { }.getType());
	}

	public static void putCallMessage(List<CallMessage> messages) {
		putList(KEY_CALL_MESSAGES, messages);
	}

	public static List<String> getManualKeyList() {
		return getList(KEY_MANUAL_KEY_LIST, new TypeToken<List<String>>() { }.getType());
	}

	public static void putManualKeyList(List<String> keys) {
		putList(KEY_MANUAL_KEY_LIST, keys);
	}

	public static List<Hotel> getMyCollectHotels() {
		return getList(KEY_MY_COLLECT_HOTELS, new TypeToken<List<Hotel>>() { }.getType());
	}

	public static void putMyCollectHotels(List<Hotel> hotels) {
		putList(KEY_MY_COLLECT_HOTELS, hotels);
	}

	public static List<Vacation> getVacationDate() {
		return getList(KEY_VACATION_DATE, new TypeToken<List<Vacation>>() { }.getType());
	}

	public static void putVacationDate(List<Vacation> vacations) {
		putList(KEY_VACATION_DATE, vacations);
	}

	public static List<City> getCityListData() {
		// Read by the city chooser as its full list; it falls back to the database when this is
		// empty.
		return getList(KEY_CITY_LIST_DATA, new TypeToken<List<City>>() { }.getType());
	}

	public static void putCityListData(List<City> cities) {
		putList(KEY_CITY_LIST_DATA, cities);
	}

	public static List<City> getCityHotList() {
		return getList(KEY_CITY_HOT_LIST, new TypeToken<List<City>>() { }.getType());
	}

	public static void putCityHotList(List<City> cities) {
		putList(KEY_CITY_HOT_LIST, cities);
	}

	/** "checkin,checkout" in seconds, or empty. */
	public static String getCheckinTime() {
		return sp.getString(KEY_CHECKIN_TIME, "");
	}

	public static void putCheckinTime(String times) {
		sp.edit().putString(KEY_CHECKIN_TIME, times).commit();
	}

	public static int getCityDataVersion() {
		// 0 when no version was ever stored.
		return sp.getInt(KEY_CITY_DATA_VERSION, 0);
	}

	public static void putCityDataVersion(int version) {
		sp.edit().putInt(KEY_CITY_DATA_VERSION, version).commit();
	}

	/** Seconds; 0 when the city list was never fetched. */
	public static long getTimeGetCityList() {
		// Tools.isSameDay multiplies this by 1000, so it must be stored in seconds.
		return sp.getLong(KEY_TIME_GET_CITY_LIST, 0);
	}

	public static void putTimeGetCityList(long seconds) {
		sp.edit().putLong(KEY_TIME_GET_CITY_LIST, seconds).commit();
	}

	public static long getTimeFirstVacation() {
		return sp.getLong(KEY_TIME_FIRST_VACATION, 0);
	}

	public static void putTimeFirstVacation(long millis) {
		sp.edit().putLong(KEY_TIME_FIRST_VACATION, millis).commit();
	}

	public static String getCoverTitle() {
		return sp.getString(KEY_COVER_TITLE, "");
	}

	public static void putCoverTitle(String title) {
		sp.edit().putString(KEY_COVER_TITLE, title).commit();
	}

	public static String getCoverURL() {
		return sp.getString(KEY_COVER_URL, "");
	}

	public static void putCoverURL(String url) {
		sp.edit().putString(KEY_COVER_URL, url).commit();
	}

	/** "phone" or "phone,ext", or empty. */
	public static String getDefaultTel() {
		return sp.getString(KEY_DEFAULT_TEL, "");
	}

	public static void putDefaultTel(String tel) {
		sp.edit().putString(KEY_DEFAULT_TEL, tel).commit();
	}

	/** How far the first-run hints have gone: 0 (never started) to 4. */
	public static int getIsFirstShow() {
		return sp.getInt(KEY_FIRST_SHOW, 0);
	}

	public static void putFirstShow(int state) {
		sp.edit().putInt(KEY_FIRST_SHOW, state).commit();
	}

	/** The save-traffic switch: true means no pictures off Wi-Fi. */
	public static boolean getStateGetPic() {
		// Defaults to false, so pictures load on any network until the switch is turned on.
		return sp.getBoolean(KEY_STATE_GET_PIC, false);
	}

	public static void putStateGetPic(boolean state) {
		sp.edit().putBoolean(KEY_STATE_GET_PIC, state).commit();
	}
}
