/*
 * Shows the guide layout and closes when its start button is tapped.
 */
package com.quavitia.dalritec.plane;

import android.os.Bundle;
import android.view.View;

import com.quavitia.dalritec.huoche.R;

/** The first-run guide, shown over the home screen once; its button closes it. */
public class UserGuideActivity extends RootNextAnimActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plane_activity_user_guide);
		findViewById(R.id.guide_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Nothing here queries the server, so these hooks are empty.
	 */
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
