/*
 * Parses a response body into a root JSONObject or JSONArray, chosen by its first character, and
 * keeps the text in mJson. Input that is blank, the word null, still not starting with a brace or
 * bracket after one character is dropped, or not parseable leaves mJson empty and both roots null.
 */
package com.quavitia.dalritec.hotel.connection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class SclBaseConnectionResult {

	protected String mJson;
	protected JSONObject mJsonRootObject;
	protected JSONArray mJsonRootArray;

	public SclBaseConnectionResult(String json) {
		String checked = checkJsonForFirstChar(json);
		if (isJsonString(checked)) {
			mJson = checked;
			try {
				if (mJson.charAt(0) == '{') {
					mJsonRootObject = (JSONObject) new JSONTokener(mJson)
							.nextValue();
					mJsonRootArray = null;
				} else {
					mJsonRootObject = null;
					mJsonRootArray = (JSONArray) new JSONTokener(mJson)
							.nextValue();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mJson = "";
				mJsonRootObject = null;
				mJsonRootArray = null;
			}
		} else {
			mJson = "";
			mJsonRootObject = null;
			mJsonRootArray = null;
		}
	}

	public String getStringByRootJsonObject(String key) {
		// Returns null when the root is an array or absent. optString returns an empty string for
		// a missing key.
		return mJsonRootObject != null ? mJsonRootObject.optString(key) : null;
	}

	private boolean isEmpty(String str) {
		// Only spaces are removed before the check, so a lone tab is not empty. "NULL" in any case
		// counts as empty.
		return str == null || "".equals(str.replaceAll(" ", ""))
				|| "null".equals(str.toLowerCase());
	}

	private boolean isJsonString(String json) {
		boolean result = false;
		if (!isEmpty(json)) {
			char firstChar = json.charAt(0);
			switch (firstChar) {
			case '{':
			case '[':
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * 检查Json串的开始,首字符取得不准的时候,支持做前面的字段去掉
	 * 
	 * @param json
	 * @return String 检查过的json串
	 */
	private String checkJsonForFirstChar(String json) {
		String result = null;
		if (!isEmpty(json)) {
			result = json;
			char firstChar = result.charAt(0);
			// At most one leading character is dropped. "x{...}" becomes "{...}", but "  {...}"
			// becomes " {...}", which then fails the first-character test and ends empty.
			if (firstChar != '{' && firstChar != '[') {
				result = result.substring(1);
			}
		}
		return result;
	}
}
