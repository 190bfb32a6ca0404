/*
 * Parses a checi detail response: the top-level depart, arrive, span and times, plus a "data"
 * array of rows that each may carry a price map. The constructor runs the resolvers after the base
 * class has parsed the root, and each resolver does nothing when the root is not an object. The
 * no-argument constructor and the setters let an instance be filled without JSON.
 */
package com.quavitia.dalritec.huoche.bean.client;

import com.quavitia.dalritec.huoche.bean.CheciDetail;
import com.quavitia.dalritec.huoche.util.Tools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class QueryCheciDetailResult extends BaseQueryResult {

	private String mCheci; 
	private String mDepart;
	private String mArrive;
	private String mSpantime;
	private String mDepertTime;
	private String mArriveTime;
	private ArrayList<CheciDetail> mDetails;
	public QueryCheciDetailResult() {
		super();
		mDetails = new ArrayList<CheciDetail>();
	}

	/**
	 * The checi argument survives only when the response had no object root; otherwise "traincode"
	 * replaces it, so {"depart":"A"} with checi "G1" gives getCheci() "".
	 */
	public QueryCheciDetailResult(String checi, String json) {
		super(json);
		this.mCheci = checi;
		// The list is created before resolveCheciDetails runs, so getCheciDetails never returns
		// null after this constructor, even for unparseable input.
		this.mDetails = new ArrayList<CheciDetail>();
		resolveDepart();
		resolveArrive();
		resolveSpantime();
		resolveCheciDetails();
		if (mJsonRootObject != null) {
			mCheci = mJsonRootObject.optString("traincode", "");
		}
		resolveDepertAndArriveTime();
	}

	public String getCheci() {
		return mCheci;
	}
	
	public String getDepart() {
		return mDepart;
	}

	public String getArrive() {
		return mArrive;
	}

	public String getSpantime() {
		return mSpantime;
	}
	
	public String getDepertTime() {
		return mDepertTime;
	}

	public String getArriveTime() {
		return mArriveTime;
	}

	

	public void setmCheci(String mCheci) {
		this.mCheci = mCheci;
	}

	public void setmDepart(String mDepart) {
		this.mDepart = mDepart;
	}

	public void setmArrive(String mArrive) {
		this.mArrive = mArrive;
	}

	public void setmSpantime(String mSpantime) {
		this.mSpantime = mSpantime;
	}

	public void setmDepertTime(String mDepertTime) {
		this.mDepertTime = mDepertTime;
	}

	public void setmArriveTime(String mArriveTime) {
		this.mArriveTime = mArriveTime;
	}

	public void setmDetails(ArrayList<CheciDetail> mDetails) {
		this.mDetails = mDetails;
	}

	public ArrayList<CheciDetail> getCheciDetails() {
		return mDetails;
	}

	private void resolveDepart() {
		if (mJsonRootObject != null) {
			mDepart = mJsonRootObject.optString("depart", "");
		}
	}

	private void resolveArrive() {
		if (mJsonRootObject != null) {
			mArrive = mJsonRootObject.optString("arrive", "");
		}
	}

	private void resolveSpantime() {
		if (mJsonRootObject != null) {
			mSpantime = mJsonRootObject.optString("spantime", "");
		}
	}
	
	private void resolveDepertAndArriveTime() {
		if (mJsonRootObject != null) {
			mDepertTime = mJsonRootObject.optString("departtime","");
			mArriveTime = mJsonRootObject.optString("arrivetime", "");
		}
	}

	/**
	 * "data" is read as text and tokenized again, so an actual array and a string holding array
	 * text are both accepted.
	 */
	private void resolveCheciDetails() {
		if (mJsonRootObject != null) {
			try {
				String mDataString = mJsonRootObject.optString("data", "");
				if (!Tools.isEmpty(mDataString)) {
					/* data */
					JSONTokener jsonParser = new JSONTokener(mDataString);
					JSONArray dataArray = (JSONArray) jsonParser.nextValue();
					if (dataArray != null) {
						// Rows that are not objects are skipped; the others are appended in array
						// order, so mDetails keeps the response's row order.
						for (int i = 0; i < dataArray.length(); i++) {
							JSONObject dataObject = dataArray.optJSONObject(i);
							if (dataObject != null) {
								CheciDetail mCheciDetail = new CheciDetail();
								mCheciDetail.mStaytime=dataObject.optString("stayTime", "");
								mCheciDetail.mDistance=dataObject.optString("distance", "");
								mCheciDetail.mDepart = dataObject.optString("depart", "");
								mCheciDetail.mNo = dataObject.optString("no", "");
								mCheciDetail.mDeparttime = dataObject.optString("departtime", "");
								mCheciDetail.mArrivetime = dataObject.optString("arrivetime", "");
								// The price value may be a nested object or its JSON text; each
								// key with a non-empty value goes into mPrices, so
								// {"a":"12.5","b":""} adds only a → 12.5.
								String mPriceString = dataObject.optString("price", "");
								if (!Tools.isEmpty(mPriceString)) {
									/* price */
									jsonParser = new JSONTokener(mPriceString);
									JSONObject priceObject = (JSONObject) jsonParser.nextValue();
									if (priceObject != null) {
										JSONArray namesArray = priceObject.names();
										if (namesArray != null && namesArray.length() > 0) {
											for (int j = 0; j < namesArray.length(); j++) {
												String key = namesArray.optString(j, "");
												if (!Tools.isEmpty(key)) {
													String value = priceObject.optString(key, "");
													if (!Tools.isEmpty(value)) {
														mCheciDetail.mPrices.put(key, value);
													}
												}
											}
										}
									}
								}
								mDetails.add(mCheciDetail);
							}
						}
					}
				}
			} catch (JSONException e) {
				// A JSONException stops parsing of the current and all later rows, but rows
				// already added stay in mDetails.
				e.printStackTrace();
			}
		}
	}

}
