/*
 * Base parser for server replies. The constructor hands the raw text to baseResolve, which checks
 * it, builds a root object or array, picks out the api code and exposes the "data" member to
 * subclasses. Subclass constructors run after super(json), so they can read these protected fields
 * straight away.
 */
package com.quavitia.dalritec.plane.model.http;

import com.quavitia.dalritec.plane.util.Tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器返回数据基类.
 * 
 */
public abstract class BaseResult {
	/**
	 * Status codes compared against getApiCode(). "10000" is the one that subclasses and sync code
	 * treat as success.
	 */
	public final static String API_CODE_10000 = "10000";
	public final static String API_CODE_10001 = "10001";

	public final static String API_CODE_20000 = "20000";
	
	public final static String API_CODE_50001 = "50001";
	public final static String API_CODE_50002 = "50002";
	
	public final static String API_CODE_60000 = "60000";
	
	public final static String API_CODE_10006 = "10006";

	protected JSONObject mJsonRootObject;
	protected JSONArray mJsonRootArray;

	protected JSONObject mDataObject;
	protected JSONArray mDataArrayList;

	protected String mApiCode;
	protected String mJson;

	/**
	 * 解析服务器返回的JSON数据.
	 */
	protected void baseResolve(String json) {
		// 先检查 Json 数据.
		String jsonString = Tools.checkJsonForFirstChar(json);
		if (Tools.isJsonString(jsonString)) {
			mJson = jsonString;
			// 再生成数据.
			try {
				// A leading '{' gives an object root. Anything else is parsed as an array root,
				// which carries no api code.
				if (mJson.charAt(0) == '{') {
					mJsonRootObject = new JSONObject(mJson);
					mJsonRootArray = null;
					// The api code key is tried as "ApiCode", then "apiCode", then "apicode". The
					// first non-empty value wins, so a reply using any one of these spellings is
					// read.
					mApiCode = mJsonRootObject.optString("ApiCode");
					if (Tools.isEmpty(mApiCode)) {
						mApiCode = mJsonRootObject.optString("apiCode");
					}
					if (Tools.isEmpty(mApiCode)) {
						mApiCode = mJsonRootObject.optString("apicode");
					}
				} else {
					mJsonRootObject = null;
					mJsonRootArray = new JSONArray(mJson);
					mApiCode = "";
				}
			} catch (JSONException e) {
				// JSON出现错误,填充内容默认为空.
				mJson = "";
				mJsonRootObject = null;
				mJsonRootArray = null;
				mApiCode = "";
			}
			
			if (mJsonRootObject != null) {
				// A "data" member is either an object or an array, so at most one of these two
				// fields ends up non-null.
				mDataObject = mJsonRootObject.optJSONObject("data");
				mDataArrayList = mJsonRootObject.optJSONArray("data");
			} else {
				mDataObject = null;
				mDataArrayList = null;
			}
		} else {
			// JSON出现错误,填充内容默认为空.
			mJson = "";
			mJsonRootObject = null;
			mJsonRootArray = null;

			mApiCode = "";
		}
	}

	public BaseResult(String json) {
		baseResolve(json);
	}

	/**
	 * 获取字符串形式的数据.
	 * 
	 * @return 如果是正确的JSON数据,则所见即所得.如果是错误的JSON数据,则会返回空字符串.
	 */
	public String getJSONString() {
		return mJson;
	}

	/**
	 * 获取查询结果的状态码.
	 * 
	 * @return 状态码
	 */
	public String getApiCode() {
		return mApiCode;
	}
}
