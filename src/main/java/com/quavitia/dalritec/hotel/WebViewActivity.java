/*
 * Web page screen. It reads the title, URL and from-welcome flag from the starting intent and
 * loads the URL in a JavaScript-enabled WebView. Both the title bar's return button and the back
 * key go through leave(), which opens the menu screen first when the flag was set.
 */
package com.quavitia.dalritec.hotel;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;

/**
 * Shows a web page (a message's detail, the cover's page) under its title. Opened from the
 * welcome screen (FLAG_FROM true), leaving it goes on to the main screen.
 */
public class WebViewActivity extends BaseActivity {

	public static final String TITLE = "title";
	public static final String LOAD_URL = "load_url";
	public static final String FLAG_FROM = "flag_from";

	private boolean mFromWelcome;
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_webview_activity);
		// The flag defaults to false, so a caller that omits FLAG_FROM just returns to the screen
		// it came from.
		mFromWelcome = getIntent().getBooleanExtra(FLAG_FROM, false);
		TextView title = (TextView) findViewById(R.id.text_title);
		title.setText(getIntent().getStringExtra(TITLE));
		findViewById(R.id.return_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				leave();
			}
		});
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link taps inside this WebView instead of handing them to a
		// browser.
		mWebView.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra(LOAD_URL);
		// Without a URL the page stays blank, but the screen still opens.
		if (url != null) {
			mWebView.loadUrl(url);
		}
	}

	private void leave() {
		if (mFromWelcome) {
			startActivity(new Intent(this, SlidingMenuActivity.class));
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first walks the WebView's own history, and the screen is left only from its
			// first page.
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				leave();
			}
			// Returning true consumes the key, so the default back handling does not finish the
			// screen a second time.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void swipe(MotionEvent motionEvent, MotionEvent motionEvent2) {
	}
}
