/*
 * Shows the result of a registration by making either the success panel or the failed panel
 * visible, based on the RESULT boolean extra. The user name from the UNAME extra is passed on to
 * the login or forgot-password screen. The public methods take a View, the signature Android needs
 * for click handlers declared in a layout.
 */
package com.quavitia.dalritec.plane;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quavitia.dalritec.huoche.R;

public class UserCenterRegisterResultActivity extends RootNextAnimActivity {
	public static final String UNAME = "uname";
	public static final String RESULT = "result";
	private String uname;
	private boolean registerSuccess;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plane_user_center_register_result);
		uname = getIntent().getStringExtra(UNAME);
		// A missing RESULT extra reads as false, so the failed panel shows.
		registerSuccess = getIntent().getBooleanExtra(RESULT, false);
		((LinearLayout) this.findViewById(R.id.register_success)).setVisibility(registerSuccess ? View.VISIBLE : View.GONE);
		((LinearLayout) this.findViewById(R.id.register_failed)).setVisibility(!registerSuccess ? View.VISIBLE : View.GONE);
		((Button) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	public void finish(View v) {
		finish();
	}
	public void userLogin(View v) {
		Intent intent = new Intent(this, UserCenterLoginActivity.class);
		intent.putExtra(UNAME, uname);
		startNextActivity(intent);
		// Finishing after starting the next screen removes this result screen from the back stack.
		// The open animation is set after finish so it applies to this transition.
		finish();
		overridePendingTransition(R.anim.plane_next_activity_open_enter, R.anim.plane_next_activity_open_exit);
	}
	public void forgetPassword(View v) {
		Intent intent = new Intent(this, UserCenterForgetPasswordActivity.class);
		intent.putExtra(UNAME, uname);
		startNextActivity(intent);
		finish();
		overridePendingTransition(R.anim.plane_next_activity_open_enter, R.anim.plane_next_activity_open_exit);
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
