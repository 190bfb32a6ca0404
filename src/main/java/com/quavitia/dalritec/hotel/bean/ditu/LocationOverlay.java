/*
 * Draws a fixed dot icon at one point on a map. The constructor converts the point from WGS84 to
 * the map's coordinates once; a null point means nothing is drawn. Taps and touches pass to the
 * base class unchanged.
 */
package com.quavitia.dalritec.hotel.bean.ditu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.MotionEvent;

import com.baidu.mapapi.CoordinateConvert;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.quavitia.dalritec.hotel.TheApplication;
import com.quavitia.dalritec.huoche.R;

public class LocationOverlay extends Overlay {
	private Bitmap mBpIcon;
	private TheApplication mApplication;
	private GeoPoint mGeoPoint;

	public LocationOverlay(TheApplication application, GeoPoint geoPoint) {
		mApplication = application;
		if (geoPoint != null) {
			mGeoPoint = CoordinateConvert.bundleDecode(
					CoordinateConvert.fromWgs84ToBaidu(geoPoint));
		}
		mBpIcon = BitmapFactory.decodeResource(mApplication.getResources(),
				R.drawable.hotel_dot);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (mGeoPoint != null) {
			// The bitmap is shifted by half its width and height so that its centre sits on the
			// point's pixel position.
			Point xy = mapView.getProjection().toPixels(mGeoPoint, null);
			canvas.drawBitmap(mBpIcon,
					xy.x - mBpIcon.getWidth() / 2,
					xy.y - mBpIcon.getHeight() / 2, null);
		}
	}

	@Override
	public boolean onTap(GeoPoint pt, MapView mapView) {
		return super.onTap(pt, mapView);

	}

	@Override
	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		return super.onTouchEvent(e, mapView);
	}
}
