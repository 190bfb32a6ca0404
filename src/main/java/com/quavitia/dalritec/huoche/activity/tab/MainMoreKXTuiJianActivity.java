/*
 * Shows a fixed promotional page in a WebView, titled from the "title" intent extra, with a
 * loading text until the page finishes. When the WebChromeClient reports progress 100, it sends
 * message 1 to the handler built in onCreate, which hides the loading text. Analytics calls in
 * onResume and onPause run only when Tools.UMENG is set.
 */
package com.quavitia.dalritec.huoche.activity.tab;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.HomeSubmitLogActivity;
import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.huoche.util.Tools;
import com.umeng.analytics.MobclickAgent;

public class MainMoreKXTuiJianActivity  extends	 HomeSubmitLogActivity {

	public final static String TITLE = "title";
	/**
	 * Both init and loadurl load this address, so onCreate requests it twice.
	 */
	public final static String URL = "http://m.promo-site.example/spread.html";

	private WebView mWebView;
	private Handler handler;

	private TextView mTvShow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huoche_more_activity_web);

		init();
		loadurl(mWebView, URL);

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Messages are ignored when the current thread is flagged as interrupted.
				if (Thread.currentThread().isInterrupted()) {
					return;
				}
				switch (msg.what) {
				case 1:

					mTvShow.setVisibility(View.GONE);

					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Tools.UMENG) {

			MobclickAgent.onResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (Tools.UMENG) {

			MobclickAgent.onPause(this);
		}
	}

	/**
	 * 初始化画面各个组件
	 */
	public void init() {
		mWebView = (WebView) findViewById(R.id.webview);
		// JavaScript is enabled for the loaded page.
		mWebView.getSettings().setJavaScriptEnabled(true);

		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		TextView mTextView = (TextView) findViewById(R.id.TextViewTitle);
		mTextView.setText(getIntent().getStringExtra(TITLE));

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				if (progress == 100) {
					// Only the final progress value of 100 triggers hiding the loading text.
					handler.sendEmptyMessage(1);
				}
				super.onProgressChanged(view, progress);
			}
		});
		mTvShow = (TextView) findViewById(R.id.textView_show);
		mTvShow.setText("数据载入中，请稍候！");

		mWebView.loadUrl(URL);

	}

	/**
	 * 加载链接
	 * 
	 * @param view
	 * @param url
	 */
	public void loadurl(final WebView view, final String url) {
		// runOnUiThread runs the load at once when already on the UI thread, as it is when called
		// from onCreate.
		runOnUiThread(new Runnable() {
			public void run() {
				view.loadUrl(url);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
}
