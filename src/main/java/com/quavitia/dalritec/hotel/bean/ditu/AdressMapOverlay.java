/*
 * Shows one address marker on a map view, with a popup bubble above it holding the address text.
 * The constructor builds at most one overlay item from the start point and inflates the popup with
 * its name and go-info parts hidden. It then attaches the popup to the map, places it with
 * showLocation, and calls populate so the map reads items through size and createItem. Tapping the
 * marker re-places the popup and pans to it, while any map tap and removePop hide it.
 */
package com.quavitia.dalritec.hotel.bean.ditu;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.quavitia.dalritec.hotel.TheApplication;
import com.quavitia.dalritec.hotel.util.Tools;
import com.quavitia.dalritec.huoche.R;
import com.dalritec.libs.util.SclTools;

import java.util.ArrayList;
import java.util.List;

public class AdressMapOverlay extends ItemizedOverlay<OverlayItem> {
	private Drawable mDrawable;
	private MapView mMapView;
	private GeoPoint mGeoPoint;
	private View mPopView;
	private TextView mAddressTv;
	private List<OverlayItem> mOverlayItems;
	private OverlayItem overlayItem;
	private TheApplication mApplication;
	private String mAddress;
	

	public AdressMapOverlay(TheApplication application, MapView mBaiduMap, GeoPoint startPoint, Drawable marker, String address) {

		super(boundCenterBottom(marker));  //调整标记图片的边界，使其底部居中对齐坐标点
		mMapView = mBaiduMap;
		mGeoPoint = startPoint;
		mAddress = address;
		mDrawable = marker;
		mApplication = application;

		mOverlayItems = new ArrayList<OverlayItem>();
		// A null start point gives an empty overlay, and showLocation then never shows the popup.
		if (mGeoPoint != null) {
			overlayItem = new OverlayItem(mGeoPoint, null, null);
			mOverlayItems.add(overlayItem);
		}
		
    	mPopView = LayoutInflater.from(mApplication).inflate(R.layout.hotel_map_flag_view, null);
		mPopView.findViewById(R.id.hotel_go_info).setVisibility(View.GONE);
		mPopView.findViewById(R.id.map_hotel_name).setVisibility(View.GONE);
    	mAddressTv = (TextView) mPopView.findViewById(R.id.map_hotel_address);
        MapView.LayoutParams screenLP = new MapView.LayoutParams(  
				MapView.LayoutParams.WRAP_CONTENT,  
				MapView.LayoutParams.WRAP_CONTENT, null,  
				MapView.LayoutParams.BOTTOM_CENTER); 
        // The popup is first added without a geo point; showLocation then removes it and re-adds
        // it anchored above the marker.
        mMapView.addView(mPopView, screenLP);
		showLocation();

		populate();
	}
	
	@Override
	protected boolean onTap(int i) {
		showLocation();
		return true;
	}

	private void showLocation() {
		// Needs both a point and a non-empty address; otherwise the popup stays where the
		// constructor placed it.
		if (mGeoPoint != null && !SclTools.isEmpty(mAddress)) {
			mMapView.removeView(mPopView);
			
			mAddressTv.setText(mAddress);
			Point mPoint = mMapView.getProjection().toPixels(mGeoPoint, null);  
			// Anchors the popup above the marker: the point is moved up on screen by the marker
			// height.
			GeoPoint pt = mMapView.getProjection().fromPixels(mPoint.x, mPoint.y-mDrawable.getIntrinsicHeight());
			MapView.LayoutParams screenLP = new MapView.LayoutParams(  
					MapView.LayoutParams.WRAP_CONTENT,  
					MapView.LayoutParams.WRAP_CONTENT, pt,  
					MapView.LayoutParams.BOTTOM_CENTER);  
	        mMapView.addView(mPopView, screenLP);

			mPopView.setVisibility(View.VISIBLE);
			
			// Pans to the popup anchor, a marker height above the point, rather than to the point
			// itself.
			mMapView.getController().animateTo(pt);
		}
	}
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {    
        super.draw(canvas, mapView, shadow);    
        //调整一个drawable边界    
        boundCenterBottom(mDrawable);
    }    
	@Override
	protected OverlayItem createItem(int i) {
		return mOverlayItems.get(i);

	}

	@Override
	public int size() {
		return mOverlayItems.size();

	}

	@Override
	public boolean onTap(GeoPoint pt, MapView mapView) {
		// Hides the popup on every map tap before the base class handling runs.
		mPopView.setVisibility(View.GONE);

		return super.onTap(pt, mapView);

	}
	
	public void removePop() {
		mPopView.setVisibility(View.GONE);
	}
}
