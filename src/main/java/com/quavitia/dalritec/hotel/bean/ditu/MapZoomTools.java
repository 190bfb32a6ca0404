/*
 * Picks a map zoom level at which a set of hotels fits inside a given pixel width and height. It
 * first projects every hotel to screen pixels at the map's current zoom and keeps the four extreme
 * ones: top, bottom, left and right. It then steps the MapView's zoom down from 20. At each zoom
 * it converts those four through CoordTransformHelper.transCoordinate, projects them again and
 * tests whether their pixel spans fit. The projection and the working hotel and point live in
 * fields that each call overwrites, and for a non-empty list the MapView is left at the last zoom
 * tried.
 */
package com.quavitia.dalritec.hotel.bean.ditu;

import android.content.Context;
import android.graphics.Point;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Projection;
import com.quavitia.dalritec.hotel.bean.Hotel;

import java.util.List;

public class MapZoomTools {

	/* 构造方法所需的初始化类 */
	private MapView mMapView;
	/**
	 * Replaced by a fresh projection every time getSuitableZoom changes the zoom, because pixel
	 * positions depend on the zoom.
	 */
	private Projection mProjection;
	// 最大经度，最小经度，最大纬度，最小纬度
	private int maxX = 0, maxY = 0, minX = 0, minY = 0;
	// 中间量
	private Hotel mHotel;
	private Point mPoint;
	// 最大/最小index
	private int maxLaIndex = 0, maxLoIndex = 0, minLaIndex = 0, minLoIndex = 0;
	/**
	 * The extreme hotels, in order top (largest latitude), bottom, left and right; refilled on
	 * each call.
	 */
	private Hotel[] poleHotel = new Hotel[4];

	public MapZoomTools(Context context, MapView mapview) {
		mMapView = mapview;
		mProjection = mMapView.getProjection();
	}

	/**
	 * 设置MapView的zoom为合适大小
	 * 
	 * @param hotels
	 * @param wwidth
	 * @param wHeight
	 * @return
	 */
	public int getSuitableZoom(List<Hotel> hotels, int wwidth, int wHeight) {
		// Returned unchanged when the list is null or empty, or when no zoom from 20 down to 1
		// fits.
		int returnZoom = 15;
		if (hotels != null && hotels.size() > 0) {
			for (int i = 0; i < hotels.size(); i++) {
				if (hotels.get(i).mLa == 0 || hotels.get(i).mLo == 0) {
					hotels.listIterator(i);
				}
			}

			mHotel = hotels.get(0);
			// Degrees are scaled by 1E6 to the integer microdegrees GeoPoint takes, so 39.9
			// becomes 39900000.
			mPoint = mProjection.toPixels(
					new GeoPoint((int) (mHotel.mLa * 1E6),
							(int) (mHotel.mLo * 1E6)), null);
			// 以第一个坐标点为基准
			minX = maxX = mPoint.x;
			minY = maxY = mPoint.y;
			maxLaIndex = maxLoIndex = minLaIndex = minLoIndex = 0;

			// 找出最大、最小经度纬度
			for (int i = 0; i < hotels.size(); i++) {
				mHotel = hotels.get(i);
				mPoint = mProjection.toPixels(
						new GeoPoint((int) (mHotel.mLa * 1E6),
								(int) (mHotel.mLo * 1E6)), null);

				if (maxX < mPoint.x) {
					maxX = mPoint.x;
					maxLoIndex = i;
				}
				// Screen y grows downward, so the largest y is the southernmost hotel; that is why
				// it sets minLaIndex, and the smallest y below sets maxLaIndex.
				if (maxY < mPoint.y) {
					maxY = mPoint.y;
					minLaIndex = i;
				}
				if (minX > mPoint.x) {
					minX = mPoint.x;
					minLoIndex = i;
				}
				if (minY > mPoint.y) {
					minY = mPoint.y;
					maxLaIndex = i;
				}
			}
			poleHotel[0] = hotels.get(maxLaIndex);
			poleHotel[1] = hotels.get(minLaIndex);
			poleHotel[2] = hotels.get(minLoIndex);
			poleHotel[3] = hotels.get(maxLoIndex);
			if (poleHotel != null && poleHotel.length == 4
					&& poleHotel[0] != null && poleHotel[1] != null
					&& poleHotel[2] != null && poleHotel[3] != null) {

				double[] locatoin1;
				double[] locatoin2;
				double[] locatoin3;
				double[] locatoin4;

				Point pt;
				Point pb;
				Point pl;
				Point pr;

				// Tries zooms from 20 downward and keeps the first where the vertical span is
				// under wHeight and the horizontal span under wwidth. For example, spans of
				// 1400x300 against a 720x1280 window fail, while a later zoom giving 350x75 passes
				// and is returned.
				for (int i = 20; i > 0; i--) {
					mMapView.getController().setZoom(i);
					// Must be fetched again after setZoom, or the pixel positions would still
					// belong to the previous zoom.
					mProjection = mMapView.getProjection();
					// The returned array is read as latitude at index 0 and longitude at index 1.
					locatoin1 = CoordTransformHelper.transCoordinate(
							poleHotel[0].mLa, poleHotel[0].mLo);
					locatoin2 = CoordTransformHelper.transCoordinate(
							poleHotel[1].mLa, poleHotel[1].mLo);
					locatoin3 = CoordTransformHelper.transCoordinate(
							poleHotel[2].mLa, poleHotel[2].mLo);
					locatoin4 = CoordTransformHelper.transCoordinate(
							poleHotel[3].mLa, poleHotel[3].mLo);

					pt = mProjection.toPixels(new GeoPoint(
							(int) (locatoin1[0] * 1E6),
							(int) (locatoin1[1] * 1E6)), null);
					pb = mProjection.toPixels(new GeoPoint(
							(int) (locatoin2[0] * 1E6),
							(int) (locatoin2[1] * 1E6)), null);
					pl = mProjection.toPixels(new GeoPoint(
							(int) (locatoin3[0] * 1E6),
							(int) (locatoin3[1] * 1E6)), null);
					pr = mProjection.toPixels(new GeoPoint(
							(int) (locatoin4[0] * 1E6),
							(int) (locatoin4[1] * 1E6)), null);

					if (Math.abs(pt.y - pb.y) < wHeight
							&& Math.abs(pl.x - pr.x) < wwidth) {
						returnZoom = i;
						break;
					}
				}
			}
		}

		return returnZoom;
	}
}
