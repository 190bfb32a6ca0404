/*
 * Fills the description screen from the Hotel parcelable in the intent: name with grade, address,
 * phone and description text. Nothing is filled when that extra is missing.
 */
package com.quavitia.hotel;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavitia.core.view.KxTitleView;
import com.quavitia.dalritec.huoche.R;
import com.quavitia.model.KxUMGestureActivity;
import com.quavitia.model.hotel.bean.Hotel;

/** The hotel's description and facts: the hotel the detail hands over under "HotelDescriptionActivity.HotelDetail". */
public class HotelDescriptionActivity extends KxUMGestureActivity {

	public static final String HotelDetail = "HotelDescriptionActivity.HotelDetail";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_hotel_description);
		KxTitleView titleView = (KxTitleView) findViewById(R.id.title_view);
		titleView.setLeftButtonBackgroundResource(R.drawable.btn_hotel_back_menu);
		titleView.setTitle("酒店介绍");
		titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		super.onCreate(savedInstanceState);
		Hotel hotel = getIntent().getParcelableExtra(HotelDetail);
		// The four fields are set only when a hotel arrived. An empty telephone string leaves the
		// phone line blank, so no bare label shows.
		if (hotel != null) {
			((TextView) findViewById(R.id.hotel_name)).setText(hotel.getName() + "  " + hotel.getGradeString());
			((TextView) findViewById(R.id.hotel_address)).setText(hotel.getAddress());
			((TextView) findViewById(R.id.hotel_telephone)).setText(hotel.getTelephone().length() > 0
					? "电话：" + hotel.getTelephone() : "");
			((TextView) findViewById(R.id.hotel_description)).setText(hotel.getDescription());
		}
	}
}
