/*
 * Plain receiver that logs each broadcast and, for the push status action, reads the "status" int
 * extra.
 */
package com.quavitia.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import roboguice.util.Ln;

public class PushStatusReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Ln.d("==========PushStatusReceiver");

		String action = intent.getAction();
		if("com.dianping.dpmtpush.RECEIVE_STATUS".equals(action)) {
			// Defaults to 1 when the extra is absent.
			int status = intent.getIntExtra("status", 1);

		}
	}

}
