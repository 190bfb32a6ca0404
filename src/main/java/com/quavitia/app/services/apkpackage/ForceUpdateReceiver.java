/*
 * Parses a force-update result carried in a broadcast and, only when it says an update is needed
 * and names this app, opens ForceUpdateTipActivity with the new version details and rebroadcasts
 * NEED_FORCE_UPDATE_BROADCAST. This app's identity comes from the APP_NAME meta-data in its own
 * manifest, not from its package name. An empty RESULT extra ends handling at once.
 */
package com.quavitia.app.services.apkpackage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.quavitia.dalritec.plane.model.http.ForceUpdateResult;
import com.quavitia.dalritec.plane.util.Tools;

/**
 * 程序强制升级广播处理类
 * 
 * 收到需要升级的新版本信息且应用名与本程序一致时启动强制升级提示界面，
 * 并发送强制升级广播
 * 
 * @see ForceUpdateTipActivity
 *
 */
public class ForceUpdateReceiver extends BroadcastReceiver {

	/**
	 * 强制升级广播标签
	 * 
	 * com.quavitia.app.services.apkpackage.ForceUpdateReceiver.NEED_FORCE_UPDATE_BROADCAST
	 */
	public static final String NEED_FORCE_UPDATE_BROADCAST = "com.quavitia.app.services.apkpackage.ForceUpdateReceiver.NEED_FORCE_UPDATE_BROADCAST";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// APPNAME says which app the result targets; RESULT is the raw text that ForceUpdateResult
		// parses.
		String appname      = intent.getStringExtra("APPNAME");
		String forceupdate  = intent.getStringExtra("RESULT");
		if (Tools.DEBUG) Log.i("ForceUpdateReceiver", "appname = " + appname);
		if (Tools.DEBUG) Log.i("ForceUpdateReceiver", "result = " + forceupdate);
		if (!Tools.isEmpty(forceupdate)) {
			ForceUpdateResult fur = new ForceUpdateResult(forceupdate);
			if (Tools.DEBUG) Log.i("ForceUpdateReceiver", fur.isNeedUpdate() ? "******** Need Update ********" : "-------- No Need Update --------");
			// Starts empty, so a failed lookup or missing meta-data bundle leaves it empty and
			// makes isSameApk false below.
			String loalAppName = "";
			try {
				ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				if (ai != null) {
					Bundle b = ai.metaData;
					if (b != null) {
						loalAppName = b.getString("APP_NAME");
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// All three must hold: with APP_NAME meta-data "A", APPNAME "A" and an update needed
			// this is true; a null appname gives false because equals(null) is false.
			boolean isSameApk = fur.isNeedUpdate() && !Tools.isEmpty(loalAppName) && loalAppName.equals(appname);
			if (isSameApk) {
				// 需要升级且升级信息属于本程序
				if (Tools.DEBUG) Log.i("ForceUpdateReceiver", "loalAppName: " + loalAppName + ", appName: " + appname);
				Intent ai = new Intent(context, ForceUpdateTipActivity.class);
				ai.putExtra("appName", appname);
				ai.putExtra("newVersionName", fur.getNewVersionName());
				ai.putExtra("newVersionTitle", fur.getNewVersionTitle());
				ai.putExtra("newVersionLog", fur.getNewVersionLog());
				ai.putExtra("downloadUrl", fur.getDownloadUrl());
				// A receiver's Context is not an Activity, and Android refuses to start an
				// activity from such a context without NEW_TASK.
				ai.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(ai);
				// Sent right after the tip screen opens; that screen sends the same broadcast
				// again when either of its buttons is pressed.
				Intent bi = new Intent(NEED_FORCE_UPDATE_BROADCAST);
				bi.putExtra("APPNAME", appname);
				context.sendBroadcast(bi);
			}
		}
	}
}
