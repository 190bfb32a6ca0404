/*
 * Shows the hotel from the intent on a Baidu map. The map view is created in code, placed beneath
 * the layout's other children, zoomed, centred on the hotel and given a one-item marker overlay.
 * The application's shared BMapManager is started in onResume and stopped in onPause, next to the
 * map view's own lifecycle calls. The map view is destroyed with the activity.
 */
package com.quavitia.hotel;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.map.MapView;
import com.quavitia.apps.MainApplication;
import com.quavitia.core.view.KxTitleView;
import com.quavitia.dalritec.huoche.R;
import com.quavitia.model.KxUMGestureActivity;
import com.quavitia.model.hotel.bean.Hotel;

/** Where the hotel is: a map at its position with a marker, and its address. The hotel comes under "HotelLocationActivity.HotelDetail". */
public class HotelLocationActivity extends KxUMGestureActivity {

	public static final String HotelDetail = "HotelLocationActivity.HotelDetail";

	private MapView mapView;
	private BMapManager bMapManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		bMapManager = ((MainApplication) getApplication()).getBaiduMapManager();
		setContentView(R.layout.activity_hotel_location);
		KxTitleView titleView = (KxTitleView) findViewById(R.id.title_view);
		titleView.setLeftButtonBackgroundResource(R.drawable.btn_hotel_back_menu);
		titleView.setTitle("酒店位置");
		titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		super.onCreate(savedInstanceState);
		final Hotel hotel = getIntent().getParcelableExtra(HotelDetail);
		// Added at index 0 of the maps layout, so the views declared there draw on top of the map.
		mapView = new MapView(this);
		((RelativeLayout) findViewById(R.id.maps)).addView(mapView, 0, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		mapView.setBuiltInZoomControls(true);
		mapView.getController().setZoom(15);
		if (hotel != null) {
			((TextView) findViewById(R.id.hotel_name)).setText(hotel.getName());
			((TextView) findViewById(R.id.hotel_address)).setText(hotel.getAddress());
			// GeoPoint takes integer microdegrees, so a latitude of 39.915 becomes 39915000; the
			// cast drops anything beyond six decimals.
			final GeoPoint p = new GeoPoint((int) (hotel.getLatitude() * 1E6), (int) (hotel.getLongitude() * 1E6));
			mapView.getController().setCenter(p);
			final Drawable marker = getResources().getDrawable(R.drawable.icon_hotel_location);
			mapView.getOverlays().add(new ItemizedOverlay<OverlayItem>(marker) {
				{
					// Anchors the marker's bottom centre on the point; populate then reads size
					// and createItem to build the overlay's single item.
					boundCenterBottom(marker);
					populate();
				}

				@Override
				protected OverlayItem createItem(int i) {
					return new OverlayItem(p, hotel.getName(), hotel.getAddress());
				}

				@Override
				public int size() {
					return 1;
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		// The manager may be null when the application returns none; starting and stopping are
		// then skipped.
		if (bMapManager != null)
			bMapManager.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		if (bMapManager != null)
			bMapManager.stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.destroy();
	}
}
