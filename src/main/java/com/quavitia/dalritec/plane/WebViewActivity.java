/*
 * Opens the address from "load_url" in a web view with scripts on, under the header text from
 * "title". Links are followed inside the view. The back key steps through the page history before
 * it closes the screen.
 */
package com.quavitia.dalritec.plane;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;

/** Shows a web page: extras "title" (the header) and "load_url" (the address). */
public class WebViewActivity extends RootNextAnimActivity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plane_webview_activity);
		// A missing title shows an empty header.
		String title = getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.headertitle)).setText(title == null ? "" : title);
		((Button) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// With a WebViewClient set, clicked links load in this view instead of going to a separate
		// browser.
		webView.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra("load_url");
		// With no address the view stays empty.
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the previous page while there is one; only on the first page does it fall
		// through and close the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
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
