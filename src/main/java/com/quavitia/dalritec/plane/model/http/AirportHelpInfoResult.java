/*
 * Wraps a server reply and takes the root "airport" field as the airport or city code sent with
 * the request.
 */
package com.quavitia.dalritec.plane.model.http;

public class AirportHelpInfoResult extends BaseResult {
	private String airportCode;

	public AirportHelpInfoResult(String json) {
		super(json);
		// Left null when the reply root is not a JSON object.
		if (mJsonRootObject != null) {
			airportCode = mJsonRootObject.optString("airport");
		}
	}

	/**
	 * 获取请求入口的时候传入的机场/城市的Code.
	 * 
	 * @return
	 */
	public String getAirportCode() {
		return airportCode;
	}
}
