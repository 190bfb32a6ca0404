/*
 * Fills one Ota from mDataObject. When that is null, the getter returns an Ota that was created
 * but never filled, never null.
 */
package com.quavitia.dalritec.plane.model.http;

import com.quavitia.dalritec.plane.bean.Ota;

/**
 * 航班单个OTA信息
 */
public class FlightOtaDetailResult extends BaseResult {

	private Ota mOta = new Ota();

	public FlightOtaDetailResult(String result) {
		super(result);
		resolveFlightList();
	}

	public Ota getOta() {
		return mOta;
	}

	private void resolveFlightList() {
		if (mDataObject != null) {
			mOta.setJSONObject(mDataObject);
		}
	}

}
