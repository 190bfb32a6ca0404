/*
 * A frame holding one full-size WebView with JavaScript on; loadUrl passes straight to it.
 */
package com.quavitia.apps.view;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/** The train home's flight tab: the flight search web page. */
public class PlaneMainSearchView extends FrameLayout {
	private final WebView webView;

	public PlaneMainSearchView(Context context) {
		super(context);
		webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient makes link clicks load inside this view rather than being handed
		// to another app.
		webView.setWebViewClient(new WebViewClient());
		addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void loadUrl(String url) {
		webView.loadUrl(url);
	}
}
