/*
 * Parses response text into either a root JSONObject or a root JSONArray, choosing by the first
 * character after one leading stray character has been dropped. Empty, non-JSON or unparsable
 * input leaves mJson as "" and both roots null, and subclasses read the roots.
 */
package com.dalritec.libs.connection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class SclBaseConnectionResult {
	protected String mJson;
	protected JSONObject mJsonRootObject;
	protected JSONArray mJsonRootArray;

	public SclBaseConnectionResult(String json) {
		json = checkJsonForFirstChar(json);
		if (isJsonString(json)) {
			mJson = json;
			try {
				// After isJsonString the first character is '{' or '['. '{' parses as an object
				// and anything else as an array, and only one of the two roots is ever non-null.
				if (mJson.charAt(0) == '{') {
					mJsonRootObject = (JSONObject) new JSONTokener(mJson).nextValue();
					mJsonRootArray = null;
				} else {
					mJsonRootObject = null;
					mJsonRootArray = (JSONArray) new JSONTokener(mJson).nextValue();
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
	
	public String getStringByRootJsonObject(String name) {
		// Returns null when there is no object root. optString returns "" for a missing key.
		return mJsonRootObject != null ? mJsonRootObject.optString(name) : null;
	}
	
	private boolean isEmpty(String string) {
		return (string == null || "".equals(string.replaceAll(" ", "")) || "null".equals(string.toLowerCase()));
	}
	
	private boolean isJsonString(String string) {
		boolean b = false;
		if (!isEmpty(string)) {
			char fc = string.charAt(0);
			if (fc == '{' || fc == '[') b = true;
		}
		return b;
	}

	/**
	 * Removes at most one leading character. For example, "x{..}" becomes "{..}", while "xx{..}"
	 * still starts with 'x' and is then rejected by isJsonString. Empty input comes back as null,
	 * which isEmpty treats as empty.
	 */
	private String checkJsonForFirstChar(String jsonString) {
		// 判断字符串是否存在
		if (isEmpty(jsonString)) return null;

		// 获取JSON顶级节点第一个符号
		char firstChar = jsonString.charAt(0);

		// 判断是否以"{"开始，或者是以"["开始
		if (firstChar != '{' && firstChar != '[') {
			// 当返回的字符串的前面有一个干扰字符的时候，这里就需要把它去掉
			jsonString = jsonString.substring(1);
		}

		return jsonString;
	}
}
