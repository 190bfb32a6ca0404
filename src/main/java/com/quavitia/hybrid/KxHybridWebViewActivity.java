package com.quavitia.hybrid;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.google.inject.Inject;
import com.meituan.android.common.fingerprint.FingerprintManager;
import com.quavitia.base.BaseActivity;

/**
 * A web page of the app (extras "url" and "title") in a KxHybridWebViewLayout, whose bridge calls
 * it hosts. Back goes back in the page's history first. The action bar shows only while the page
 * has menu items (bridge set_navbar_menus / set_webview_navbar_menu): its options menu.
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
	public boolean onCreateOptionsMenu(Menu menu) {
		layout.onCreateOptionsMenu(menu);
		if (getSupportActionBar() != null) {
			if (menu.size() > 0) {
				getSupportActionBar().show();
			} else {
				getSupportActionBar().hide();
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return layout.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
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
