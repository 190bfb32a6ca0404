/*
 * Map screen for one hotel. It takes the hotel detail and default room from the intent and shows
 * the room name with today's price. It then starts its own Baidu map manager, centres a zoom-16
 * map on the hotel and adds an overlay marker that carries the address. The manager started in
 * onCreate is stopped in onDestroy.
 */
package com.quavitia.dalritec.hotel.activity.result;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.quavitia.dalritec.hotel.TheApplication;
import com.quavitia.dalritec.hotel.bean.DefaultRoom;
import com.quavitia.dalritec.hotel.bean.HotelDetail;
import com.quavitia.dalritec.hotel.bean.ditu.AdressMapOverlay;
import com.quavitia.dalritec.hotel.util.Tools;
import com.quavitia.dalritec.huoche.R;

/**
 * The detail screen's address map: the hotel's place on the Baidu map with its address, and the
 * default room's name and price under the title.
 */
public class ShowAddressMapActivity extends MapActivity {

	private BMapManager mBMapManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_address_map_activity);
		HotelDetail detail = getIntent().getParcelableExtra(QueryHotelDetailsActivity.HOTELDETAILS_ITEM);
		DefaultRoom room = getIntent().getParcelableExtra(QueryHotelDetailsActivity.HOTEL_DEAULT_ROOM);

		findViewById(R.id.return_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.text_title);
		TextView address = (TextView) findViewById(R.id.address_text);
		TextView roomText = (TextView) findViewById(R.id.room_text);
		// The room line needs a room name. The price is added after two spaces and a yuan sign
		// only when present, so a name Deluxe with price 299 shows "Deluxe  ¥299". With no name
		// the line is hidden.
		if (room != null && !Tools.isEmpty(room.getmDefaultFangxing())) {
			roomText.setText(room.getmDefaultFangxing()
					+ (Tools.isEmpty(room.getmDefaultPriceNowDay()) ? "" : "  ¥" + room.getmDefaultPriceNowDay()));
		} else {
			roomText.setVisibility(View.GONE);
		}

		// This manager is separate from the application's. It is initialised and started before
		// initMapActivity receives it, and onDestroy stops it.
		mBMapManager = new BMapManager(this);
		mBMapManager.init("YOUR_BAIDU_MAP_KEY", null);
		mBMapManager.start();
		super.initMapActivity(mBMapManager);
		MapView mapView = (MapView) findViewById(R.id.MapViewMap);
		// Without a detail, the title, address and map keep their layout defaults and no marker is
		// added.
		if (detail != null) {
			title.setText(detail.mName);
			address.setText(detail.mAddress);
			// The positive mLag/mLog values win, and the code falls back to mLa/mLo otherwise. A
			// value of 0 or below counts as absent.
			double la = detail.mLag > 0 ? detail.mLag : detail.mLa;
			double lo = detail.mLog > 0 ? detail.mLog : detail.mLo;
			// GeoPoint takes integer microdegrees, so 39.915 degrees becomes 39915000; the cast
			// truncates toward zero.
			GeoPoint point = new GeoPoint((int) (la * 1e6), (int) (lo * 1e6));
			mapView.getController().setZoom(16);
			mapView.getController().animateTo(point);
			mapView.getOverlays().add(new AdressMapOverlay((TheApplication) getApplication(), mapView, point,
					getResources().getDrawable(R.drawable.hotel_dot_hot), detail.mAddress));
		}
	}

	@Override
	protected void onDestroy() {
		// This stops the manager this screen started before the superclass tears the map activity
		// down.
		if (mBMapManager != null) {
			mBMapManager.stop();
		}
		super.onDestroy();
	}

	@Override
	protected boolean isRouteDisplayed() {
		// No route is drawn on this map, so the screen reports false.
		return false;
	}
}
