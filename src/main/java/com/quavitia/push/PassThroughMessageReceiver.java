/*
 * Roboguice receiver that logs every broadcast it gets and, only for the pass-through message
 * action, reads the "message" string extra.
 */
package com.quavitia.push;

import android.content.Context;
import android.content.Intent;

import roboguice.receiver.RoboBroadcastReceiver;
import roboguice.util.Ln;

public class PassThroughMessageReceiver extends RoboBroadcastReceiver {

	@Override
	public void handleReceive(Context context, Intent intent) {

		String action = intent.getAction();
		Ln.d( "===========: PassThroughMessageReceiver");
		if ("com.dianping.dpmtpush.RECEIVE_PASS_THROUGH_MESSAGE".equals(action)) {
			String message = intent.getStringExtra("message");

		}
	}

}
