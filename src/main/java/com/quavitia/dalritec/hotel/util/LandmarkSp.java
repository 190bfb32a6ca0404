/*
 * Persists hotel filter and landmark lists, plus two city strings, in one private
 * SharedPreferences file. Each list is turned into a JSON string with Gson on write and back into
 * objects on read. init must run before any other method, because it alone sets the preference and
 * editor fields that every put and get uses. Each accessor holds the sync monitor, so calls from
 * different threads run one at a time, and each put commits at once. On a missing key, some
 * getters fall back to an empty JSON array and return an empty list; others fall back to an empty
 * string, for which Gson returns null.
 */
package com.quavitia.dalritec.hotel.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavitia.dalritec.hotel.bean.AreaPosInfo;
import com.quavitia.dalritec.hotel.bean.Landmark;
import com.quavitia.dalritec.hotel.bean.NewLandmark;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LandmarkSp {

	/**
	 * Name of the preference file; every key below lives in this one file, opened with
	 * MODE_PRIVATE.
	 */
	private static final String APP_STORES = "kuxunhotel_landmark";
	private final static String KEY_HOME_BUTTON_CHECKED_CITY = "key_home_button_checked_city";
	private final static String KEY_HOME_CHECKED_CITY = "key_home_checked_city";
	private final static String KEY_HOTEL_PRICE_LIST = "key_hotel_price_list";
	private final static String KEY_HOTEL_GRADE_LIST = "key_hotel_grade_list";
	private final static String KEY_SCENIC_LIST = "key_scenic_list";
	private final static String KEY_POWER_AREA_LIST = "key_power_area_list";
	private final static String KEY_HOT_AREA_LIST = "key_hot_area_list";
	private final static String KEY_BUSINESS_LIST = "key_business_list";
	private final static String KEY_HOTEL_BRAND_LIST = "key_hotel_brand_list";
	private final static String KEY_CITY_SUBWAY_LIST = "key_city_subway_list";
	private final static String KEY_TRAFFICE_LIST = "key_traffice_list";
	private final static String KEY_SCHOOL_LIST = "key_school_list";
	private final static String KEY_HOSPITAL_LIST = "key_hospital_list";
	private final static String KEY_HOTEL_FACILITY_LIST = "key_hotel_facility_list";

	/**
	 * Null until init runs, so any put or get called earlier throws NullPointerException.
	 */
	private static SharedPreferences sp;
	/**
	 * One editor kept for the whole process; each put stages a value on it and commits straight
	 * away.
	 */
	private static SharedPreferences.Editor spe;
	/**
	 * Monitor for every accessor; its single element is never read in this class.
	 */
	private static byte[] sync = new byte[] { 0 };
	/**
	 * Replaced with a fresh Gson inside each locked block, so it is only touched while sync is
	 * held.
	 */
	private static Gson gson;

	private LandmarkSp() {

	}

	/**
	 * Opens the preference file and caches its editor. Calling it again replaces both fields with
	 * ones for the same file name.
	 */
	public static void init(Context context) {
		sp = context.getSharedPreferences(APP_STORES,
				Context.MODE_PRIVATE);
		spe = sp.edit();
	}

	public static void putButtonCheckinCity(String city) {
		synchronized (sync) {
			// On Android, putting a null string acts like removing the key, so the getter then
			// returns the empty default.
			spe.putString(KEY_HOME_BUTTON_CHECKED_CITY, city);
			// commit writes synchronously while the lock is held, so a following get sees the new
			// value.
			spe.commit();
		}
	}

	public static String getButtonCheckinCity() {
		synchronized (sync) {
			// Returns an empty string until a city has been stored.
			return sp.getString(KEY_HOME_BUTTON_CHECKED_CITY, "");
		}
	}

	/**
	 * Same pattern as the button city, but under a separate key, so the two values never overwrite
	 * each other.
	 */
	public static void putCheckinCity(String city) {
		synchronized (sync) {
			spe.putString(KEY_HOME_CHECKED_CITY, city);
			spe.commit();
		}
	}

	public static String getCheckinCity() {
		synchronized (sync) {
			return sp.getString(KEY_HOME_CHECKED_CITY, "");
		}
	}

	/**
	 * 保存酒店价格列表
	 * 
	 * @param mPriceList
	 */
	public static void putHotelPriceList(List<NewLandmark> mPriceList) {
		synchronized (sync) {
			gson = new Gson();
			// An anonymous TypeToken subclass keeps List<NewLandmark> past erasure; the getter
			// uses the same token so Gson rebuilds NewLandmark objects rather than generic maps.
			Type listType = new TypeToken<List<NewLandmark>>() {
			}.getType();
			// Example: a two-item list becomes one JSON array string holding two objects, stored
			// whole under one key; each put replaces the previous list.
			String jsonStr = gson.toJson(mPriceList, listType);
			spe.putString(KEY_HOTEL_PRICE_LIST, jsonStr);
			spe.commit();
		}

	}

	public static List<NewLandmark> getHotelPriceList() {
		synchronized (sync) {
			gson = new Gson();
			Type listType = new TypeToken<List<NewLandmark>>() {
			}.getType();
			// The default is the JSON of an empty list, so a missing key yields an empty list
			// rather than null.
			String jsonStr = gson.toJson(new ArrayList<NewLandmark>(), listType);
			String listStr = sp.getString(KEY_HOTEL_PRICE_LIST, jsonStr);
			// Builds new objects from the stored string; changing them does not alter what is
			// saved until a put runs.
			return gson.fromJson(listStr, listType);
		}

	}

	/**
	 * 保存酒店等级列表
	 * 
	 * @param mGradeList
	 */
	public static void putHotelGradeList(List<NewLandmark> mGradeList) {
		synchronized (sync) {
			gson = new Gson();
			Type listType = new TypeToken<List<NewLandmark>>() {
			}.getType();
			String jsonStr = gson.toJson(mGradeList, listType);
			spe.putString(KEY_HOTEL_GRADE_LIST, jsonStr);
			spe.commit();
		}
	}

	public static List<NewLandmark> getHotelGradeList() {
		synchronized (sync) {
			gson = new Gson();
			Type listType = new TypeToken<List<NewLandmark>>() {
			}.getType();
			// Same empty-array fallback as the price list, so callers get an empty list before the
			// first save.
			String jsonStr = gson.toJson(new ArrayList<NewLandmark>(), listType);
			String listStr = sp.getString(KEY_HOTEL_GRADE_LIST, jsonStr);
			return gson.fromJson(listStr, listType);
		}
	}

	/**
	 * 保存景点列表
	 * 
	 * @param mList
	 */
	public static void putScenicList(List<AreaPosInfo> mList) {
		synchronized (sync) {
			gson = new Gson();
			Type listType = new TypeToken<List<AreaPosInfo>>() {
			}.getType();
			String jsonStr = gson.toJson(mList, listType);
			spe.putString(KEY_SCENIC_LIST, jsonStr);
			spe.commit();
		}
	}

	public static List<AreaPosInfo> getScenicList() {
		synchronized (sync) {
			gson = new Gson();
			Type listType = new TypeToken<List<AreaPosInfo>>() {
			}.getType();
			String jsonStr = gson.toJson(new ArrayList<AreaPosInfo>(), listType);
			String listStr = sp.getString(KEY_SCENIC_LIST, jsonStr);
			return gson.fromJson(listStr, listType);
		}

	}

	/**
	 * 保存商圈列表
	 * 
	 * @param mList
	 */
	public static void putPowerAreaList(List<AreaPosInfo> mList) {
		synchronized (sync) {
			gson = new Gson();
			Type listType = new TypeToken<List<AreaPosInfo>>() {
			}.getType();
			String jsonStr = gson.toJson(mList, listType);
			spe.putString(KEY_POWER_AREA_LIST, jsonStr);
			spe.commit();
		}
	}

	public static List<AreaPosInfo> getPowerAreaList() {
		synchronized (sync) {
			gson = new Gson();
			Type listType = new TypeToken<List<AreaPosInfo>>() {
			}.getType();
			// An unsaved power-area list reads as empty, not null.
			String jsonStr = gson.toJson(new ArrayList<AreaPosInfo>(), listType);
			String listStr = sp.getString(KEY_POWER_AREA_LIST, jsonStr);
			return gson.fromJson(listStr, listType);
		}
	}
	
	/**
	 * 保存热点列表
	 * 
	 * @param mList
	 */
	public static void putHotAreaList(List<AreaPosInfo> mList) {
		synchronized (sync) {
			gson = new Gson();
			Type listType = new TypeToken<List<AreaPosInfo>>() {
			}.getType();
			String jsonStr = gson.toJson(mList, listType);
			// Kept under its own key even though the power-area list also holds AreaPosInfo, so
			// saving one never clears the other.
			spe.putString(KEY_HOT_AREA_LIST, jsonStr);
			spe.commit();
		}
	}

	public static List<AreaPosInfo> getHotAreaList() {
		synchronized (sync) {
			gson = new Gson();
			Type listType = new TypeToken<List<AreaPosInfo>>() {
			}.getType();
			String jsonStr = gson.toJson(new ArrayList<AreaPosInfo>(), listType);
			String listStr = sp.getString(KEY_HOT_AREA_LIST, jsonStr);
			return gson.fromJson(listStr, listType);
		}
	}
	
	/**
	 * 保存酒店写字楼商圈列表
	 * 
	 * @param mBusinessList
	 */
	public static void putBusinessAreaList(List<AreaPosInfo> mBusinessList) {
		synchronized (sync) {
			gson = new Gson();
			Type listType = new TypeToken<List<AreaPosInfo>>() {
			}.getType();
			String jsonStr = gson.toJson(mBusinessList, listType);
			spe.putString(KEY_BUSINESS_LIST, jsonStr);
			spe.commit();
		}
	}

	/**
	 * Pairs with putBusinessAreaList through KEY_BUSINESS_LIST and returns an empty list when
	 * nothing is stored.
	 */
	public static List<AreaPosInfo> getBusinesAreaList() {
		synchronized (sync) {
			gson = new Gson();
			Type listType = new TypeToken<List<AreaPosInfo>>() {
			}.getType();
			String jsonStr = gson.toJson(new ArrayList<AreaPosInfo>(), listType);
			String listStr = sp.getString(KEY_BUSINESS_LIST, jsonStr);
			return gson.fromJson(listStr, listType);
		}
	}
	/**
	 * 保存酒店品牌集合
	 * @param mHotelBrandMap
	 */
	public static void putHotelBrandsList(
			List<Map<String, List<NewLandmark>>> mHotelBrandMap) {
		synchronized (sync) {
			gson = new Gson();
			// The token spans all three levels, a list of maps from a string key to a NewLandmark
			// list, so nested values come back typed on read.
			String json = gson
					.toJson(
							mHotelBrandMap,
							new TypeToken<List<Map<String, List<NewLandmark>>>>() {
							}.getType());
			spe.putString(KEY_HOTEL_BRAND_LIST, json);
			spe.commit();
		}
	}

	public static List<Map<String, List<NewLandmark>>> getHotelBrandList() {
		synchronized (sync) {
			gson = new Gson();
			// Falls back to an empty string, not an empty array, so Gson returns null when no
			// brands were saved; callers must check for null.
			String listStr = sp.getString(KEY_HOTEL_BRAND_LIST, "");
			List<Map<String, List<NewLandmark>>> list = gson.fromJson(listStr,
					new TypeToken<List<Map<String, List<NewLandmark>>>>() {
					}.getType());
			return list;
		}

	}
	/**
	 * 保存城市地铁
	 * @param mSubwayList
	 */
	public static void putCitySubwayList(List<Landmark> mSubwayList){
		synchronized (sync) {
			gson = new Gson();
			String json = gson
					.toJson(
							mSubwayList,
							new TypeToken<List<Landmark>>() {
							}.getType());
			spe.putString(KEY_CITY_SUBWAY_LIST, json);
			spe.commit();
		}
	}
	public static List<Landmark> getCitySubwayList(){
		synchronized (sync) {
			gson = new Gson();
			// Same empty-string fallback: returns null until putCitySubwayList has run.
			String listStr = sp.getString(KEY_CITY_SUBWAY_LIST, "");
			List<Landmark> list = gson.fromJson(listStr,
					new TypeToken<List<Landmark>>() {
					}.getType());
			return list;
		}
	}
	/**
	 * 保存交通枢纽列表
	 * @param mTrafficList
	 */
	public static void putTrafficList(List<Landmark> mTrafficList){
		synchronized (sync) {
			gson = new Gson();
			String json = gson
					.toJson(
							mTrafficList,
							new TypeToken<List<Landmark>>() {
							}.getType());
			spe.putString(KEY_TRAFFICE_LIST, json);
			spe.commit();
		}
	}
	public static List<Landmark> getTrafficList(){
		synchronized (sync) {
			gson = new Gson();
			// Null when nothing has been stored under this key.
			String listStr = sp.getString(KEY_TRAFFICE_LIST, "");
			List<Landmark> list = gson.fromJson(listStr,
					new TypeToken<List<Landmark>>() {
					}.getType());
			return list;
		}
	}
	/**
	 * 保存酒店周边学校
	 * @param mSchoolAreaList
	 */
	public static void putShoolAreaList(List<AreaPosInfo> mSchoolAreaList){
		synchronized (sync) {
			gson = new Gson();
			String json = gson
					.toJson(
							mSchoolAreaList,
							new TypeToken<List<AreaPosInfo>>() {
							}.getType());
			spe.putString(KEY_SCHOOL_LIST, json);
			spe.commit();
		}
	}
	public static List<AreaPosInfo> getSchoolList(){
		synchronized (sync) {
			gson = new Gson();
			// Null, not an empty list, when no school list has been saved.
			String listStr = sp.getString(KEY_SCHOOL_LIST, "");
			List<AreaPosInfo> list = gson.fromJson(listStr,
					new TypeToken<List<AreaPosInfo>>() {
					}.getType());
			return list;
		}
	}
	/**
	 * 保存酒店周边医院
	 * @param mHospitalAreaList
	 */
	public static void putHospitalAreaList(List<AreaPosInfo> mHospitalAreaList){
		synchronized (sync) {
			gson = new Gson();
			String json = gson
					.toJson(
							mHospitalAreaList,
							new TypeToken<List<AreaPosInfo>>() {
							}.getType());
			spe.putString(KEY_HOSPITAL_LIST, json);
			spe.commit();
		}
	}
	public static List<AreaPosInfo> getHospitalList(){
		synchronized (sync) {
			gson = new Gson();
			// Gives the same null result for a missing hospital list.
			String listStr = sp.getString(KEY_HOSPITAL_LIST, "");
			List<AreaPosInfo> list = gson.fromJson(listStr,
					new TypeToken<List<AreaPosInfo>>() {
					}.getType());
			return list;
		}
	}
	
	/**
	 * 保存酒店设施列表
	 * @param mFacilityList
	 */
	public static void putHotelFacility(ArrayList<NewLandmark> mFacilityList) {
		synchronized (sync) {
			gson = new Gson();
			Type listType = new TypeToken<List<NewLandmark>>() {
			}.getType();
			// The ArrayList argument is written with the List<NewLandmark> token, the same one
			// getFacilityList reads with.
			String jsonStr = gson.toJson(mFacilityList, listType);
			spe.putString(KEY_HOTEL_FACILITY_LIST, jsonStr);
			spe.commit();
		}
	}

	public static List<NewLandmark> getFacilityList() {
		synchronized (sync) {
			gson = new Gson();
			Type listType = new TypeToken<List<NewLandmark>>() {
			}.getType();
			// A missing key reads as an empty list, matching the price and grade getters.
			String jsonStr = gson.toJson(new ArrayList<NewLandmark>(), listType);
			String listStr = sp.getString(KEY_HOTEL_FACILITY_LIST, jsonStr);
			return gson.fromJson(listStr, listType);
		}
	}
	
}
