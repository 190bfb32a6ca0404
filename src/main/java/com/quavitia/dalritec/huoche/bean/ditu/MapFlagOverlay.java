/*
 * Shows flagged places as markers on a Baidu map, with one shared pop-up giving the tapped place's
 * name and phone number and a call button. The constructor turns item coordinates into markers and
 * attaches the pop-up hidden. It then calls populate, so the base overlay reads markers through
 * size and createItem. Tapping a marker fills and moves the pop-up, and tapping elsewhere hides
 * it.
 */
package com.quavitia.dalritec.huoche.bean.ditu;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.CoordinateConvert;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.quavitia.dalritec.huoche.HuocheTheApplication;
import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.huoche.bean.MapFlagOverlayItem;
import com.quavitia.dalritec.huoche.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MapFlagOverlay extends ItemizedOverlay<OverlayItem> {
	
	/**
	 * Static, so every instance shares it and each new overlay replaces the marker that draw uses.
	 */
	private static Drawable mMarker;
	private HuocheTheApplication mApplication;
	private List<MapFlagOverlayItem> mItems;
	private List<OverlayItem> mGeoList;
	/**
	 * Maps each marker position in mGeoList back to its index in mItems, because items without
	 * usable coordinates get no marker.
	 */
	private List<Integer> mItemIndexes;
	private MapView mMapView;
	private LayoutInflater mLif;
	private View mPopView;
	private TextView mTvName, mTvPhone;
	private Button mBCall;
	
	public MapFlagOverlay(HuocheTheApplication application, MapView mapView, Drawable defaultMarker, List<MapFlagOverlayItem> items){
		super(boundCenterBottom(defaultMarker));
		mMarker = defaultMarker;
		mApplication = application;
		mMapView = mapView;
		mGeoList = new ArrayList<OverlayItem>();
		mItemIndexes = new ArrayList<Integer>();
		mItems = items;
		mLif = LayoutInflater.from(mApplication);
		
		mPopView = (RelativeLayout) mLif.inflate(R.layout.huoche_map_flag_view, null);
		mTvName = (TextView) mPopView.findViewById(R.id.TextViewName);
		mTvPhone = (TextView) mPopView.findViewById(R.id.TextViewPhone);
		mBCall = (Button) mPopView.findViewById(R.id.ButtonMapCall);
		
		mBCall.setOnClickListener(callClickListener);
		
		for (int i = 0; i < mItems.size(); i++) {
			MapFlagOverlayItem item = mItems.get(i);
			// Degrees are scaled to millionths and truncated, so 39.9 becomes 39900000.
			int la = (int)(item.mLa * 1E6);
			int lo = (int)(item.mLo * 1E6);
			// Only items with both values above zero get a marker. For example, if item 1 of items
			// 0, 1, 2 has latitude 0, mGeoList holds items 0 and 2 and mItemIndexes is [0, 2].
			if (la > 0 && lo > 0) {
				GeoPoint gc = new GeoPoint(la, lo);
				GeoPoint gcBaidu = CoordinateConvert.fromGcjToBaidu(gc);
				GeoPoint geo = CoordinateConvert.bundleDecode(gcBaidu);
				mGeoList.add(new OverlayItem(geo, "item"+i, "item"+i));
				mItemIndexes.add(i);
			}
		}
		// 81 = bottom, horizontally centred
		MapView.LayoutParams screenLP = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, null, 81);
		mMapView.addView(mPopView, screenLP);
		// It is added once with no geo point, and onTap later moves it with updateViewLayout.
		mPopView.setVisibility(View.GONE);
		
		// Must run after mGeoList is filled, since populate reads markers through size and
		// createItem.
		populate();
	}
	
	public void removePopView() {
		mMapView.removeView(mPopView);
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow){
		super.draw(canvas, mapView, shadow);
		boundCenterBottom(mMarker);
	}
	
	@Override
	protected OverlayItem createItem(int i) {
		return mGeoList.get(i);
	}

	@Override
	public int size() {
		return mGeoList.size();
	}
	
	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		// Any tap hides the pop-up first, and a tap that hits a marker shows it again through
		// onTap(int).
		mPopView.setVisibility(View.GONE);
		return super.onTap(point, mapView);
	}
	
	@Override
	public boolean onTap(int index){
		if (mItems != null && index >= 0 && index < mItems.size() && index < mGeoList.size()) {
			// With the example above, tapping marker 1 shows item 2.
			MapFlagOverlayItem item = mItems.get(mItemIndexes.get(index));
			mTvName.setText(item.mName);
			if (Tools.isEmpty(item.mPhone)) {
				mTvPhone.setText("");
				mBCall.setVisibility(View.INVISIBLE);
			} else {
				mTvPhone.setText(item.mPhone);
				mBCall.setVisibility(View.VISIBLE);
			}
			
			// The call listener reads the item back from this tag.
			mBCall.setTag(item);
			
			setFocus(mGeoList.get(index));
			GeoPoint pt = mGeoList.get(index).getPoint();
			mMapView.getController().animateTo(pt);
			
			// Anchors the pop-up 11 pixels left of the marker, converted back to a geo point so it
			// stays attached as the map moves.
			Point pixel = mMapView.getProjection().toPixels(pt, null);
			pixel.x = pixel.x - 11;
			pt = mMapView.getProjection().fromPixels(pixel.x, pixel.y);

			MapView.LayoutParams screenLP = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, pt, 81);
			mMapView.updateViewLayout(mPopView, screenLP);
			mPopView.setVisibility(View.VISIBLE);
		}
		return true;
	}
	
	private void call(String number) {
		if (!Tools.isEmpty(number)) {
			Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + number));
			// Needed because the activity is started from the application context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mApplication.startActivity(intent);
			if (Tools.UMENG)
				MobclickAgent.onEvent(mApplication, "TRAINAGENT-CALL");
		}
	}
	
	private View.OnClickListener callClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			MapFlagOverlayItem item = (MapFlagOverlayItem) mBCall.getTag();
			// Only the first of several "/"-separated numbers is dialled
			call(item.mPhone.split("/")[0]);
		}
	};
}
