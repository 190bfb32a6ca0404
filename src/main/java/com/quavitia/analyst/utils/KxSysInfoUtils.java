/*
 * Builds the query string the app attaches to its web page addresses. It takes app name and
 * channel from manifest meta-data, the version name, a device id kept in preferences, os and os
 * version, and the push tag given to setKxPush. Each pair is URL-encoded and joined with '&'. The
 * device id is created once per install and then reused, so one install always sends the same
 * value.
 */
package com.quavitia.analyst.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * What the app tells its web pages and servers about itself: the common query parameters
 * (getUrlWrapper) and the addresses of the train web pages.
 */
public class KxSysInfoUtils {
	private static final String TRAIN_FRONT = "http://i.meituan.com/trip/train/";
	private static final String TRAIN_ORDERS = "http://i.meituan.com/trip/train/orders/";

	/** The push message the app was opened from (its "kxpush" tag), passed on to the pages. */
	private static String kxPush;

	private KxSysInfoUtils() {
	}

	/**
	 * Static state read by every later getUrlWrapper call; null or empty leaves kxpush out.
	 */
	public static void setKxPush(String push) {
		kxPush = push;
	}

	public static boolean checkPermission(Context context, String permission) {
		// A null context counts as not granted.
		return context != null && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	/** The train web home; the caller appends getUrlWrapper. */
	public static String getTrainFrontPath(Context context) {
		// Ends in '?' so the parameters can follow directly.
		return TRAIN_FRONT + "?";
	}

	public static String getTrainOrdersPath(Context context) {
		return TRAIN_ORDERS + "?" + getUrlWrapper(context);
	}

	/**
	 * The common parameters: app name, version, channel, device id (the core's DEVICE.ID), os and
	 * os version, and kxpush when the app was opened from a push message.
	 */
	public static String getUrlWrapper(Context context) {
		String appname = "";
		String channel = "";
		String version = "";
		// If the package lookup fails, the three values stay empty but are still sent, e.g.
		// appname=&version=&channel=.
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle meta = ai.metaData;
			if (meta != null) {
				appname = meta.getString("APP_NAME", "");
				channel = meta.getString("UMENG_CHANNEL", "");
			}
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		StringBuilder sb = new StringBuilder();
		add(sb, "appname", appname);
		add(sb, "version", version);
		add(sb, "channel", channel);
		add(sb, "deviceid", deviceId(context));
		add(sb, "os", "android");
		add(sb, "osversion", Build.VERSION.RELEASE);
		if (kxPush != null && kxPush.length() > 0)
			add(sb, "kxpush", kxPush);
		return sb.toString();
	}

	private static void add(StringBuilder sb, String key, String value) {
		// The '&' goes in only after the first pair, e.g. appname=a then &version=1.2.
		if (sb.length() > 0)
			sb.append('&');
		try {
			// Null is sent as an empty value. UTF-8 is a standard charset, so the catch does not
			// run in practice.
			sb.append(key).append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
		}
	}

	/** The id the core's models send as deviceid (kept under DEVICE.ID in the package's preferences). */
	private static String deviceId(Context context) {
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		String did = sp.getString("DEVICE.ID", "");
		// The first call creates a random UUID and commits it synchronously, so later calls, even
		// in a later process, read the same id.
		if (did == null || did.length() == 0) {
			did = UUID.randomUUID().toString();
			sp.edit().putString("DEVICE.ID", did).commit();
		}
		return did;
	}
}
