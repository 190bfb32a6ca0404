/*
 * On the token broadcast, logs and stores the current push token in BaseConfig.
 */
package com.quavitia.push;

import android.content.Context;
import android.content.Intent;

import com.dianping.base.push.pushservice.Push;
import com.quavitia.base.BaseConfig;

import roboguice.receiver.RoboBroadcastReceiver;
import roboguice.util.Ln;

public class PushTokenReceiver extends RoboBroadcastReceiver{

	@Override
	public void handleReceive(Context context, Intent intent) {
		Ln.d("==========PushTokenReceiver");

		String action = intent.getAction();
		if("com.dianping.dpmtpush.RECEIVE_TOKEN".equals(action)) {
			// The token comes from the push library, not the intent; the intent's message extra is
			// only logged.
			String token = Push.getToken(context);
			String mMessage = intent.getStringExtra("message");
			Ln.d("==========PushTokenReceiver：getpush: " + token);
			Ln.d("==========PushTokenReceiver：push msg: " + mMessage);
			BaseConfig.setPushToken(token);
		}
	}

}
