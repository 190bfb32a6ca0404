/*
 * Reuses WebViewActivity, recolouring its inherited title bar with train theme resources after
 * super.onCreate. It also supplies a HuocheLoadView as the load dialog.
 */
package com.quavitia.huoche;

import android.os.Bundle;
import android.view.View;

import com.quavitia.apps.WebViewActivity;
import com.quavitia.huoche.view.HuocheLoadView;
import com.quavitia.dalritec.huoche.R;

public class HuocheWebViewActivity extends WebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleView.setLeftButtonBackgroundResource(R.drawable.train_ic_back_arrow);
		titleView.setBackgroundColor(getResources().getColor(R.color.train_action_bar_background));
		titleView.setBottomLineColor(getResources().getColor(R.color.train_divider));
		titleView.setTitleTextColor(getResources().getColor(R.color.train_text_1));

	}

	@Override
	protected View onCreateLoadDialog() {
		HuocheLoadView loadView = new HuocheLoadView(this, "webview页面");
		loadView.setCloseClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing only hides the dialog, and the page stays open.
				hideLoadDialog();
			}
		});
		return loadView;
	}
}
