/*
 * Parses a hotel search response: the total count and map zoom, two key/value dictionaries for
 * grade and hotel type, and the list of hotels. The constructor runs four resolvers after the base
 * class has set mJsonRootObject; each reads its own root key and none uses another's output.
 * addAllFromResult appends another result's hotels so one object can hold several pages, while
 * count, zoom and dictionaries keep this object's own values.
 */
package com.quavitia.dalritec.hotel.bean.client;

import com.quavitia.dalritec.hotel.bean.Hotel;
import com.quavitia.dalritec.hotel.bean.KeyValue;
import com.quavitia.dalritec.hotel.util.Tools;
import com.dalritec.libs.util.SclTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class QueryHotelResult extends BaseQueryResult {
	/**
	 * Taken from "maxLength"; 0 when the key is missing.
	 */
	private int mAllCount;
	private String mZoom;
	private List<Hotel> mHotels = new ArrayList<Hotel>();
	private List<KeyValue> mGradedicts = new ArrayList<KeyValue>();
	private List<KeyValue> mHoteltypedicts = new ArrayList<KeyValue>();

	public QueryHotelResult(String jsonString) {
		super(jsonString);
		resolveAllCount();
		resolveGradedicts();
		resolveHoteltypedicts();
		resolveHotels(); //最后解析酒店项
	}
	
	public void addAllFromResult(QueryHotelResult queryHotelResult) {
		if (queryHotelResult != null) {
			mHotels.addAll(queryHotelResult.getHotels());
		}
	}
	
	public int getAllCount() {
		return mAllCount;
	}
	
	/**
	 * The zoom is kept as text and converted on each call: an empty value per SclTools.isEmpty
	 * gives 0, and "15" gives 15.
	 */
	public int getZoom() {
		if (!SclTools.isEmpty(mZoom)) return Integer.parseInt(mZoom);
		return 0;
	}
	
	public List<KeyValue> getGradedicts() {
		return mGradedicts;
	}
	
	public List<KeyValue> getHoteltypedicts() {
		return mHoteltypedicts;
	}
	
	public List<Hotel> getHotels() {
		return mHotels;
	}
	
	private void resolveAllCount() {
		if (mJsonRootObject != null) {
			mAllCount = mJsonRootObject.optInt("maxLength", 0);
			mZoom = mJsonRootObject.optString("zoom", "");
		}
	}
	
	/**
	 * Each property of the "gradedict" object becomes one KeyValue with its value read as a
	 * string, so {"a":"x","b":"y"} gives two entries, in the order names() yields.
	 */
	private void resolveGradedicts() {
		if (mJsonRootObject != null) {
			try {
				mGradedicts.clear();
				String str = mJsonRootObject.optString("gradedict", "");
				if (!Tools.isEmpty(str)) {
					JSONObject obj = (JSONObject) new JSONTokener(str).nextValue();
					if (obj != null) {
						JSONArray names = obj.names();
						// names() returns null for an object with no properties, so this check
						// keeps the loop from running on null.
						if (names != null && names.length() > 0) {
							for (int i = 0; i < names.length(); i++) {
								String key = names.getString(i);
								String value = obj.optString(key, "");
								KeyValue kv = new KeyValue();
								kv.key = key;
								kv.value = value;
								mGradedicts.add(kv);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Same steps as the grade dictionary, applied to "hoteltypedict".
	 */
	private void resolveHoteltypedicts() {
		if (mJsonRootObject != null) {
			try {
				mHoteltypedicts.clear();
				String str = mJsonRootObject.optString("hoteltypedict", "");
				if (!Tools.isEmpty(str)) {
					JSONObject obj = (JSONObject) new JSONTokener(str).nextValue();
					if (obj != null) {
						JSONArray names = obj.names();
						if (names != null && names.length() > 0) {
							for (int i = 0; i < names.length(); i++) {
								String key = names.getString(i);
								String value = obj.optString(key, "");
								KeyValue kv = new KeyValue();
								kv.key = key;
								kv.value = value;
								mHoteltypedicts.add(kv);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void resolveHotels() {
		if (mJsonRootObject != null) {
			try {
				String str = mJsonRootObject.optString("data", "");
				if (!Tools.isEmpty(str)) {
					JSONArray array = (JSONArray) new JSONTokener(str).nextValue();
					if (array != null) {
						for (int i = 0; i < array.length(); i++) {
							// Non-object elements are skipped, so the hotel list can be shorter
							// than the array.
							JSONObject obj = array.optJSONObject(i);
							if (obj != null) {
								Hotel hotel = new Hotel();
								
								hotel.mId = obj.optString("id", "");
								hotel.mName = obj.optString("name", "");
								hotel.mLa = obj.optDouble("la", 0);
								hotel.mLo = obj.optDouble("lo", 0);
								hotel.mPrice = obj.optString("price", "");
								hotel.mTelephone = obj.optString("telephone", "");
								hotel.mExt = obj.optString("ext", "");
								// Grade goes through setmStar, while distance below comes from
								// optDouble without a default and is NaN when missing; la and lo
								// fall back to 0.
								hotel.setmStar(obj.optDouble("grade"));
								hotel.mPraise = obj.optString("praise", "");
								hotel.mPraiserate = obj.optString("praiserate", "");
								hotel.mServings = obj.optString("servings", "");
								hotel.mAround = obj.optString("around", "");
								hotel.mHotelBrand = obj.optString("hotelbrand", "");
								//距离
								hotel.mDistance = obj.optDouble("distance");
								//酒店地址
								hotel.mHoteladdress = obj.optString("hoteladdress", "");
								
								hotel.daodaoScore = obj.optString("daodaoscore");
								
								// optInt gives 0 for a missing or non-numeric fcrate.
								hotel.fcrate = obj.optInt("fcrate");
								
								hotel.setImage(obj.optString("imagepath", ""));
								
								mHotels.add(hotel);
							}
						}
					}
				}
			} catch (JSONException e) {
				// A malformed data text leaves the hotel list empty, while the count and
				// dictionaries parsed earlier keep their values.
				e.printStackTrace();
			}
		}
	}
}
