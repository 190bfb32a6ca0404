/*
 * Shows a payment page in a WebView and moves on to the order detail screen when navigation
 * reaches a URL containing "alipayWapCallback". onCreate reads the PAY_RUL and OrderId extras,
 * styles the title bar, shows the load dialog and then calls loadUrl. The dialog closes on any
 * onPageFinished, or through its close button, which cancels the act model's pending requests and
 * finishes. The back key steps back through WebView history before it leaves the screen.
 */
package com.quavitia.huoche;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quavitia.core.KxActModel;
import com.quavitia.core.view.KxTitleView;
import com.quavitia.huoche.view.HuocheLoadView;
import com.quavitia.model.KxUMActivity;
import com.quavitia.model.huoche.HuocheOrderDetailActModel;
import com.quavitia.dalritec.huoche.R;
import com.quavitia.util.Tools;

import java.util.List;

public class HuocheSubmitOrderActivity extends KxUMActivity {

	private KxTitleView titleView;
	private String mPayUrl;
	private WebView mWebView;
	private String orderId;
	public static final String OrderId = "order_id";
	public static final String PAY_RUL = "pay_rul";
	private View.OnClickListener titleLeftClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			finish();
		}
	};

	@Override
	protected KxActModel onCreateActModel() {
		// The load dialog's close handler casts getActModel() back to this type, so the two must
		// stay in step.
		return new HuocheOrderDetailActModel(app);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_houche_submit_order);

		List<Activity> acts = Tools.getListActivity();
		if (acts != null) {
			acts.add(this);
		}
		mPayUrl = getIntent().getStringExtra(PAY_RUL);
		mWebView = (WebView) findViewById(R.id.webwiew);

		titleView = (KxTitleView) findViewById(R.id.title_view);
		titleView.setBackgroundColor(0xff2aa274);
		titleView.setBottomLineColor(0xff2aa274);
		titleView.setTitleTextColor(0xffffffff);
		titleView.setTitle("预订车票");
		titleView.setLeftButtonBackgroundResource(R.drawable.btn_huoche_back_menu);
		titleView.setLeftButtonOnClickListener(titleLeftClickListener);

		// The dialog is shown before the page loads, and onPageFinished hides it.
		showLoadDialog();

		orderId = getIntent().getStringExtra(OrderId);

		Log.i("test", "order id = " + orderId);

		loadUrl(mPayUrl);

	}

	@Override
	protected View onCreateLoadDialog() {
		HuocheLoadView loadView = new HuocheLoadView(this, "提交订单");
		loadView.setCloseClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancels both kinds of pending requests before hiding the dialog and leaving the
				// screen.
				HuocheOrderDetailActModel actModel = (HuocheOrderDetailActModel) getActModel();
				actModel.cancelHttpHuocheOperation();
				actModel.cancelHttpOrderOperation();
				hideLoadDialog();
				finish();
			}
		});
		return loadView;
	}

	private void loadUrl(String payUrl) {
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setDefaultTextEncodingName("UTF-8");

		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Loading the URL here and returning true keeps every link inside this WebView.
				// The callback check runs after the load has started.
				view.loadUrl(url);
				if (url.contains("alipayWapCallback")) {
					// goto order details
					goOrderDetails();
				}

				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Runs for every finished page, so hideLoadDialog can be called many times in one
				// session.
				hideLoadDialog();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

		});

		// The page loads only for a non-empty URL, and the client is installed first so the first
		// page's callbacks are seen.
		if (!Tools.isEmpty(payUrl)) {

			mWebView.loadUrl(payUrl);
		}

	}

	private void goOrderDetails() {
		// With no order id nothing happens, and the WebView stays on the callback page. Otherwise
		// the detail screen opens with a from-submit flag, and this screen finishes.
		if (!TextUtils.isEmpty(orderId)) {
			Intent intetn = new Intent(HuocheSubmitOrderActivity.this, HuocheOrderDetailActivity.class);
			intetn.putExtra("huoche_orderid", orderId);
			intetn.putExtra("huoche_is_from_submit", true);
			startActivity(intetn);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through WebView history first, and the key is always consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				finish();
			}

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
