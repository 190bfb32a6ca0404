package com.quavitia.alipay.android.sdk;

import android.util.Log;

/** Small helpers of the Alipay secure-pay client. */
public class BaseHelper {

	private BaseHelper() {
	}

	public static void log(String tag, String info) {
		Log.d(tag, info);
	}
}
