/*
 * Forwards every received broadcast to the shared NotificationModel's notifyNotification, which
 * reads the package name from the intent data; a NameNotFoundException is only printed.
 */
package com.quavitia.app.services.apkpackage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class ApkPackageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			NotificationModel.getInstance(context).notifyNotification(intent);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

}
