package com.quavitia.hybrid;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.meituan.android.common.fingerprint.FingerprintManager;
import com.quavitia.base.BaseActivity;

/**
 * A web page of the app (extras "url" and "title") in a KxHybridWebViewLayout, whose bridge calls
 * it hosts. Back goes back in the page's history first.
 */
public class KxHybridWebViewActivity extends BaseActivity {

	@Inject
	FingerprintManager fingerprintManager;

	protected KxHybridWebViewLayout layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
		layout = new KxHybridWebViewLayout(this);
		setContentView(layout);
		String title = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(title)) {
			layout.setTitle(title);
		}
		String url = getIntent().getStringExtra("url");
		if (!TextUtils.isEmpty(url)) {
			layout.loadFirstUrl(url);
		}
	}

	public KxHybridWebViewLayout getHybridLayout() {
		return layout;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!layout.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		if (layout.webView.canGoBack()) {
			layout.webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		layout.destroy();
		super.onDestroy();
	}
}
