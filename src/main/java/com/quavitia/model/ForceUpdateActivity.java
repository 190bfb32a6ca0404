/*
 * Shows the update prompt built from the version JSON passed in the intent: title, change log, an
 * optional button label and a download link. When force is "1" the cancel button is hidden and the
 * back key is swallowed, so the OK button is the only way forward; it opens the link and sends a
 * kill broadcast. Otherwise cancel simply closes the screen. Each prompt, confirm and cancel is
 * logged to three analytics services, under event names that differ between forced and optional
 * updates.
 */
package com.quavitia.model;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.quavitia.dalritec.huoche.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class ForceUpdateActivity extends Activity {
	public static final String ContentJSONString = "ForceUpdateActivity.ContentJSONString";
	private String url = "";
	/**
	 * "-1" stays in effect if the JSON fails to parse, which leaves the back key working.
	 */
	private String force = "-1";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_force_update);
		try {
			JSONObject obj = new JSONObject(getIntent().getStringExtra(ContentJSONString));
			if(obj != null){
				force = obj.optString("force");
				url = obj.optString("download_url");
				((TextView)findViewById(android.support.v4.R.id.title)).setText(obj.optString("new_version_title"));
				((TextView)findViewById(R.id.log)).setText(obj.optString("new_version_log"));
				((Button)findViewById(R.id.ok)).setOnClickListener(okClickListener);
				if(!TextUtils.isEmpty(obj.optString("button_text"))){
					((Button)findViewById(R.id.ok)).setText(obj.optString("button_text"));
				}
				if("1".equals(force)){
					// INVISIBLE hides the button but keeps its space, and in this branch it gets
					// no click listener.
					findViewById(R.id.cancel).setVisibility(View.INVISIBLE);
					
					MobclickAgent.onEvent(this, "home_forceupdate_popup");
					FlurryAgent.onEvent("home_forceupdate_popup");
					EasyTracker t = EasyTracker.getInstance(ForceUpdateActivity.this);
					if (t != null) {
						t.send(MapBuilder.createEvent("home",
								"home_forceupdate_popup", "",null).build());
					}
				}else{
					findViewById(R.id.cancel).setOnClickListener(onCancelClickListenr);
					MobclickAgent.onEvent(this, "home_update_popup");
					FlurryAgent.onEvent("home_update_popup");
					EasyTracker t = EasyTracker.getInstance(ForceUpdateActivity.this);
					if (t != null) {
						t.send(MapBuilder.createEvent("home",
								"home_update_popup", "",null).build());
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private View.OnClickListener okClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A tap does nothing unless download_url starts with "http"; the link is then handed
			// to whatever app handles ACTION_VIEW.
			if(url != null && url.startsWith("http")){
				Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
				startActivity(intent);
				if("1".equals(force)){
					MobclickAgent.onEvent(ForceUpdateActivity.this, "home_forceupdate_sure");
					FlurryAgent.onEvent("home_forceupdate_sure");
					EasyTracker t = EasyTracker.getInstance(ForceUpdateActivity.this);
					if (t != null) {
						t.send(MapBuilder.createEvent("home",
								"home_forceupdate_sure", "",null).build());
					}
				}else{
					MobclickAgent.onEvent(ForceUpdateActivity.this, "home_update_sure");
					FlurryAgent.onEvent("home_update_sure");
					EasyTracker t = EasyTracker.getInstance(ForceUpdateActivity.this);
					if (t != null) {
						t.send(MapBuilder.createEvent("home",
								"home_update_sure", "",null).build());
					}
				}
				finishs();
			}
		}
	};
	
	private View.OnClickListener onCancelClickListenr = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(ForceUpdateActivity.this, "home_update_cancel");
			FlurryAgent.onEvent("home_update_cancel");
			EasyTracker t = EasyTracker.getInstance(ForceUpdateActivity.this);
			if (t != null) {
				t.send(MapBuilder.createEvent("home",
						"home_update_cancel", "",null).build());
			}
			finish();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			// 强制更新的版本不允许回退
			if ("1".equals(force))
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * For a forced update it first sends the local KxApplication.KillSelf broadcast, for any
	 * receiver of that action, and then closes this screen.
	 */
	private void finishs() {
		if (force.equals("1"))
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("KxApplication.KillSelf"));
		finish();
	}

}
