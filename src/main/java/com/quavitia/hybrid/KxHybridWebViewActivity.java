/*
 * Hosts one KxHybridWebViewLayout as the whole screen and ties it to the activity's lifecycle. The
 * overridden setTitle and showBackArrow copy every title and arrow change into the action bar,
 * whatever triggered it. Menu, result and back events go to the layout first, and only what the
 * layout does not handle reaches the base activity. onDestroy releases the layout before the
 * activity's own teardown.
 */
package com.quavitia.hybrid;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.inject.Inject;
import com.meituan.android.common.fingerprint.FingerprintManager;
import com.quavitia.base.BaseActivity;

/**
 * A web page of the app (extras "url" and "title") in a KxHybridWebViewLayout, whose bridge calls
 * it hosts. Back goes to the page's own back callback when it set one (set_navbar_back), else back
 * in the page's history first. The action bar is the page's title bar (in
 * place of the layout's own): it shows the title (extra, page title, bridge set_title), the
 * layout's back arrow as its Up arrow, and the page's menu items (bridge set_navbar_menus /
 * set_webview_navbar_menu) as its options menu.
 */
public class KxHybridWebViewActivity extends BaseActivity {

	@Inject
	FingerprintManager fingerprintManager;

	protected KxHybridWebViewLayout layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These overrides run for every change, including those made by the layout's WebViewClient
		// and by bridge calls, so the action bar stays in step with the hidden bar.
		layout = new KxHybridWebViewLayout(this) {
			@Override
			public void setTitle(CharSequence title) {
				super.setTitle(title);
				getSupportActionBar().setTitle(title);
			}

			@Override
			protected void showBackArrow(boolean isShow) {
				super.showBackArrow(isShow);
				getSupportActionBar().setDisplayHomeAsUpEnabled(isShow);
			}
		};
		((View) layout.titleView.getParent()).setVisibility(View.GONE);
		setContentView(layout);
		// The title from the extra is set before loading, so it shows until the page finishes
		// loading and a non-empty page title replaces it.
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
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up reuses the back view's click handler: the page's back callback when one is set,
			// otherwise one step back in the web history. performClick returns true because a
			// listener is always attached.
			return layout.backView.performClick();
		}
		return layout.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The layout claims only its two picker request codes, and every other result goes to the
		// base activity.
		if (!layout.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// The order is: the page's own back callback first, then the web history, and the activity
		// closes only when both are empty.
		if (layout.backToPage()) {
			return;
		}
		if (layout.webView.canGoBack()) {
			layout.webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// The player, the processor and the web view are released before the activity finishes its
		// own teardown.
		layout.destroy();
		super.onDestroy();
	}
}
