// Stand-in for the Flurry analytics SDK (old API): there is no analytics server; sessions and
// events are only written to the log.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
		Log.d(TAG, "session start " + context.getClass().getName());
	}

	public static void onEndSession(Context context) {
		Log.d(TAG, "session end " + context.getClass().getName());
	}

	public static void onEvent(String eventId) {
		Log.d(TAG, "event " + eventId);
	}
}
