/*
 * Reads msg and name from the response data after the base class parses it, leaving both empty
 * when data is absent.
 */
package com.quavitia.dalritec.plane.model.http;

public class CheckPassengerNameResult extends BaseResult {
	private String msg = "";
	private String name = "";

	public CheckPassengerNameResult(String json) {
		super(json);
		resolve();
	}

	public String getMessage() {
		return msg;
	}

	public String getName() {
		return name;
	}

	private void resolve() {
		if (mDataObject != null) {
			msg = mDataObject.optString("msg");
			name = mDataObject.optString("name");
		}
	}
}
