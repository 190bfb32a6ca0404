/*
 * Holds stateless static helpers for blank-text checks, JSON detection and dp-to-pixel conversion.
 */
package com.dalritec.libs.util;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Small text and size helpers shared by the dalritec libraries and the app.
 */
public class SclTools {

	/**
	 * True for null, for a string of only ' ' characters, and for "null" in any letter case.
	 */
	public static boolean isEmpty(String str) {
		// Only space characters are stripped, so "   " is empty but a string of tabs is not. The
		// "null" test compares the whole string, so "NULL" is empty while " null " is not.
		return str == null || "".equals(str.replaceAll(" ", "")) || "null".equals(str.toLowerCase());
	}

	/**
	 * True when the text parses as a JSON object or a JSON array.
	 */
	public static boolean isJsonString(String str) {
		if (isEmpty(str)) return false;
		try {
			new JSONObject(str);
			return true;
		} catch (JSONException e) {
		}
		try {
			new JSONArray(str);
			return true;
		} catch (JSONException e) {
		}
		return false;
	}

	/**
	 * dp to pixels, rounded to the nearest pixel.
	 */
	public static int dp2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values. For example, 11dp at density 1.5
		// gives 16.5 + 0.5 = 17 pixels.
		return (int) (dpValue * scale + 0.5f);
	}
}
