/*
 * Refreshes the MobclickAgent online configuration, then starts WelcomeActivity and finishes
 * itself. As a result, this activity only relays the launch and is not left on the back stack.
 */
package com.quavitia.dalritec.plane.v2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quavitia.dalritec.plane.WelcomeActivity;
import com.umeng.analytics.MobclickAgent;

public class PageMainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MobclickAgent.updateOnlineConfig(this);

		startActivity(new Intent(this, WelcomeActivity.class));
		PageMainActivity.this.finish();
	}
}
