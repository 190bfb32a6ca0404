/*
 * Shows one web page in a JavaScript-enabled WebView under an optional title bar, opening the url
 * passed in the intent. The base activity's loading dialog shows at each page start and hides at
 * each finish. The back key steps back through the page history before leaving.
 */
package com.quavitia.apps;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quavitia.core.view.KxTitleView;
import com.quavitia.dalritec.huoche.R;
import com.quavitia.model.KxUMActivity;

/**
 * A web page under a title bar: extras "title", "SHOW_TITLE" (default true) and the page's url
 * under "load_url" (or "h5url", the key the banners use). The loading box shows while a page loads.
 */
public class WebViewActivity extends KxUMActivity {
	public static final String TITLE = "title";
	public static final String SHOW_TITLE = "SHOW_TITLE";
	public static final String LOAD_URL = "load_url";
	public static final String H5URL = "h5url";

	protected KxTitleView titleView;
	protected WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_kx_webview);
		super.onCreate(savedInstanceState);
		titleView = (KxTitleView) findViewById(R.id.title_view);
		// A missing SHOW_TITLE counts as true; false uses GONE, so the bar takes no space.
		titleView.setVisibility(getIntent().getBooleanExtra(SHOW_TITLE, true) ? View.VISIBLE : View.GONE);
		String title = getIntent().getStringExtra(TITLE);
		titleView.setTitle(title == null ? "" : title);
		titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				showLoadDialog();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				hideLoadDialog();
			}
		});
		// LOAD_URL wins when both keys are present, and H5URL is read only when LOAD_URL is
		// absent. A null or empty url leaves the view blank.
		String url = getIntent().getStringExtra(LOAD_URL);
		if (url == null)
			url = getIntent().getStringExtra(H5URL);
		if (url != null && url.length() > 0)
			webView.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the loading dialog shows, or when there is no history, the key goes to the base
		// class instead.
		if (keyCode == KeyEvent.KEYCODE_BACK && !isLoadDialogShowed() && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
