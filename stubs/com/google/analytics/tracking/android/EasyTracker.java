// Stand-in for Google Analytics for Android v3: the app's tracker. There is no analytics server:
// each hit (the fields set on the tracker, then the hit's own) is only written to the log.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class EasyTracker {
	private static final String TAG = "EasyTracker";
	private static EasyTracker instance;
	private final Map<String, String> fields = new HashMap<String, String>();

	private EasyTracker() {
	}

	/**
	 * The context is ignored here. The real EasyTracker reads its tracking id and settings from
	 * the app's analytics.xml through it.
	 */
	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public void activityStart(Activity activity) {
		Log.d(TAG, "start " + activity.getClass().getName());
	}

	public void activityStop(Activity activity) {
		Log.d(TAG, "stop " + activity.getClass().getName());
	}

	public synchronized void set(String key, String value) {
		if (value == null) {
			fields.remove(key);
		} else {
			fields.put(key, value);
		}
	}

	public synchronized void send(Map<String, String> hit) {
		Map<String, String> all = new HashMap<String, String>(fields);
		if (hit != null) {
			all.putAll(hit);
		}
		Log.d(TAG, "hit " + all);
	}
}
