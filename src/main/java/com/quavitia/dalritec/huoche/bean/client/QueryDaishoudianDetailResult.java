/*
 * Turns a query response into a list of Daishoudian points plus two counts. The constructor first
 * reads the root's "maxLength" value, then decodes the "data" field, which holds a JSON array
 * encoded as a string, into Daishoudian objects. Only points at distance 2 or less are kept, and
 * kept points with positive coordinates are also counted as map points. addAllFromResult lets
 * several pages of results be merged into one list.
 */
package com.quavitia.dalritec.huoche.bean.client;

import com.quavitia.dalritec.huoche.bean.Daishoudian;
import com.quavitia.dalritec.huoche.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class QueryDaishoudianDetailResult extends BaseQueryResult {

	/**
	 * Value of "maxLength", or 0 when it is missing; it is not tied to how many points were kept,
	 * and merging does not change it.
	 */
	private int mAllCount;
	private List<Daishoudian> mDaishoudians;
	/**
	 * Counts kept points whose latitude and longitude are both above 0; a point at 0,0 or with a
	 * missing coordinate is listed but not counted.
	 */
	private int mMapPointCount;
	
	public QueryDaishoudianDetailResult(String json) {
		super(json);
		
		// Must exist before resolveDaishoudians runs, because that method adds to it.
		mDaishoudians = new ArrayList<Daishoudian>();
		
		resolveAllCount();
		resolveDaishoudians();
	}

	public int getAllCount() {
		return mAllCount;
	}
	
	public int getMapPointCount() {
		return mMapPointCount;
	}
	
	public List<Daishoudian> getDaishoudians() {
		return mDaishoudians;
	}

	/**
	 * Appends r's points to this list, while both counts stay as this result parsed them; a null r
	 * is ignored.
	 */
	public void addAllFromResult(QueryDaishoudianDetailResult r) {
		if (r != null) {
			List<Daishoudian> daishoudians = r.getDaishoudians();
			mDaishoudians.addAll(daishoudians);
		}
	}
	
	private void resolveAllCount() {
		if (mJsonRootObject != null) {
			mAllCount = mJsonRootObject.optInt("maxLength", 0);
		}
	}

	private void resolveDaishoudians() {
		if (mJsonRootObject != null) {
			try {
				JSONArray arrayData;
				// The array arrives as a string, so it is parsed a second time. A missing "data"
				// gives "" and an empty list, and malformed text throws JSONException at
				// nextValue, which is caught below and leaves the list empty.
				String json = mJsonRootObject.optString("data", "");
				if (!Tools.isEmpty(json)) {
					arrayData = (JSONArray)(new JSONTokener(json).nextValue());
					if (arrayData != null) {
						for (int i = 0; i < arrayData.length(); i++) {
							JSONObject jsonObject = arrayData.optJSONObject(i);
							if (jsonObject != null) {
								Daishoudian obj = new Daishoudian();
								// A missing distance defaults to 0, so such points pass the filter
								// below.
								obj.mDistance = jsonObject.optDouble("distance", 0);
								obj.mSend = jsonObject.optInt("songqiao", 0);
								obj.mName = jsonObject.optString("name", "");
								obj.mLa = jsonObject.optDouble("la", 0);
								obj.mLo = jsonObject.optDouble("lo", 0);
								obj.mPhone = jsonObject.optString("phone", "");
								obj.mExt = jsonObject.optString("ext", "");
								obj.mAddress = jsonObject.optString("address", "");
								// only points within 2 of distance are kept
								if (obj.mDistance <= 2) {
									mDaishoudians.add(obj);
									if (obj.mLa > 0 && obj.mLo > 0) {
										mMapPointCount++;
									}
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
