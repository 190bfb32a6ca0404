/*
 * Has no UI of its own, only an empty FrameLayout, and lives for one SearchCityActivity round
 * trip. Any result, including a cancel, ends it.
 */
package com.quavitia.hotel;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.quavitia.dalritec.hotel.searchcity.SearchCityActivity;
import com.quavitia.model.KxUMActivity;
import com.quavitia.model.hotel.HotelMainActModel;

/**
 * The hotel search form's city picker: shows the app's hotel city chooser
 * (dalritec.hotel.searchcity.SearchCityActivity: located city, hot cities, all cities, search) with
 * the located city given ("HotelSelectCityActivity.FindCityName") and broadcasts the city chosen
 * to the search form's model.
 */
public class HotelSelectCityActivity extends KxUMActivity {
	public static final String FindCityName = "HotelSelectCityActivity.FindCityName";
	private static final int REQUEST_CITY = 0x4d02;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(new FrameLayout(this));
		super.onCreate(savedInstanceState);
		// Launched only on first creation, so a recreated activity waits for the pending result
		// and opens no second chooser.
		if (savedInstanceState == null) {
			Intent cities = new Intent(this, SearchCityActivity.class);
			cities.putExtra(SearchCityActivity.LOCATION_CITY, getIntent().getStringExtra(FindCityName));
			startActivityForResult(cities, REQUEST_CITY);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Broadcasts only for this request with the chooser's RESULT_CITY code and non-null data;
		// a cancel still finishes below.
		if (requestCode == REQUEST_CITY && resultCode == SearchCityActivity.RESULT_CITY && data != null) {
			Intent b = new Intent(HotelMainActModel.SelectedCityBroadcast);
			b.putExtra(HotelMainActModel.SelectedCityName, data.getStringExtra(SearchCityActivity.CITY_SELECTED));
			sendBroadcast(b);
		}
		finish();
	}
}
