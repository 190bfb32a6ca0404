/*
 * Push service subclass that turns debug off, returns version 5 to the base class, and on each
 * start registers the stored MainApplication.REGID through RegisetToKCM whenever that id is
 * non-empty.
 */
package com.quavitia.model;

import android.content.Intent;
import android.text.TextUtils;

import com.quavitia.apps.MainApplication;
import com.quavitia.core.push.KxPushService;
import com.quavitia.push.RegisetToKCM;

public class QuavitiaPushService extends KxPushService {

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	protected boolean debug() {
		return false;
	}

	@Override
	protected byte setVersion() {
		return 5;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// The same check runs in onStartCommand; a null or empty REGID skips registration.
		if(!TextUtils.isEmpty(MainApplication.REGID))new RegisetToKCM(this, this, MainApplication.REGID).execute();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(!TextUtils.isEmpty(MainApplication.REGID))new RegisetToKCM(this, this, MainApplication.REGID).execute();
		return super.onStartCommand(intent, flags, startId);
	}

}
