/*
 * Parses a hotel search response, which the base class has already read into mJsonRootObject, into
 * a map zoom level, two key/value dictionaries, a list of Hotel records and a total count. The
 * constructor runs each resolver once, one after another. Every resolver does nothing when the
 * root object is null, which leaves the zoom and count at zero and the lists empty. The getters
 * return the internal lists themselves. addAllFromWithLocationResult appends another result's
 * hotels onto this one's list.
 */
package com.quavitia.dalritec.hotel.bean.client;

import com.quavitia.dalritec.hotel.bean.Hotel;
import com.quavitia.dalritec.hotel.bean.KeyValue;
import com.quavitia.dalritec.hotel.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class QueryHotelWithLocatinResult extends BaseQueryResult {
	private int mZoom;
	
	private int mAllCount;
	
	private ArrayList<Hotel> mHotels = new ArrayList<Hotel>();
	
	private List<KeyValue> mGradedicts = new ArrayList<KeyValue>();
	
	private List<KeyValue> mHoteltypedicts = new ArrayList<KeyValue>();

    public QueryHotelWithLocatinResult(String result) {
        super(result);
        resolveZoom();
        resolveGradedicts();
        resolveHoteltypedicts();
        resolveHotelData();
        resolveAllCount();
    }
    
    public int getZoom() {
    	return mZoom;
    }
    
    public List<KeyValue> getGradedicts() {
    	return mGradedicts;
    }
    
    public List<KeyValue> getHoteltypedicts() {
    	return mHoteltypedicts;
    }

    public int getAllCount() {
    	return mAllCount;
    }
    
    public ArrayList<Hotel> getHotelList() {
    	return mHotels;
    }
    
    /**
     * Merges only the other result's hotels, in their order, after the existing ones; zoom, count
     * and dictionaries keep the values parsed here. A null argument is ignored.
     */
    public void addAllFromWithLocationResult(QueryHotelWithLocatinResult wlr) {
    	if (wlr != null) {
    		mHotels.addAll(wlr.getHotelList());
    	}
    }
    
    private void resolveAllCount() {
    	if (mJsonRootObject != null) {
    		// A missing or non-numeric maxLength leaves the count at 0.
    		mAllCount = mJsonRootObject.optInt("maxLength", 0);
    	}
    }
    
	private void resolveHotelData() {
    	if (mJsonRootObject != null) {
    		try {
    			// optString gives the text form whether data holds an array or a JSON string, so
    			// the tokenizer re-parses either one into a JSONArray.
    			String dataSourseStr = mJsonRootObject.optString("data", "");
    			if (!Tools.isEmpty(dataSourseStr)) {
    				JSONArray newsJsonArray = (JSONArray) new JSONTokener(dataSourseStr)
    						.nextValue();
    				if (newsJsonArray != null) {
    					for (int i = 0; i < newsJsonArray.length(); i++) {
    						JSONObject newsJsonObject = newsJsonArray.optJSONObject(i);
    						// Array entries that are not objects are skipped, so the hotel list
    						// can be shorter than the array.
    						if (newsJsonObject != null) {
    							Hotel hotel = new Hotel();
    							hotel.mId = newsJsonObject.optString("id", "");
    							hotel.mExt = newsJsonObject.optString("ext", "");
    							hotel.mName = newsJsonObject.optString("name", "");
    							hotel.mLa = newsJsonObject.optDouble("la", 0.0d);
    							hotel.mLo = newsJsonObject.optDouble("lo", 0.0d);
    							hotel.mPrice = newsJsonObject.optString("price", "");
    							hotel.mTelephone = newsJsonObject.optString("telephone", "");
    							hotel.mCallinfo = newsJsonObject.optString("callinfo", "");
    							hotel.mPraise = newsJsonObject.optString("praise", "");
    							// Fields read without an explicit default fall back to the
    							// library's defaults: an empty string for text, NaN for distance
    							// and grade, and 0 for fcrate.
    							hotel.mPraiserate = newsJsonObject.optString("praiserate");
    							hotel.mDistance = newsJsonObject.optDouble("distance");
    							hotel.setmStar(newsJsonObject.optDouble("grade"));
    							hotel.mAround = newsJsonObject.optString("around", "");
    							hotel.mHotelBrand = newsJsonObject.optString("hotelbrand", "");
    							hotel.mServings = newsJsonObject.optString("servings", "");
    							hotel.daodaoScore = newsJsonObject.optString("daodaoscore");
    							hotel.fcrate = newsJsonObject.optInt("fcrate");
    							hotel.setImage(newsJsonObject.optString("imagepath", ""));
    							hotel.mCommentAmount = newsJsonObject.optString("commentamount");
    							hotel.mHoteladdress = newsJsonObject.optString("address");
    							mHotels.add(hotel);
    						}
    					}
    				}
    			}
    		} catch (JSONException e) { e.printStackTrace(); }
    	}
    }

	private void resolveHoteltypedicts() {
    	if (mJsonRootObject != null) {
    		try {
    			// Cleared first so the list holds only this response's hoteltypedict entries; a
    			// missing or empty dictionary leaves it empty.
    			mHoteltypedicts.clear();
    			String dataSourseStr = mJsonRootObject.optString("hoteltypedict", "");
    			if (!Tools.isEmpty(dataSourseStr)) {
    				JSONObject dataObject = (JSONObject) new JSONTokener(dataSourseStr)
    						.nextValue();
    				if (dataObject != null) {
    					// Each key becomes one KeyValue whose value is the entry as text, in the
    					// order names() returns; for example {"k1":"v1","k2":5} gives (k1, "v1")
    					// and (k2, "5").
    					JSONArray names = dataObject.names();
    					if (names != null && names.length() > 0) {
    						for (int i=0; i<names.length(); i++) {
    							String key = names.getString(i);
    							String value = dataObject.optString(key, "");
    							KeyValue kv = new KeyValue();
    							kv.key = key;
    							kv.value = value;
    							mHoteltypedicts.add(kv);
    						}
    					}
    				}
    			}
    		} catch (JSONException e) { e.printStackTrace(); }
    	}
    }
    
	private void resolveGradedicts() {
    	if (mJsonRootObject != null) {
    		try {
    			// Same parsing as resolveHoteltypedicts, applied to the gradedict field.
    			mGradedicts.clear();
    			String dataSourseStr = mJsonRootObject.optString("gradedict", "");
    			if (!Tools.isEmpty(dataSourseStr)) {
    				JSONObject dataObject = (JSONObject) new JSONTokener(dataSourseStr)
    						.nextValue();
    				if (dataObject != null) {
    					JSONArray names = dataObject.names();
    					if (names != null && names.length() > 0) {
    						for (int i=0; i<names.length(); i++) {
    							String key = names.getString(i);
    							String value = dataObject.optString(key, "");
    							KeyValue kv = new KeyValue();
    							kv.key = key;
    							kv.value = value;
    							mGradedicts.add(kv);
    						}
    					}
    				}
    			}
    		} catch (JSONException e) { e.printStackTrace(); }
    	}
    }

    private void resolveZoom() {
    	if (mJsonRootObject != null) {
    		// With no default given, optInt leaves 0 when zoom is missing.
    		mZoom = mJsonRootObject.optInt("zoom");
    	}
    }
}
