/*
 * Splash screen that waits one second on a Timer, then opens MainActivity. The first time, it also
 * opens UserGuideActivity on top, tracked by the "show" flag in the ShowUserGuide preferences. If
 * Tools.getAlipayUserInfosFromIntent returns true for the launch intent, it first broadcasts the
 * RootActivity finish-all action. finishAtFinishAllReceiver is left empty here. The Back key is
 * swallowed during the wait.
 */
package com.quavitia.dalritec.plane;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends RootActivity {
	@Override
	protected void finishAtFinishAllReceiver() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean res = Tools.getAlipayUserInfosFromIntent(getIntent());
		if (res) {
			Intent intent = new Intent("com.quavitia.dalritec.plane.RootActivity_FINISH_ALL");
			sendBroadcast(intent);
		}
		MobclickAgent.updateOnlineConfig(this);
		setContentView(R.layout.plane_activity_welcome);
		gotoMainActivity();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Returning true consumes Back, so the splash cannot be dismissed before the timer
			// fires.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	private void gotoMainActivity() {
		// The TimerTask runs on the Timer's background thread, not the UI thread. It only starts
		// activities and finishes this one.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
				SharedPreferences sp = getSharedPreferences("ShowUserGuide", Context.MODE_PRIVATE);
				// On first launch show the user guide on top of the main activity
				if (sp.getBoolean("show", true)) {
					// commit writes the flag synchronously before navigating, so the guide appears
					// only on the first launch.
					sp.edit().putBoolean("show", false).commit();
					intent = new Intent(WelcomeActivity.this, UserGuideActivity.class);
					// MainActivity is started first, so the guide sits above it and leaving the
					// guide lands on the main screen.
					startNextActivity(new Intent(WelcomeActivity.this, MainActivity.class));
				}
				startNextActivity(intent);
				finish();
			}
		}, 1000);
	}
	@Override
	protected void onQueryStart(String queryAction) {
	}
	@Override
	protected void onQueryError(String queryAction) {
	}
	@Override
	protected void onQueryEnd(String queryAction, String result) {
	}
}
