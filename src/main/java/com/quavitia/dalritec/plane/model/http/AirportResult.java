/*
 * Wraps a server reply whose "data" object fills an Airport bean.
 */
package com.quavitia.dalritec.plane.model.http;

import com.quavitia.dalritec.plane.bean.Airport;

public class AirportResult extends BaseResult {
	private Airport airport;

	public AirportResult(String json) {
		super(json);
		// getAirport always returns a bean, which stays unfilled when "data" is not an object.
		airport = new Airport();
		if (mDataObject != null) {
			airport.setJSONObjet(mDataObject);
		}
	}

	public Airport getAirport() {
		return this.airport;
	}
}
