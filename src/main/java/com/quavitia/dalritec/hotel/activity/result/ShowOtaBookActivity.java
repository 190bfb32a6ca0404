/*
 * Booking web page screen. It reads a mode flag, a URL, a cashback amount and a telephone number
 * from the intent. The flag only chooses the title text, and the amount shows as a banner unless
 * it is empty or "0". When a phone number is present, the right title button dials it through
 * CallTelNumber. The URL loads in a JavaScript-enabled WebView.
 */
package com.quavitia.dalritec.hotel.activity.result;

import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.quavitia.dalritec.hotel.BaseActivity;
import com.quavitia.dalritec.hotel.dialog.CallTelNumber;
import com.quavitia.dalritec.hotel.util.Tools;
import com.quavitia.dalritec.huoche.R;

/**
 * A booking site's page for a room (the detail screen's web booking), or the daodao comments page
 * (FLAG = HotelCommentActivity.FLAG_DAODAO). With the site's telephone the call button books by
 * phone instead.
 */
public class ShowOtaBookActivity extends BaseActivity {

	public static final String FLAG = "flag";

	private String mTelephone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_ota_book_activity);
		String flag = getIntent().getStringExtra(FLAG);
		String url = getIntent().getStringExtra(QueryHotelDetailsActivity.HOTEL_BOOKURL);
		String price = getIntent().getStringExtra(QueryHotelDetailsActivity.HOTEL_PRIZE);
		mTelephone = getIntent().getStringExtra(QueryHotelDetailsActivity.HOTEL_TELEPHONE);

		TextView title = (TextView) findViewById(R.id.text_title);
		// equals is called on the constant, so a missing flag gives the booking title instead of a
		// NullPointerException.
		title.setText(HotelCommentActivity.FLAG_DAODAO.equals(flag) ? "网友点评" : "网上预订");
		TextView priceText = (TextView) findViewById(R.id.book_price_text);
		// isEmpty is tested first, so price.equals is never reached with null. Only an exact "0"
		// hides the banner, while a price of "15" shows the cashback text with 15.
		if (Tools.isEmpty(price) || price.equals("0")) {
			priceText.setVisibility(View.GONE);
		} else {
			priceText.setText("返现" + price + "元");
		}
		findViewById(R.id.return_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		View call = findViewById(R.id.right_button);
		// With no number the call button is hidden, so its listener is only set when there is
		// something to dial.
		if (Tools.isEmpty(mTelephone)) {
			call.setVisibility(View.GONE);
		} else {
			call.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each tap builds a new CallTelNumber with a fresh Handler and dials the
					// number read from the field at that moment.
					new CallTelNumber(ShowOtaBookActivity.this, new Handler()).callTel(mTelephone);
				}
			});
		}
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		if (!Tools.isEmpty(url)) {
			// An empty or missing URL leaves the WebView blank.
			webView.loadUrl(url);
		}
	}

	@Override
	public void swipe(MotionEvent motionEvent, MotionEvent motionEvent2) {
	}
}
