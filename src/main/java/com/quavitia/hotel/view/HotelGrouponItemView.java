/*
 * Fills one inflated deal row from a HotelGrouponOta and passes its book tap to the caller.
 * setHotelGrouponOta must run after construction, because the row's texts stay empty until then.
 */
package com.quavitia.hotel.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.model.hotel.bean.HotelGrouponOta;

/** One group deal of the hotel detail: site, what it holds, price against the usual price, sold; its button books it. */
public class HotelGrouponItemView extends LinearLayout {

	public interface OnBookingClickListener {
		void onBookingClick(HotelGrouponOta ota, boolean isDefaultOta);
	}

	public HotelGrouponItemView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.view_hotel_groupon_item, this, true);
	}

	/**
	 * ota is read at once, so it must not be null; calling this again rewrites the texts and
	 * replaces the click listener.
	 */
	public void setHotelGrouponOta(final HotelGrouponOta ota, final OnBookingClickListener l) {
		((TextView) findViewById(R.id.groupon_title)).setText("[" + ota.getName() + "] " + ota.getTitle());
		((TextView) findViewById(R.id.groupon_price)).setText("¥" + ota.getPrice());
		((TextView) findViewById(R.id.groupon_info)).setText("原价¥" + ota.getOriginalPrice() + "  已售" + ota.getSold());
		findViewById(R.id.groupon_book).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A deal is never the default site here, so the flag is always false.
				if (l != null)
					l.onBookingClick(ota, false);
			}
		});
	}
}
