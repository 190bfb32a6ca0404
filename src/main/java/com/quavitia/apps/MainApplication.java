package com.quavitia.apps;

import android.content.Context;

import android.content.Intent;
import android.content.SharedPreferences;

import com.baidu.mapapi.BMapManager;
import com.meituan.android.common.analyse.MtAnalyzer;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.time.SntpClock;
import com.quavitia.base.BaseConfig;
import com.quavitia.base.analyse.KxAnalyzerFactory;
import com.quavitia.dalritec.huoche.HuocheTheApplication;
import com.quavitia.model.ForceUpdateActModel;
import com.quavitia.model.hotel.bean.Hotel;

import roboguice.RoboGuice;

/**
 * The app's one Application object: the train application (and through it the hotel
 * TheApplication and the core's KxApplication), with what the com.quavitia screens and services
 * ask of it.
 */
public class MainApplication extends HuocheTheApplication {
	/** The push registration id (Xiaomi push) that QuavitiaPushService registers with the push server. */
	public static String REGID = "";

	private ForceUpdateActModel forceUpdateActModel;

	/** Also sets up what the RoboGuice screens (base.BaseActivity) report to: Statistics, the clock, BaseConfig and MtAnalyzer. */
	@Override
	public void onCreate() {
		super.onCreate();
		Statistics.init(this);
		SntpClock.syncTime(this);
		BaseConfig.init(this);
		MtAnalyzer.init(this, RoboGuice.getOrCreateBaseApplicationInjector(this).getInstance(KxAnalyzerFactory.class));
	}

	/** Asks the server for a newer version; a forced one opens the update screen. */
	public void checkForceUpdate() {
		if (forceUpdateActModel == null)
			forceUpdateActModel = new ForceUpdateActModel(this);
		forceUpdateActModel.checkForceUpdate();
	}

	/** The hotel service line that the hotel home's call button dials (res string hotel_default_phone). */
	public String getHotelDefaultPhone() {
		return getString(com.quavitia.dalritec.huoche.R.string.hotel_default_phone);
	}

	public BMapManager getBaiduMapManager() {
		return getBMapManager();
	}

	/** Collects a hotel, or uncollects it when it is collected; the collected list's listeners are told. */
	public void collectHotel(Hotel hotel) {
		SharedPreferences sp = getSharedPreferences("hotel_collect", MODE_PRIVATE);
		if (sp.contains(hotel.getId()))
			sp.edit().remove(hotel.getId()).commit();
		else
			sp.edit().putString(hotel.getId(), hotel.getName()).commit();
		sendBroadcast(new Intent("HotelCollectListActModel.UpdateCollectHotelListBroadcast"));
	}

	public boolean isHotelCollected(String hotelId) {
		return hotelId != null && getSharedPreferences("hotel_collect", MODE_PRIVATE).contains(hotelId);
	}

	/** The preferences file and key where a Flutter crash is noted (as FlutterCrashHandlerPlugin notes one). */
	static final String FLUTTER_NATIVE_CRASH_NAME = "flutter_native_crash";

	/** A crash is a Flutter one when a frame of the throwable or of a cause is Flutter's code. */
	public static boolean isFlutterNativeCrash(Throwable ex) {
		for (Throwable t = ex; t != null; t = t.getCause() == t ? null : t.getCause()) {
			for (StackTraceElement e : t.getStackTrace()) {
				if (e.getClassName().startsWith("io.flutter.") || e.getClassName().startsWith("com.meituan.flutter."))
					return true;
			}
		}
		return false;
	}

	/** Notes the time of a Flutter crash (written at once: the process may end next). */
	public static void recordFlutterCrash(Context context) {
		context.getSharedPreferences(FLUTTER_NATIVE_CRASH_NAME, Context.MODE_PRIVATE).edit()
				.putLong(FLUTTER_NATIVE_CRASH_NAME, System.currentTimeMillis()).commit();
	}
}
