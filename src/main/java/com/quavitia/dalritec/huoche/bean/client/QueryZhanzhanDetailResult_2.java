/*
 * Parses the stop list for one train, given its number, into CheciDetail objects. The
 * string-encoded "data" array supplies each stop's name, its departure and arrival times, and a
 * string-encoded "price" object that is copied into a map. After parsing, the constructor derives
 * the route's start and end from the first and last stops when they are not already set.
 */
package com.quavitia.dalritec.huoche.bean.client;

import com.quavitia.dalritec.huoche.bean.CheciDetail;
import com.quavitia.dalritec.huoche.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class QueryZhanzhanDetailResult_2 extends BaseQueryResult {

	/**
	 * This list is public and is also returned by getZhanzhanDetail, so all callers share this one
	 * list.
	 */
	public List<CheciDetail> mDetails;
	private String mCheci;
	private String mDepart;
	private String mArrive;

	public QueryZhanzhanDetailResult_2(String checi, String json){
		super(json);
		mCheci = checi;
		mDetails = new ArrayList<CheciDetail>();
		resolveZhanzhanDetails();
		// This needs at least two stops. Each stop's name is held in its mDepart, so the last
		// stop's mDepart serves as the arrival; with stops A, B and C, mDepart becomes A and
		// mArrive becomes C.
		if ((Tools.isEmpty(mDepart) || Tools.isEmpty(mArrive)) && mDetails.size() > 1) {
			mDepart = mDetails.get(0).mDepart;
			mArrive = mDetails.get(mDetails.size() - 1).mDepart;
		}
	}

	public String getCheci() {
		return mCheci;
	}

	public List<CheciDetail> getZhanzhanDetail(){
		return mDetails;
	}

	private void resolveZhanzhanDetails() {
		if (mJsonRootObject != null) {
			try {
				JSONArray arrayData;
				// A missing "data" gives "" and an empty list; malformed text throws at nextValue
				// and is caught below.
				String json = mJsonRootObject.optString("data", "");
				if (!Tools.isEmpty(json)) {
					arrayData = (JSONArray)(new JSONTokener(json).nextValue());
					if (arrayData != null) {
						for (int i = 0; i < arrayData.length(); i++) {
							JSONObject jsonObject = arrayData.optJSONObject(i);
							if (jsonObject != null) {
								CheciDetail detail = new CheciDetail();
								detail.mDepart = jsonObject.optString("depart", "");
								detail.mDeparttime = jsonObject.optString("departtime", "");
								detail.mArrivetime = jsonObject.optString("arrivetime", "");

								// Reuses the outer string variable after the array has already
								// been parsed.
								json = jsonObject.optString("price", "");
								if (!Tools.isEmpty(json)) {
									JSONObject jsonPrice = (JSONObject) (new JSONTokener(json).nextValue());
									if (jsonPrice != null) {
										// Copies every price key whose value is a non-empty
										// string; a stop with no "price" keeps no prices but is
										// still added.
										JSONArray jsonKeys = jsonPrice.names();
										if (jsonKeys != null && jsonKeys.length() > 0) {
											for (int j = 0; j < jsonKeys.length(); j++) {
												String key = jsonKeys.optString(j, "");
												if (!Tools.isEmpty(key)) {
													String value = jsonPrice.optString(key, "");
													if (!Tools.isEmpty(value)) {
														detail.mPrices.put(key, value);
													}
												}
											}
										}
									}
								}

								mDetails.add(detail);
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
