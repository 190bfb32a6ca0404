// Stand-in for the Umeng analytics SDK (MobclickAgent): events and sessions are only written to
// the log (when debug mode is on); online config is read from a local setting, the
// SharedPreferences file "umeng_online_config" (key -> string), empty when unset.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
	static final String CONFIG_PREFS = "umeng_online_config";
	private static final String TAG = "MobclickAgent";
	private static boolean debug;

	private MobclickAgent() {
	}

	public static void setDebugMode(boolean on) {
		debug = on;
	}

	private static void log(String what) {
		if (debug) {
			Log.d(TAG, what);
		}
	}

	public static void onResume(Context context) {
		log("resume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		log("pause " + context.getClass().getName());
	}

	public static void onError(Context context) {
		// Only logs here. The real MobclickAgent starts catching uncaught exceptions and reports
		// them as errors.
		log("error reporting on for " + context.getClass().getName());
	}

	public static void onEvent(Context context, String eventId) {
		log("event " + eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		log("event " + eventId + " " + label);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> params) {
		log("event " + eventId + " " + params);
	}

	public static void onEventBegin(Context context, String eventId) {
		log("event begin " + eventId);
	}

	public static void onEventEnd(Context context, String eventId) {
		log("event end " + eventId);
	}

	/** There is no config server: the values are the ones the local setting holds. */
	public static void updateOnlineConfig(Context context) {
		log("online config " + context.getSharedPreferences(CONFIG_PREFS, Context.MODE_PRIVATE).getAll().keySet());
	}

	public static String getConfigParams(Context context, String key) {
		return context.getSharedPreferences(CONFIG_PREFS, Context.MODE_PRIVATE).getString(key, "");
	}
}
