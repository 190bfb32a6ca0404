/*
 * Parses a response and exposes its authKey field.
 */
package com.quavitia.dalritec.hotel.bean.client;

public class AuthResult extends BaseQueryResult {

	private String mAuehKey;

	public AuthResult(String json) {
		super(json);
		// A missing root object and a missing authKey both give "", never null.
		if (this.mJsonRootObject != null) {
			this.mAuehKey = this.mJsonRootObject.optString("authKey", "");
		} else {
			this.mAuehKey = "";
		}
	}

	public String getAuthKey() {
		return this.mAuehKey;
	}
}
