/*
 * Shows the payment page for an order and reacts when that page calls back. onCreate reads the
 * order and the page address, sets up the web view and adds a script object named "quavitia" whose
 * callback hands over to callbackResult. That method starts the getOrderStatus query and shows a
 * wait dialog. onQueryEnd stores any returned status in the local database, then opens the pay
 * result screen and closes. The dialog field also marks that a status query is pending.
 */
package com.quavitia.dalritec.plane;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.bean.Order;
import com.quavitia.dalritec.plane.model.SyncDatabaseHelper;
import com.quavitia.dalritec.plane.model.http.OrderStatusResult;
import com.quavitia.dalritec.plane.util.Tools;
import com.quavitia.dalritec.plane.view.LoadDialog;

/**
 * Pays an order on the payment site's web page (extras "order" and "order_infos", the page
 * address). The page reports its result through the "callback" JavaScript function; the order's
 * status is then asked from the server and the pay result page opens. With the extra
 * INVISIBLE_WEBVIEW a subclass shows its own screen and uses this one's web view parts.
 */
public class CommitOrderWapPayActivity extends RootActivity {
	protected WebView wv;
	protected Order order;
	protected String orderInfos;
	private LoadDialog orderStatusLoadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both extras are read before the INVISIBLE_WEBVIEW return, so a subclass that skips this
		// layout still has them; wv stays null then.
		order = getIntent().getParcelableExtra("order");
		orderInfos = getIntent().getStringExtra("order_infos");
		if (getIntent().getBooleanExtra("INVISIBLE_WEBVIEW", false)) {
			return;
		}
		setContentView(R.layout.plane_commit_order_wap_pay);
		((TextView) findViewById(R.id.headertitle)).setText("网银支付");
		((Button) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		wv = (WebView) findViewById(R.id.WebViewWapPay);
		WebSettings webSettings = wv.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		wv.setWebViewClient(new SclWebViewClient());
		wv.setWebChromeClient(new SclWebChromeClient());
		// The page calls callback through the "quavitia" object on a thread other than the UI
		// thread. Posting to handler runs callbackResult from that handler's queue instead.
		wv.addJavascriptInterface(new Object() {
			@android.webkit.JavascriptInterface
			public void callback(final String result, final String alipayResult) {
				handler.post(new Runnable() {
					public void run() {
						callbackResult(result, alipayResult);
					}
				});
			}
		}, "quavitia");
		// Without an address the view stays blank and no callback can arrive.
		if (!Tools.isEmpty(orderInfos)) {
			wv.loadUrl(orderInfos);
		}
	}

	/** The payment page has finished: ask the server for the order's status. */
	protected void callbackResult(String result, String alipayResult) {
		// The two arguments from the page are not used; the outcome comes from the server query.
		if (order == null) {
			finish();
			return;
		}
		startQuery("getOrderStatus", "orderid=?", new String[] { order.getOrderid() });
		// A second callback while the dialog is up starts another query but adds no second dialog.
		if (orderStatusLoadDialog == null) {
			orderStatusLoadDialog = new LoadDialog(this, "正在更新订单信息，请稍候", null);
			orderStatusLoadDialog.show();
		}
	}

	protected class SclWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
	}

	protected class SclWebChromeClient extends WebChromeClient {
	}

	@Override
	protected void onQueryStart(String queryAction) {
	}

	@Override
	protected void onQueryError(String queryAction) {
		// On failure only the dialog goes away; the screen stays open and the page can call back
		// again.
		if ("getOrderStatus".equals(queryAction) && orderStatusLoadDialog != null) {
			orderStatusLoadDialog.cancel();
			orderStatusLoadDialog = null;
		}
	}

	@Override
	protected void onQueryEnd(String queryAction, String result) {
		// Only a query started by callbackResult has a dialog, so a result that comes after the
		// dialog was cleared is ignored.
		if ("getOrderStatus".equals(queryAction) && orderStatusLoadDialog != null) {
			orderStatusLoadDialog.cancel();
			orderStatusLoadDialog = null;
			OrderStatusResult osr = new OrderStatusResult(result);
			boolean isPaySuccess = osr.isPaySuccess();
			// The local copy changes only when the server returns a status; syncflag "m" is set
			// together with the new status before the row is saved.
			if (!Tools.isEmpty(osr.getStatus())) {
				order.setOrderstatus(osr.getStatus());
				SyncDatabaseHelper sdbh = new SyncDatabaseHelper(this);
				sdbh.open();
				order.setSyncflag("m");
				sdbh.updateJSONBean(order);
				sdbh.close();
			}
			Intent intent = new Intent(this, OrderPayResultActivity.class);
			intent.putExtra("order_params", order);
			intent.putExtra("pay_result_params", isPaySuccess);
			// The result screen gets the order, updated or not, and the success flag worked out
			// before the status check.
			startNextActivity(intent);
			setResult(RESULT_OK);
			finish();
		}
	}
}
