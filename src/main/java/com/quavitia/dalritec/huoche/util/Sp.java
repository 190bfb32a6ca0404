/*
 * Wraps one private SharedPreferences file in static getters and setters, and every setter writes
 * synchronously with commit. Simple values are stored as they are. Lists and ad records are stored
 * as JSON text: favourites and history through JSONArray and the beans' own JSON form, and log
 * records and ad slots through a Gson that skips Bitmap fields. Reads of missing or unreadable
 * JSON fall back to empty lists or null instead of throwing.
 */
package com.quavitia.dalritec.huoche.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.quavitia.dalritec.huoche.bean.ADInfo;
import com.quavitia.dalritec.huoche.bean.KeyValue;
import com.quavitia.dalritec.huoche.bean.TongJiMessage;
import com.quavitia.dalritec.huoche.bean.YupiaoCheci;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The train app's saved settings (one SharedPreferences file): the auth key, offline-data
 * version, search history, favourites, ad slots, pending log records and the one-time tips.
 * init must run first (HuocheTheApplication.onCreate does it).
 */
public class Sp {

	private static final String NAME = "quavitia_huoche";
	/**
	 * Limit on stored search-history pairs, the newest pair included.
	 */
	private static final int HISTORY_MAX = 10;

	private static final String AUTHEN_KEY = "authen_key";
	private static final String AUTHEN_KEY_TIME = "authen_key_time";
	private static final String LOG_MESSAGES = "log_messages";
	private static final String COLLECTION = "collection";
	/**
	 * Prefix to which the slot position is appended; for example slot 2 is stored under ad_info_2.
	 */
	private static final String AD_INFO = "ad_info_";
	private static final String OFFLINE_VERSION = "offline_version";
	private static final String LAST_OFFLINE_UPDATE_TIME = "last_offline_update_time";
	private static final String LAST_OFFLINE_UPDATE_TIME_SHOW = "last_offline_update_time_show";
	private static final String HAS_ZUIXIN_OFFLINE_UPDATE = "has_zuixin_offline_update";
	private static final String SEARCH_CITY = "search_city";
	private static final String HISTORY_ZHANZHAN = "history_zhanzhan";
	private static final String ZZ_DEPART = "zz_depart";
	private static final String ZZ_ARRIVE = "zz_arrive";
	private static final String SHOW_YUPIAO_TIP = "show_yupiao_tip";
	private static final String MAP_SHOW_IN_DETAIL_TIP = "map_show_in_detail_tip";
	private static final String BUY_TICKET_TIP = "buy_ticket_tip";
	private static final String DSD_CHENGSHI = "dsd_chengshi";

	/**
	 * Null until init runs; every method reads it, so a call before init throws
	 * NullPointerException.
	 */
	private static SharedPreferences sp;

	/** Ad records hold bitmaps loaded at run time; those are not saved. */
	private static final Gson GSON = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
		@Override
		public boolean shouldSkipField(FieldAttributes f) {
			// Skipping both the field type and the class keeps Bitmap out of the JSON in both
			// directions; on reading, such fields are left unset.
			return f.getDeclaredClass() == Bitmap.class;
		}

