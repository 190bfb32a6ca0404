/*
 * Drives a hotel tab with one button whose action depends on whether a hotel app's data directory
 * exists. checkHotelApk probes that directory and updates hasHotel, the tip background and the
 * button text together. The click listener then either launches the hotel app's query activity or
 * requests a download of its APK. hasHotel stays false until checkHotelApk is called, so before
 * that first call a click always takes the download branch.
 */
package com.quavitia.dalritec.plane.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.MainActivity;
import com.quavitia.dalritec.plane.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class TabContentHotelView extends FrameLayout {

	private Context context;
	private RelativeLayout content;
	private Button toHotel;
	
	/**
	 * Written only by checkHotelApk and read by the click listener to choose between launching and
	 * downloading.
	 */
	private boolean hasHotel;
	
	public TabContentHotelView(Context context) {
		super(context);
		init(context);
	}
	
	public TabContentHotelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public TabContentHotelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);	
	}

	/**
	 * A MainActivity host launches through its own startNextActivity; any other Context launches
	 * the intent directly.
	 */
	private void startNextActivity(Intent intent) {
    	if (context instanceof MainActivity) {
    		((MainActivity)context).startNextActivity(intent);
    	} else {
    		context.startActivity(intent);
    	}
    }
	
	private void init(Context context) {
		this.context = context;
		
		// Inflated before the findViewById calls below, which search inside it.
		View view = LayoutInflater.from(context).inflate(R.layout.plane_view_main_tab_hotel, null);
		addView(view);

		content = (RelativeLayout) findViewById(R.id.content);
		toHotel = (Button) findViewById(R.id.to_hotel);
		toHotel.setOnClickListener(toHotelClickListener);
	}
	
	/**
	 * The launch branch targets an explicit component with a matching action and
	 * FLAG_ACTIVITY_NEW_TASK. Analytics events are sent only when Tools.UMENG is set.
	 */
	private View.OnClickListener toHotelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (hasHotel) {
				ComponentName componetName = new ComponentName(
						"com.quavitia.dalritec.hotel", 
						"com.quavitia.dalritec.hotel.QueryHotelActivity");
				Intent intent = new Intent();
				intent.setComponent(componetName);
				intent.setAction("com.quavitia.dalritec.hotel.QueryHotelActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startNextActivity(intent);
				if (Tools.UMENG) {
					MobclickAgent.onEvent(context, "hotel_launch");
				}
			} else {
				String urlString = "http://mobile.travelapp.example/download-jipiao-in-app-hotel.apk";
				if (Tools.isXiaomiOS()) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
					startNextActivity(intent);
				} else {
					urlString = "kxplane://download?apk_url=" + urlString;
					Intent intent = new Intent(
							"com.dalritec.services.download.Service", 
							Uri.parse(urlString));
					context.startService(intent);
				}
				
				if (Tools.UMENG) {
					MobclickAgent.onEvent(context, "hotel_download");
				}
			}
		}
	};
	
	/**
	 * Treats the presence of the package's folder under the data directory as the app being
	 * installed. It must run after init, because it writes to content and toHotel.
	 */
	public void checkHotelApk() {
		String path = Environment.getDataDirectory().getAbsolutePath()
				+ "/data/com.quavitia.dalritec.hotel";
		File file = new File(path);
		if (file.exists()) {
			hasHotel = true;
			content.setBackgroundResource(R.drawable.plane_to_hotel_ok_tip);
			toHotel.setText(R.string.tab_hotel_ok_button);
		} else {
			hasHotel = false;
			content.setBackgroundResource(R.drawable.plane_to_hotel_no_tip);
			toHotel.setText(R.string.tab_hotel_no_button);
		}
	}
}
