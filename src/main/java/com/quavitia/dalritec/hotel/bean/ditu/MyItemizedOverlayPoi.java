/*
 * Shows points of interest as markers on a Baidu MapView and, when one is tapped, places a pop-up
 * with its name and address just above it. Each MKPoiInfo becomes one OverlayItem in the same
 * order, so an item index is also an index into mInfoList. A single pop-up view is inflated once
 * and moved between markers.
 */
package com.quavitia.dalritec.hotel.bean.ditu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MKPoiInfo;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.Projection;
import com.quavitia.dalritec.hotel.util.Tools;
import com.quavitia.dalritec.huoche.R;

import java.util.ArrayList;
import java.util.List;

public class MyItemizedOverlayPoi extends ItemizedOverlay<OverlayItem> {

	private Context mContext;
	private List<OverlayItem> overlayItems;
	private MapView mBaiduMap;

	private View mPopView;
	private Projection projettion;
	private Point point;
	private TextView mHotelName;
	private TextView mHotelAddress;
	private OverlayItem overlayItem;
	private Drawable marker;
	private ArrayList<MKPoiInfo> mInfoList;

	public MyItemizedOverlayPoi(Drawable marker, Context context,
			ArrayList<MKPoiInfo> infoList, MapView BaiduMap) {

		// boundCenterBottom puts each marker's bottom centre on its geo point, which is why the
		// pop-up is later raised by the marker's height.
		super(boundCenterBottom(marker));

		mContext = context;
		this.marker = marker;

		mInfoList = infoList;
		mBaiduMap = BaiduMap;

		overlayItems = new ArrayList<OverlayItem>();

		projettion = BaiduMap.getProjection();
		point = new Point();

		if (mInfoList != null && mInfoList.size() > 0) {
			for (int i = 0; i < mInfoList.size(); i++) {
				overlayItem = new OverlayItem(mInfoList.get(i).pt, null, null);
				overlayItems.add(overlayItem);
			}
		}
		// Must follow filling overlayItems, since the base class reads the items through size()
		// and createItem().
		populate();

		// 创建View
		mPopView = LayoutInflater.from(mContext).inflate(
				R.layout.hotel_map_flag_view, null);
		// The details button is hidden here because a plain point has no hotel to open.
		mPopView.findViewById(R.id.hotel_go_info).setVisibility(View.GONE);
		mHotelName = (TextView) mPopView.findViewById(R.id.map_hotel_name);
		mHotelAddress = (TextView) mPopView.findViewById(R.id.map_hotel_address);
	}

	@Override
	protected OverlayItem createItem(int i) {
		return overlayItems.get(i);
	}

	@Override
	public int size() {
		return overlayItems.size();
	}

	@Override
	public boolean onTap(GeoPoint pt, MapView mapView) {
		// Any map tap hides the pop-up first; a tap that lands on a marker shows it again through
		// onTap(int).
		mPopView.setVisibility(View.GONE);
		return super.onTap(pt, mapView);
	}

	/**
	 * Detaches the pop-up before re-adding it so the same view is never attached twice. It then
	 * fills the view from mInfoList at the tapped index, anchors it above the marker and animates
	 * the map to it.
	 */
	@Override
	protected boolean onTap(int index) {
		// 1.移除view
		mBaiduMap.removeView(mPopView);
		// 1.修改数据
		mPopView.setVisibility(View.GONE);
		mHotelName.setText(mInfoList.get(index).name);
		mHotelAddress.setText(mInfoList.get(index).address);

		// 1.获取标注点的在界面上的point
		Point mPoint = projettion.toPixels(mInfoList.get(index).pt, point);
		// 2.获取这个point的地图经纬度
		GeoPoint pt = projettion.fromPixels(mPoint.x, mPoint.y
				- marker.getIntrinsicHeight());

		// The anchor pt is the marker point moved up by the icon's intrinsic height in pixels; a
		// marker at (200, 500) with a 40-pixel-high icon anchors the pop-up at (200, 460).
		MapView.LayoutParams screenLP = new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, pt,
				MapView.LayoutParams.BOTTOM_CENTER);

		// 3.给MapView添值
		mBaiduMap.addView(mPopView, screenLP);
		mPopView.setVisibility(View.VISIBLE);
		mBaiduMap.getController().animateTo(pt);
		return super.onTap(index);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
		boundCenterBottom(marker);
	}

	/**
	 * Hides and detaches the pop-up; onTap(int) can attach it again later.
	 */
	public void removePopview() {
		mPopView.setVisibility(View.GONE);
		mBaiduMap.removeView(mPopView);
	}

}
