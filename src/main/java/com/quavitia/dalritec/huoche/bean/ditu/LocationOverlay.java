/*
 * Draws one icon on a Baidu map, centred on a location given at construction. The bitmap is
 * decoded once and reused on every draw. A null location draws nothing, and taps and touches go
 * straight to the base overlay.
 */
package com.quavitia.dalritec.huoche.bean.ditu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.MotionEvent;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.quavitia.dalritec.huoche.HuocheTheApplication;
import com.quavitia.dalritec.huoche.R;

public class LocationOverlay extends Overlay {
	
	private HuocheTheApplication mApplication;
	private GeoPoint mGeoPoint;
	
	private Bitmap mBpIcon;
	
	public LocationOverlay(HuocheTheApplication application, GeoPoint o) {
		super();
		mApplication = application;
		if (o != null)
			mGeoPoint = o;
		mBpIcon = BitmapFactory.decodeResource(mApplication.getResources(), R.drawable.huoche_dot);
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow){
		super.draw(canvas, mapView, shadow);
		if (mGeoPoint != null) {
			// The point is projected on every draw so the icon follows panning and zooming. For
			// example, a 20x20 icon at screen point (100, 200) gets its top-left at (90, 190).
			Point myScreenCoord = mapView.getProjection().toPixels(mGeoPoint, null);
			// Draw the icon centred on the location
			canvas.drawBitmap(mBpIcon, myScreenCoord.x - mBpIcon.getWidth() / 2, myScreenCoord.y - mBpIcon.getHeight() / 2, null);
		}
	}
	
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		return super.onTap(p, mapView);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		return super.onTouchEvent(e, mapView);
	}
}
