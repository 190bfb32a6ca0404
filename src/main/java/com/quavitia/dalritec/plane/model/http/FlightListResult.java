/*
 * Parses a flight search response into a query id, a list of airline codes and a list of Flight
 * objects. It can merge later results into itself and serialise the merged state back to one JSON
 * string. The constructor resolves the code list first and then the flights, and each Flight
 * receives the root queryid.
 */
package com.quavitia.dalritec.plane.model.http;

import com.quavitia.dalritec.plane.bean.Flight;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 飞机航班信息
 */
public class FlightListResult extends BaseResult {

	private String mQueryId="";
	private ArrayList<String> mCoList=new ArrayList<>();
	private ArrayList<Flight> mFlightList=new ArrayList<>();

	public FlightListResult(String result) {
		super(result);
		resolveCoList();
		resolveFlightList();
	}

	public String getQueryId() {
		return mQueryId;
	}

	public ArrayList<String> getCoList() {
		return mCoList;
	}

	public ArrayList<Flight> getFlightList() {
		return mFlightList;
	}

	/**
	 * A code is appended only if it is absent, so first-seen order is kept. For flights, contains
	 * and indexOf rely on Flight.equals. A flight already held is updated in place through
	 * copyFrom and keeps its list position; a new one is appended. The query id of the other
	 * result is not taken over.
	 */
	public void addAllFromResult(FlightListResult result) {
		if (result != null) {
			Iterator<?> it = result.getCoList().iterator();
			while (it.hasNext()) {
				String co = (String) it.next();
				if (!mCoList.contains(co)) {
					mCoList.add(co);
				}
			}
			it = result.getFlightList().iterator();
			while (it.hasNext()) {
				Flight flight = (Flight) it.next();
				if (mFlightList.contains(flight)) {
					int i = mFlightList.indexOf(flight);
					mFlightList.get(i).copyFrom(flight);
				} else {
					mFlightList.add(flight);
				}
			}
		}
	}

	/**
	 * Writes apiCode, queryid, coList and data, with each flight serialised through getJSONObject.
	 * A JSONException is printed, and the JSON built up to that point is still returned.
	 */
	public String getLastJSONString() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("apiCode", mApiCode);
			obj.put("queryid", mQueryId);

			Iterator<?> it;
			JSONArray cos = new JSONArray();
			it = mCoList.iterator();
			while (it.hasNext()) {
				String s = (String) it.next();
				cos.put(s);
			}
			obj.put("coList", cos);

			JSONArray array = new JSONArray();
			it = mFlightList.iterator();
			while (it.hasNext()) {
				Flight f = (Flight) it.next();
				array.put(f.getJSONObject());
			}
			obj.put("data", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	private void resolveFlightList() {
		if (mJsonRootObject != null) {
			// The query id is read even when the data array is null, so it is kept for an empty
			// result.
			mQueryId = mJsonRootObject.optString("queryid");
			if(mDataArrayList!=null){
				for (int i = 0; i < mDataArrayList.length(); i++) {
					JSONObject obj = mDataArrayList.optJSONObject(i);
					if (obj != null) {
						Flight f = new Flight();
						f.setJSONObject(obj, mQueryId);
						mFlightList.add(f);
					}
				}
			}
		}
	}

	private void resolveCoList() {
		if (mJsonRootObject != null) {
			JSONArray array = mJsonRootObject.optJSONArray("coList");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					mCoList.add(array.optString(i));
				}
			}
		}
	}
}
