/*
 * Hands each received intent to NotificationModel.checkApkRun, which reads its PACKAGENAME extra.
 */
package com.quavitia.app.services.apkpackage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CheckApkRunReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationModel.getInstance(context).checkApkRun(intent);
	}

}
