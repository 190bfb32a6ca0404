/*
 * Base for server responses. The constructor normalises the raw text, decides whether it is a JSON
 * object or array, parses it once and extracts the api code; subclasses then read their own fields
 * from mJsonRootObject or mJsonRootArray. Invalid or unparsable input resets everything to empty
 * or null, so callers check isEffective before reading data.
 */
package com.quavitia.dalritec.hotel.bean.client;

import com.quavitia.dalritec.hotel.util.Tools;
import com.dalritec.libs.util.SclTools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class BaseQueryResult {

	public static final String API_CODE_10000 = "10000";
	public static final String API_CODE_10001 = "10001";
	public static final String API_CODE_10002 = "10002";
	public static final String API_CODE_10003 = "10003";
	public static final String API_CODE_20000 = "20000";
	public static final String API_CODE_10006 = "10006";
	public static final String API_CODE_10009 = "10009";

	protected static final String DEBUG_TAG = "BaseResult";

	protected String mJson;

	protected JSONObject mJsonRootObject;

	protected JSONArray mJsonRootArray;

	protected String mApiCode;

	/**
	 * Package-private, so only classes in this package, such as subclasses, construct it. The
	 * local mJson shadows the field, which is set only after isJsonString accepts the text.
	 */
	BaseQueryResult(String json) {
		String mJson = Tools.checkJsonForFirstChar(json);
		if (Tools.isJsonString(mJson)) {
			this.mJson = mJson;
			try {
				if (this.mJson.charAt(0) == '{') {
					mJsonRootObject = (JSONObject) new JSONTokener(this.mJson).nextValue();
					mJsonRootArray = null;
					// Accepts both the apiCode and apicode keys; the camel-case key wins when it
					// is non-empty.
					mApiCode = mJsonRootObject.optString("apiCode", "");
					if (SclTools.isEmpty(mApiCode)) {
						mApiCode = mJsonRootObject.optString("apicode", "");
					}
				} else {
					mJsonRootObject = null;
					mJsonRootArray = (JSONArray) new JSONTokener(this.mJson).nextValue();
					// Array responses carry no api code, so every requestIs check returns false
					// for them.
					mApiCode = "";
				}
			} catch (JSONException e) {
				// A parse failure clears all state, in the same way as the invalid-input branch
				// below.
				e.printStackTrace();
				this.mJson = "";
				mJsonRootObject = null;
				mJsonRootArray = null;
				mApiCode = "";
			}
		} else {
			this.mJson = "";
			mJsonRootObject = null;
			mJsonRootArray = null;
			mApiCode = "";
		}
	}

	/**
	 * 构造函数已经验证json，如果正确则会保存在mJson变量中
	 * 
	 * @return mJson是否已经初始化
	 */
	public boolean isEffective() {
		return !Tools.isEmpty(mJson);
	}

	/**
	 * Returns false when mApiCode is empty, so an unparsed response never counts as a 10000
	 * result.
	 */
	public boolean requestIs10000() {
		return (!Tools.isEmpty(mApiCode)) && API_CODE_10000.equals(mApiCode);
	}

	public boolean requestIs10001() {
		return (!Tools.isEmpty(mApiCode)) && API_CODE_10001.equals(mApiCode);
	}

	public boolean requestIs20000() {
		return (!Tools.isEmpty(mApiCode)) && API_CODE_20000.equals(mApiCode);
	}

	public boolean requestIs10009() {
		return (!Tools.isEmpty(mApiCode)) && API_CODE_10009.equals(mApiCode);
	}

	public String getApiCode() {
		return mApiCode;
	}
}
