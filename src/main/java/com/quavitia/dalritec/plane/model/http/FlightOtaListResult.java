/*
 * Turns each object element of the data array into an Ota filled through setJSONObject and keeps
 * them in array order. Elements that are not objects are skipped. The list is empty, not null,
 * when there is no data array.
 */
package com.quavitia.dalritec.plane.model.http;

import com.quavitia.dalritec.plane.bean.Ota;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 航班OTA信息
 */
public class FlightOtaListResult extends BaseResult {

	private ArrayList<Ota> mOtaList=new ArrayList<>();

	public FlightOtaListResult(String result) {
		super(result);
		resolveFlightList();
	}

	public ArrayList<Ota> getOtaList() {
		return mOtaList;
	}

	private void resolveFlightList() {
		if (mDataArrayList != null) {
			for (int i = 0; i < mDataArrayList.length(); i++) {
				JSONObject obj = mDataArrayList.optJSONObject(i);
				if (obj != null) {
					Ota ota = new Ota();
					ota.setJSONObject(obj);
					mOtaList.add(ota);
				}
			}
		}
	}

}
