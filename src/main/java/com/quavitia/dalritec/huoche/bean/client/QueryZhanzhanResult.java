/*
 * Parses a station-to-station search response in one of two modes, chosen by the root's
 * "returntype". When it is empty, the code reads a total, train-type and seat-type lists, and a
 * list of Checi trains, each with a route and a price map decoded from nested string-encoded JSON.
 * When it is non-empty, the code instead builds ZhongZhuan transfer entries from "data" and marks
 * the result as a transfer. The lists of one mode stay null in the other, and addAllFromResult
 * merges pages of direct results.
 */
package com.quavitia.dalritec.huoche.bean.client;

import android.util.Log;

import com.quavitia.dalritec.huoche.bean.Checi;
import com.quavitia.dalritec.huoche.bean.ZhongZhuan;
import com.quavitia.dalritec.huoche.util.Tools;
import com.dalritec.libs.util.SclTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class QueryZhanzhanResult extends BaseQueryResult {
	
	protected static final String DEBUG_TAG = "QueryZhanzhanResult";

	protected int mAllCount;
	protected List<String> mChetypes;
	protected List<String> mSeatypes;
	protected List<Checi> mChecis;
	
	/**
	 * Set to "0" for direct results and "1" for transfer results; zhongZhuanIsAvailable tests it.
	 */
	protected String zhongzhuan;
	protected List<ZhongZhuan> mZhongZhuans;
	/**
	 * Holds the raw "data" string and is set only by resolveZhongZhuan; the constructor's
	 * parameter of the same name shadows it.
	 */
	public String json;

	public QueryZhanzhanResult(String json) {
		super(json);
		// optString gives "" for a missing key, so a response without "returntype" is parsed as
		// direct trains.
		if (SclTools.isEmpty(mJsonRootObject.optString("returntype"))) {
			zhongzhuan = "0";
			// These lists exist only in direct mode; in transfer mode their getters return null.
			mChetypes = new ArrayList<String>();
			mSeatypes = new ArrayList<String>();
			mChecis = new ArrayList<Checi>();
			resolveAllCount();
			resolveChetypes();
			resolveSeatypes();
			resolveChecis();
		} else {
			zhongzhuan = "1";
			resolveZhongZhuan();
		}
	}

	public int getAllCount() {
		return mAllCount;
	}

	public List<String> getChetypes() {
		return mChetypes;
	}

	public List<String> getSeatypes() {
		return mSeatypes;
	}

	public List<Checi> getChecis() {
		return mChecis;
	}
	
	/**
	 * Appends r's trains to this list and leaves mAllCount unchanged. Both results must be in
	 * direct mode, because only then are the lists created; a null r is ignored.
	 */
	public void addAllFromResult(QueryZhanzhanResult r) {
		if (r != null) {
			if (Tools.DEBUG) {
				Log.i(DEBUG_TAG, "AddChecisFromResult " + r.getChecis().size());
			}
			mChecis.addAll(r.getChecis());
		}
	}
	
	protected void resolveAllCount() {
		if (mJsonRootObject != null) {
			mAllCount = mJsonRootObject.optInt("maxLength", 0);
		}
	}
	
	protected void resolveChetypes() {
		if (mJsonRootObject != null) {
			try {
				JSONArray arrayTrainType;
				// The train types arrive as a JSON array encoded in a string, and a missing key
				// gives no types. A JSONException stops the loop but keeps the types read so far.
				String json = mJsonRootObject.optString("trainType", "");
				if (!Tools.isEmpty(json)) {
					arrayTrainType = (JSONArray)(new JSONTokener(json).nextValue());
					if (arrayTrainType != null) {
						for (int i = 0; i < arrayTrainType.length(); i++) {
							mChetypes.add(arrayTrainType.getString(i));
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	protected void resolveSeatypes() {
		if (mJsonRootObject != null) {
			try {
				JSONArray arraySeat;
				// Uses the same string-encoded array layout as "trainType".
				String json = mJsonRootObject.optString("seat", "");
				if (!Tools.isEmpty(json)) {
					arraySeat = (JSONArray)(new JSONTokener(json).nextValue());
					if (arraySeat != null) {
						for (int i =0; i < arraySeat.length(); i++) {
							mSeatypes.add(arraySeat.getString(i));
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	protected void resolveChecis() {
		if (mJsonRootObject != null) {
			try {
				JSONArray arrayData;
				JSONObject jsonRoute;
				JSONObject jsonPrice;
				String json = mJsonRootObject.optString("data", "");
				if (!Tools.isEmpty(json)) {
					arrayData = (JSONArray)(new JSONTokener(json).nextValue());
					if (arrayData != null) {
						for (int i = 0; i < arrayData.length(); i++) {
							JSONObject jsonObject = arrayData.optJSONObject(i);
							if (jsonObject != null) {
								Checi checi = new Checi();
								checi.mFromstop = jsonObject.optString("fromstop", "");
								checi.mTostop = jsonObject.optString("tostop", "");
								checi.mNumber = jsonObject.optString("number", "");
								
								if (Tools.DEBUG) {
									Log.i(DEBUG_TAG, "ResolveChecis : " + checi.mNumber);
								}
								
								// The route is a nested object encoded as a string; without it,
								// the Checi is still added with its route left at its defaults.
								json = jsonObject.optString("route", "");
								if (!Tools.isEmpty(json)) {
									jsonRoute = (JSONObject)(new JSONTokener(json).nextValue());
									if (jsonRoute != null) {
										checi.mRoute.mDepart = jsonRoute.optString("depart", "");
										checi.mRoute.mDeparttime = jsonRoute.optString("departtime", "");
										checi.mRoute.mArrive = jsonRoute.optString("arrive", "");
										checi.mRoute.mArrivetime = jsonRoute.optString("arrivetime", "");
										checi.mRoute.mTime = jsonRoute.optString("time", "");
										// A missing "spanminute" gives 0.
										checi.mRoute.mSpanminute = jsonRoute.optInt("spanminute");
										
										json = jsonRoute.optString("price", "");
										if (!Tools.isEmpty(json)) {
											jsonPrice = (JSONObject)(new JSONTokener(json).nextValue());
											if (jsonPrice != null) {
												// Copies each price key that has a non-empty string
												// value; for example, {"a":"10","b":""} stores only
												// "a".
												JSONArray jsonKeys = jsonPrice.names();
												if (jsonKeys != null && jsonKeys.length() > 0) {
													for (int j = 0; j < jsonKeys.length(); j++) {
														String key = jsonKeys.optString(j, "");
														if (Tools.DEBUG) {
															Log.i(DEBUG_TAG, "Price Key : " + key);
														}
														if (!Tools.isEmpty(key)) {
															String value = jsonPrice.optString(key, "");
															if (!Tools.isEmpty(value)) {
																checi.mRoute.mPrices.put(key, value);
															}
														}
													}
												}
											}
										}
									}
								}
								
								mChecis.add(checi);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	protected void resolveZhongZhuan() {
		// Created here rather than in the constructor; in direct mode it stays null.
		mZhongZhuans = new ArrayList<>();
		try {
			json = mJsonRootObject.optString("data");
			// The data is an array encoded as a string. Each element is written back to text and
			// passed to the ZhongZhuan constructor.
			JSONArray arrayData = (JSONArray) (new JSONTokener(json).nextValue());
			if (arrayData != null) {
				for (int i = 0; i < arrayData.length(); i++) {
					mZhongZhuans.add(new ZhongZhuan(arrayData.optJSONObject(i).toString()));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public boolean zhongZhuanIsAvailable() {
		// Returns true for transfer results and false for direct ones.
		return !"0".equals(zhongzhuan);
	}
	
	public List<ZhongZhuan> getZhongZhuan() {
		return mZhongZhuans;
	}

}
