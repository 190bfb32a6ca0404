/*
 * Parses the server's airline-code reply on top of BaseResult, keeping the version number from the
 * root "v" field and each element of the "data" array as a raw JSONObject.
 */
package com.quavitia.dalritec.plane.model.http;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 获取航空公司Code需要的查询结果.
 * 
 */
public class AirlineCodeResult extends BaseResult {
	private ArrayList<JSONObject> codeJsonList;
	private int version;

	public AirlineCodeResult(String json) {
		super(json);
		this.codeJsonList = new ArrayList<JSONObject>();
		this.version = 0;

		// The version stays 0 when the root is not an object or has no "v" field.
		if (mJsonRootObject != null) {
			version = mJsonRootObject.optInt("v");
		}
		if (mDataArrayList != null) {
			// Elements that are not objects are added as null, so the list length always equals
			// the array length.
			for (int i = 0; i < mDataArrayList.length(); i++) {
				codeJsonList.add(mDataArrayList.optJSONObject(i));
			}
		}
	}

	/**
	 * 是否有新的数据.
	 * 
	 * @return
	 */
	public boolean hasNewData() {
		// The reply counts as new data only when its api code is exactly "10000".
		return API_CODE_10000.equals(getApiCode());
	}

	/**
	 * 返回最新的 Airline Code 版本.
	 * 
	 * @return
	 */
	public int getVersion() {
		return this.version;
	}

	/**
	 * 返回航空公司Code列表.
	 * 
	 * @return
	 */
	public ArrayList<JSONObject> getCodeJsonList() {
		return this.codeJsonList;
	}
}