		@Override
		public boolean shouldSkipClass(Class<?> clazz) {
			return clazz == Bitmap.class;
		}
	}).create();

	public static void init(Context context) {
		// Uses the application context, so the static field does not keep an activity alive.
		sp = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	// ---------------------------------------------------------------- auth

	public static String getAuthenKey() {
		// Empty string when no key was ever saved.
		return sp.getString(AUTHEN_KEY, "");
	}

	public static void putAuthenKey(String key) {
		// commit writes before it returns, so each setter blocks the calling thread until the
		// write is done.
		sp.edit().putString(AUTHEN_KEY, key).commit();
	}

	public static long getAuthenKeyTime() {
		return sp.getLong(AUTHEN_KEY_TIME, 0);
	}

	public static void putAuthenKeyTime(long time) {
		sp.edit().putLong(AUTHEN_KEY_TIME, time).commit();
	}

	/** Forgets the key, so the next auth check finds it expired. */
	public static void clearAuths() {
		// Both keys are removed in one commit, so the key and its time are never left out of step.
		sp.edit().remove(AUTHEN_KEY).remove(AUTHEN_KEY_TIME).commit();
	}

	// ---------------------------------------------------------------- logs

	public static List<TongJiMessage> getLogMessages() {
		List<TongJiMessage> list = fromJson(sp.getString(LOG_MESSAGES, null),
				new TypeToken<List<TongJiMessage>>() {}.getType());
		// Missing or corrupt JSON gives a new empty list, never null.
		return list != null ? list : new ArrayList<TongJiMessage>();
	}

	public static void putLogMessage(List<TongJiMessage> messages) {
		// A null list is saved as an empty JSON array, so the getter reads it back as an empty
		// list.
		sp.edit().putString(LOG_MESSAGES, GSON.toJson(messages != null ? messages : new ArrayList<TongJiMessage>())).commit();
	}

	// ---------------------------------------------------------------- favourites

	public static ArrayList<YupiaoCheci> getCollection() {
		ArrayList<YupiaoCheci> list = new ArrayList<YupiaoCheci>();
		try {
			// A bad entry ends the loop; the entries read before it are still returned.
			JSONArray array = new JSONArray(sp.getString(COLLECTION, "[]"));
			for (int i = 0; i < array.length(); i++) {
				list.add(new YupiaoCheci(array.getJSONObject(i).toString()));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public static void putColleection(ArrayList<YupiaoCheci> list) {
		JSONArray array = new JSONArray();
		if (list != null) {
			for (YupiaoCheci c : list) {
				// Elements must not be null; each one is stored in the form its getJSONobject
				// gives.
				array.put(c.getJSONobject());
			}
		}
		sp.edit().putString(COLLECTION, array.toString()).commit();
	}

	// ---------------------------------------------------------------- ads

	public static ADInfo.ADAllInfoObj getAllADInfo(int position) {
		// Null when the slot was never saved, was removed, or holds JSON that Gson cannot read.
		return fromJson(sp.getString(AD_INFO + position, null), ADInfo.ADAllInfoObj.class);
	}

	/** A null object removes the slot. */
	public static void putAllADinfos(int position, ADInfo.ADAllInfoObj obj) {
		if (obj == null) {
			sp.edit().remove(AD_INFO + position).commit();
		} else {
			sp.edit().putString(AD_INFO + position, GSON.toJson(obj)).commit();
		}
	}

	// ---------------------------------------------------------------- offline data

	public static int getOffLineVersion() {
		return sp.getInt(OFFLINE_VERSION, 0);
	}

	public static void putOffLineVersion(int version) {
		sp.edit().putInt(OFFLINE_VERSION, version).commit();
	}

	public static long getLastOffLineUpdateTime() {
		return sp.getLong(LAST_OFFLINE_UPDATE_TIME, 0);
	}

	public static void putLastOffLineUpdateTime(long time) {
		sp.edit().putLong(LAST_OFFLINE_UPDATE_TIME, time).commit();
	}

	public static boolean getLastOffLineUpdateTimeIsShow() {
		// False until a value has been stored.
		return sp.getBoolean(LAST_OFFLINE_UPDATE_TIME_SHOW, false);
	}

	public static void putLastOffLineUpdateTimeIsShow(boolean show) {
		sp.edit().putBoolean(LAST_OFFLINE_UPDATE_TIME_SHOW, show).commit();
	}

	public static boolean getHasZuiXinOfflineIsUpdte() {
		return sp.getBoolean(HAS_ZUIXIN_OFFLINE_UPDATE, false);
	}

	public static void putHasZuiXinOfflineIsUpdte(boolean updated) {
		sp.edit().putBoolean(HAS_ZUIXIN_OFFLINE_UPDATE, updated).commit();
	}

	// ---------------------------------------------------------------- search and history

	public static String getSearchCity() {
		return sp.getString(SEARCH_CITY, "");
	}

	public static void putSearchCity(String city) {
		sp.edit().putString(SEARCH_CITY, city).commit();
	}

	/** The city-to-city searches, newest first (key = departure, value = arrival). */
	public static ArrayList<KeyValue> getHistoryZhanzhan() {
		ArrayList<KeyValue> list = new ArrayList<KeyValue>();
		try {
			// Parsed the same way as the favourites: a bad entry stops the loop, and earlier
			// entries are kept.
			JSONArray array = new JSONArray(sp.getString(HISTORY_ZHANZHAN, "[]"));
			for (int i = 0; i < array.length(); i++) {
				list.add(new KeyValue(array.getJSONObject(i).toString()));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public static String getZZDepart() {
		return sp.getString(ZZ_DEPART, "");
	}

	public static String getZZArrive() {
		return sp.getString(ZZ_ARRIVE, "");
	}

	public static void putZZDepart(String depart) {
		sp.edit().putString(ZZ_DEPART, depart).commit();
	}

	/**
	 * Saves the arrival of the search whose departure putZZDepart saved, and puts that pair at the
	 * head of the search history (once, at most HISTORY_MAX pairs).
	 */
	public static void putZZArrive(String arrive) {
		// The arrival is saved even when either side is empty; only the history update is skipped.
		sp.edit().putString(ZZ_ARRIVE, arrive).commit();
		String depart = sp.getString(ZZ_DEPART, "");
		if (Tools.isEmpty(depart) || Tools.isEmpty(arrive)) {
			return;
		}
		ArrayList<KeyValue> history = getHistoryZhanzhan();
		// Rebuilds the history with the new pair first, then the older pairs in order, leaving out
		// any equal pair; for example [A-B, C-D] plus C-D gives [C-D, A-B].
		JSONArray array = new JSONArray();
		array.put(new KeyValue(depart, arrive).getJSONobject());
		for (KeyValue kv : history) {
			// The count includes the new pair, so at most HISTORY_MAX pairs are kept and the
			// oldest drop off.
			if (array.length() >= HISTORY_MAX) {
				break;
			}
			if (!(depart.equals(kv.key) && arrive.equals(kv.value))) {
				array.put(kv.getJSONobject());
			}
		}
		sp.edit().putString(HISTORY_ZHANZHAN, array.toString()).commit();
	}

	// ---------------------------------------------------------------- tips and settings

	public static int getShowYuPiaoTip() {
		// 0 when the tip value was never stored.
		return sp.getInt(SHOW_YUPIAO_TIP, 0);
	}

	public static void putShowYuPiaoTip(int value) {
		sp.edit().putInt(SHOW_YUPIAO_TIP, value).commit();
	}

	public static int getMapShowInDetailTip() {
		return sp.getInt(MAP_SHOW_IN_DETAIL_TIP, 0);
	}

	public static void putMapShowInDetailTip(int value) {
		sp.edit().putInt(MAP_SHOW_IN_DETAIL_TIP, value).commit();
	}

	public static int getBuyTicketTip() {
		return sp.getInt(BUY_TICKET_TIP, 0);
	}

	public static void putBuyTicketTip(int value) {
		sp.edit().putInt(BUY_TICKET_TIP, value).commit();
	}

	public static void putDSDChengshi(String city) {
		sp.edit().putString(DSD_CHENGSHI, city).commit();
	}

	private static <T> T fromJson(String json, java.lang.reflect.Type type) {
		// Empty, blank or the text "null" returns null without asking Gson.
		if (Tools.isEmpty(json)) {
			return null;
		}
		try {
			return GSON.fromJson(json, type);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
