/*
 * Builds map markers from the model's map batch. updateItems swaps the hotel list and calls
 * populate, which makes the base overlay ask size and createItem for each index, then recentres
 * the map. draw writes each price above its marker after the base markers are drawn, and onTap
 * maps a tapped index back to its hotel. setModel must come before updateItems, or the overlay
 * shows nothing.
 */
package com.quavitia.hotel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.quavitia.model.hotel.HotelListActModel;
import com.quavitia.model.hotel.bean.Hotel;

import java.util.ArrayList;

/**
 * The hotel list's map markers: one per hotel of the model's map batch, with its price drawn
 * above it. A tap on a marker hands its hotel to the item click listener.
 */
public class HotelMapItemizedOverlay extends ItemizedOverlay<OverlayItem> {

	public interface HotelMapItemClickListener {
		void onItemClicked(Hotel hotel);
	}

	private final MapView mapView;
	private final Drawable marker;
	private Context context;
	private HotelListActModel model;
	private HotelMapItemClickListener itemClickListener;
	private ArrayList<Hotel> hotels = new ArrayList<Hotel>();
	private final Paint pricePaint = new Paint();

	public HotelMapItemizedOverlay(Drawable mark, MapView mapView) {
		// The marker's bottom centre sits on the hotel's point, and draw relies on this to put the
		// price above the marker.
		super(boundCenterBottom(mark));
		this.marker = mark;
		this.mapView = mapView;
		pricePaint.setAntiAlias(true);
		pricePaint.setFakeBoldText(true);
		pricePaint.setColor(0xFFD84315);
		pricePaint.setTextAlign(Paint.Align.CENTER);
		// With no hotels yet, this registers zero items.
		populate();
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setModel(HotelListActModel model) {
		this.model = model;
	}

	public void setPriceTextSize(int px) {
		pricePaint.setTextSize(px);
	}

	public void setItemClickListener(HotelMapItemClickListener l) {
		itemClickListener = l;
	}

	/** Takes the model's current map batch and moves the map to its middle. */
	public void updateItems() {
		hotels = model != null ? model.getMapHotels() : new ArrayList<Hotel>();
		populate();
		if (hotels.size() > 0) {
			double lat = 0, lng = 0;
			for (Hotel h : hotels) {
				lat += h.getLatitude();
				lng += h.getLongitude();
			}
			// The map centres on the mean of the hotels' positions, given in millionths of a
			// degree: latitudes 39.9 and 40.1 average to 40.0, which becomes 40000000.
			mapView.getController().animateTo(new GeoPoint((int) (lat / hotels.size() * 1E6),
					(int) (lng / hotels.size() * 1E6)));
		}
		mapView.invalidate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		Hotel h = hotels.get(i);
		return new OverlayItem(new GeoPoint((int) (h.getLatitude() * 1E6), (int) (h.getLongitude() * 1E6)),
				h.getName(), h.getAddress());
	}

	@Override
	public int size() {
		return hotels.size();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
		if (shadow)
			return;
		Point p = new Point();
		int h = marker != null ? marker.getIntrinsicHeight() : 0;
		for (Hotel hotel : hotels) {
			mapView.getProjection().toPixels(
					new GeoPoint((int) (hotel.getLatitude() * 1E6), (int) (hotel.getLongitude() * 1E6)), p);
			// The text's baseline sits 4 px above the marker's top at p.y - h; a price of 0 or
			// less shows 暂无 instead.
			canvas.drawText(hotel.getPrice() > 0 ? "¥" + hotel.getPrice() : "暂无", p.x, p.y - h - 4, pricePaint);
		}
	}

	@Override
	protected boolean onTap(int index) {
		// A tap outside the current list, or with no listener set, is left unhandled and returns
		// false.
		if (index >= 0 && index < hotels.size() && itemClickListener != null) {
			itemClickListener.onItemClicked(hotels.get(index));
			return true;
		}
		return false;
	}
}
