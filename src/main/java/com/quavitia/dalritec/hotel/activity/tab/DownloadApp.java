/*
 * Starts companion apps by explicit component and passes APK download requests to a download
 * service inside this app. downlloadApp puts the URL in the "apk_url" extra of an action intent
 * and limits it to the caller's own package, so only a service in this app can receive it. The
 * start methods build a ComponentName from a package constant and an activity class constant. They
 * also set that class name as the action, add FLAG_ACTIVITY_NEW_TASK and launch from the
 * Application context. No state is kept; the constants pair each package with one or more activity
 * class names.
 */
package com.quavitia.dalritec.hotel.activity.tab;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.quavitia.dalritec.hotel.TheApplication;

public class DownloadApp {

	/**
	 * APK addresses meant to be passed as urlApk to downlloadApp.
	 */
	public static final String BAODIAN_DOWNLOAD_URL = "http://mobile.travelapp.example/download-kxtravel.apk";
	public static final String HUOCHE_DOWNLOAD_URL = "http://mobile.travelapp.example/download-in-kxhuoche.apk";
	public static final String PLANE_DOWNLOAD_URL = "http://mobile.travelapp.example/download-in-kxplane.apk";
	public static final String YIQIWAN_DOWNLOAD_URL = "http://mobile.travelapp.example/download-yiqiwan.apk";

	public static final String PACKAGENAME_HUOCHE = "com.quavitia.dalritec.huoche";
	public static final String CLASSNAME_HUOCHE = "com.quavitia.dalritec.huoche.HuocheMainActivity";

	public static final String PACKAGENAME_BAODIAN = "com.quavitia.dalritec.travel";
	public static final String CLASSNAME_BAODIAN = "com.quavitia.dalritec.travel.MainActivity";
	public static final String CLASSNAME_BAODIAN_NEW = "com.quavitia.dalritec.travel.TravelMainActivity";
	
	public static final String PACKAGENAME_PLANE = "com.quavitia.dalritec.plane";
	/**
	 * One package can have several entry activity names; the caller chooses which to pass to
	 * startAppWithPackage.
	 */
	public static final String CLASSNAME_PLANE_V1 = "com.quavitia.dalritec.plane.TabMainActivity";
	public static final String CLASSNAME_PLANE_V2 = "com.quavitia.dalritec.plane.PageMainActivity";
	public static final String CLASSNAME_PLANE_V3 = "com.quavitia.dalritec.plane.v2.PageMainActivity";
	public static final String PACKAGENAME_YIQIWAN = "com.quavitia.dalritec.yiqiwan";
	public static final String CLASSNAME_YIQIWAN_V1 = "com.quavitia.dalritec.yiqiwan.WelcomeActivity";
	public static final String CLASSNAME_YIQIWAN_V2 = "com.quavitia.dalritec.yiqiwan.MainActivity";


	public static void downlloadApp(Activity activity, String urlApk) {
		Intent i = new Intent("com.dalritec.hotel.services.download.Service");
		// Since Android 5 an implicit service intent makes startService throw; naming the package
		// keeps it deliverable and inside this app.
		i.setPackage(activity.getPackageName());
		i.putExtra("apk_url", urlApk);
		activity.startService(i);
	}

	public static void startAppWithPackage(final TheApplication mApplication,
			final String packageName, final String clazzName) {
		
		// Locks on the shared application instance so callers on different threads start
		// activities one at a time.
		synchronized (mApplication) {
			ComponentName componetName = new ComponentName(packageName,
					clazzName);
			Intent intent = new Intent();
			intent.setComponent(componetName);
			intent.setAction(clazzName);
			// Starting an activity from a non-activity Context requires a new task; without this
			// flag startActivity throws.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// If the target package or class is not installed, startActivity throws
			// ActivityNotFoundException, which is not caught here and reaches the caller.
			mApplication.startActivity(intent);
		}

	}

	public static void startYiqiwanApp(final TheApplication mApplication) {
		ComponentName componetName = new ComponentName(DownloadApp.PACKAGENAME_YIQIWAN,
				DownloadApp.CLASSNAME_YIQIWAN_V2);
		Intent intent = new Intent();
		intent.setComponent(componetName);
		intent.setAction(DownloadApp.CLASSNAME_YIQIWAN_V2);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mApplication.startActivity(intent);
	}
	
	
	/**
	 * Same launch as startYiqiwanApp, but it targets the V1 class instead of V2.
	 */
	public static void startYiqiwanAppv2(final TheApplication mApplication) {
		ComponentName componetName = new ComponentName(DownloadApp.PACKAGENAME_YIQIWAN,
				DownloadApp.CLASSNAME_YIQIWAN_V1) ;
		Intent intent = new Intent();
		intent.setComponent(componetName);
		intent.setAction(DownloadApp.CLASSNAME_YIQIWAN_V1);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mApplication.startActivity(intent);
	}
	
}
