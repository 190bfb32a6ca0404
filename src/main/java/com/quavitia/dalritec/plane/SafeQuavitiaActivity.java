/*
 * Shows a banner and a back button, sizing the banner so it fills the screen width at the image's
 * own aspect ratio.
 */
package com.quavitia.dalritec.plane;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quavitia.dalritec.huoche.R;

public class SafeQuavitiaActivity extends RootNextAnimActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plane_safe_kx_activity);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Bitmap icon = BitmapFactory.decodeResource(getResources(),
				R.drawable.plane_baozhang_banner);
		// Scale the banner height to the screen width, keeping its aspect ratio
		int h = (int) (((float) dm.widthPixels) / icon.getWidth() * icon
				.getHeight());
		// For a 1080-pixel-wide screen and a 540 by 200 banner, h is 1080 / 540 * 200 = 400; the
		// float product is truncated toward zero.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, h);
		((ImageView) findViewById(R.id.icon)).setLayoutParams(lp);
		((Button) findViewById(R.id.back))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	/**
	 * No queries are started here, so the callbacks are empty.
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
