/*
 * Web view screen for hotel booking that can also show a call slider when the starting intent
 * carries a phone number and price under the CallNumber and CallPrice keys. It also supplies a
 * HotelLoadView as the loading view, and that view's close button hides it.
 */
package com.quavitia.hotel;

import android.os.Bundle;
import android.view.View;

import com.quavitia.apps.WebViewActivity;
import com.quavitia.hotel.view.HotelCallSlider;
import com.quavitia.hotel.view.HotelLoadView;
import com.quavitia.dalritec.huoche.R;
import com.umeng.analytics.MobclickAgent;

public class HotelBookingActivity extends WebViewActivity {
	
	public static final String CallNumber = "HotelBookingActivity.CallNumber";
	public static final String CallPrice = "HotelBookingActivity.CallPrice";

	private HotelCallSlider callSlider;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String num = getIntent().getStringExtra(CallNumber);
		// A missing price defaults to 0.
		int price = getIntent().getIntExtra(CallPrice, 0);
		callSlider = (HotelCallSlider) findViewById(R.id.call_view);
		// The slider appears only if the layout has call_view and the number is non-empty;
		// otherwise it is left as the layout sets it.
		if(callSlider != null && num != null && num.length() > 0) {
			callSlider.setVisibility(View.VISIBLE);
			callSlider.setCallNumber(num);
			callSlider.setCallPrice(price);
			callSlider.setCallButtonClickRunnable(new Runnable() {
				
				@Override
				public void run() {
					// Tapping call records a Umeng event.
					MobclickAgent.onEvent(HotelBookingActivity.this,"OTA-CALL");
				}
			});
		}
	}
	
	@Override
	protected View onCreateLoadDialog() {
		HotelLoadView view = new HotelLoadView(this, "正在加载中");
		view.setCloseClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideLoadDialog();
			}
		});
		return view;
	}
	
}
