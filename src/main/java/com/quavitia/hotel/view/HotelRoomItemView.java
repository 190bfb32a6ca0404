/*
 * Binds a HotelRoom into an inflated row. The header shows the room and its default site's price
 * and book button, and tapping the header shows or hides a list with a row for every site. Both
 * kinds of book button go to one listener, flagged true for the default site and false for the
 * listed sites.
 */
package com.quavitia.hotel.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.model.hotel.bean.HotelOta;
import com.quavitia.model.hotel.bean.HotelRoom;

/**
 * One room type of the hotel detail: its name, bed and breakfast and the default (cheapest)
 * site's price and book button; a tap on the room shows or hides the other sites that sell it,
 * each with its own book button.
 */
public class HotelRoomItemView extends LinearLayout {

	public interface OnBookingClickListener {
		void onBookingClick(HotelOta hotelOta, boolean isDefaultOta);
	}

	private final LinearLayout otasView;

	public HotelRoomItemView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.view_hotel_room_item, this, true);
		otasView = (LinearLayout) findViewById(R.id.room_otas);
		otasView.setVisibility(GONE);
		findViewById(R.id.room_header).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				otasView.setVisibility(otasView.getVisibility() == VISIBLE ? GONE : VISIBLE);
			}
		});
	}

	public void setHotelRoom(HotelRoom room, final OnBookingClickListener l) {
		((TextView) findViewById(R.id.room_name)).setText(room.getName());
		((TextView) findViewById(R.id.room_info)).setText(room.getBed() + "  " + room.getBreakfast());
		final HotelOta def = room.getDefaultOta();
		TextView price = (TextView) findViewById(R.id.room_price);
		Button book = (Button) findViewById(R.id.room_book);
		price.setText(def != null ? "¥" + def.getPriceNowDay() : "");
		// With no default site, the price is blank and the main book button is hidden.
		book.setVisibility(def != null ? VISIBLE : GONE);
		if (def != null) {
			book.setText(bookText(def));
			book.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (l != null)
						l.onBookingClick(def, true);
				}
			});
		}
		// The list is cleared first, so binding another room does not keep the old room's sites.
		otasView.removeAllViews();
		// getOtas is iterated directly, so it must not be null.
		for (final HotelOta ota : room.getOtas()) {
			View row = LayoutInflater.from(getContext()).inflate(R.layout.item_hotel_room_ota, otasView, false);
			((TextView) row.findViewById(R.id.ota_name)).setText(ota.getName());
			((TextView) row.findViewById(R.id.ota_price)).setText("¥" + ota.getPriceNowDay());
			Button b = (Button) row.findViewById(R.id.ota_book);
			b.setText(bookText(ota));
			b.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (l != null)
						l.onBookingClick(ota, false);
				}
			});
			otasView.addView(row);
		}
	}

	private static String bookText(HotelOta ota) {
		String url = ota.getBookingUrl();
		// A link that starts with http, such as one beginning https, gives 预订; a null link or any
		// other link gives 电话预订.
		return url != null && url.startsWith("http") ? "预订" : "电话预订";
	}
}
