/*
 * Reads msg from mDataObject. getMsg returns null when there is no data object, and an empty
 * string when msg is missing.
 */
package com.quavitia.dalritec.plane.model.http;

/**
 * 用户中心请求结果
 */
public class UserCenterResult extends BaseResult {

	private String msg;

	public UserCenterResult(String result) {
		super(result);
		if (mDataObject != null) {
			msg = mDataObject.optString("msg");
		}
	}

	public String getMsg() {
		return msg;
	}
}
