// Stand-in for the Baidu map SDK (old com.baidu.mapapi): map searches, answered by the device's
// android.location.Geocoder (points converted between BD-09 and the geocoder's WGS-84). Results go
// to the listener on the main looper, never during the call.
//   reverseGeocode: the point's address and city, and the geocoder's places there; when the
//   geocoder has none, the city from com.baidu.location.CityTable as city and address (an empty
//   address and a non-zero error when that has none either).
//   poiSearchNearBy: the places the geocoder finds by name within the radius (metres), nearest
//   first; a null result with a non-zero error when there are none.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.CityTable;
import com.baidu.location.CoordMath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class MKSearch {
	private static final int TYPE_POI_LIST = 11;
	private static final int ERROR_NOT_FOUND = 100;
	private static final int MAX_RESULTS = 10;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private BMapManager manager;
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.manager = manager;
		this.listener = listener;
		return manager != null;
	}

	private Geocoder geocoder() {
		Context context = manager != null ? manager.getContext() : null;
		if (context == null || !Geocoder.isPresent()) {
			return null;
		}
		return new Geocoder(context, Locale.getDefault());
	}

	private static GeoPoint toBd(double lat, double lon) {
		double[] bd = CoordMath.wgsToBd(lat, lon);
		return new GeoPoint((int) Math.round(bd[0] * 1E6), (int) Math.round(bd[1] * 1E6));
	}

	private static MKPoiInfo poiOf(Address a, GeoPoint fallback) {
		MKPoiInfo info = new MKPoiInfo();
		info.name = a.getFeatureName();
		info.address = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
		info.city = a.getLocality() != null ? a.getLocality() : a.getAdminArea();
		info.phoneNum = a.getPhone();
		info.postCode = a.getPostalCode();
		info.pt = a.hasLatitude() && a.hasLongitude() ? toBd(a.getLatitude(), a.getLongitude()) : fallback;
		return info;
	}

	public int reverseGeocode(final GeoPoint point) {
		if (listener == null || point == null) {
			return -1;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				double[] wgs = CoordMath.bdToWgs(point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6);
				List<Address> found = null;
				Geocoder g = geocoder();
				if (g != null) {
					try {
						found = g.getFromLocation(wgs[0], wgs[1], MAX_RESULTS);
					} catch (Exception e) {
						found = null;
					}
				}
				MKAddrInfo info = new MKAddrInfo();
				info.geoPt = new GeoPoint(point.getLatitudeE6(), point.getLongitudeE6());
				info.addressComponents = new MKGeocoderAddressComponent();
				info.poiList = new ArrayList<MKPoiInfo>();
				info.strAddr = "";
				if (found != null) {
					for (Address a : found) {
						info.poiList.add(poiOf(a, info.geoPt));
					}
				}
				int error = 0;
				if (info.poiList.isEmpty()) {
					info.addressComponents.city = CityTable.cityAt(wgs[0], wgs[1]);
					if (info.addressComponents.city != null) {
						info.strAddr = info.addressComponents.city;
					} else {
						error = ERROR_NOT_FOUND;
					}
				} else {
					MKPoiInfo first = info.poiList.get(0);
					info.strAddr = first.address != null ? first.address : "";
					info.addressComponents.city = first.city;
				}
				listener.onGetAddrResult(info, error);
			}
		});
		// Always 0 once the task is posted, because the geocoder runs later in that task. The real
		// SDK sends the request to Baidu's own search servers instead.
		return 0;
	}

	public int poiSearchNearBy(final String key, final GeoPoint center, final int radius) {
		if (listener == null || center == null || key == null) {
			return -1;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				final double[] wgs = CoordMath.bdToWgs(center.getLatitudeE6() / 1E6, center.getLongitudeE6() / 1E6);
				double dLat = radius / 111320.0;
				double dLon = radius / (111320.0 * Math.max(0.01, Math.cos(Math.toRadians(wgs[0]))));
				List<Address> found = null;
				Geocoder g = geocoder();
				if (g != null) {
					try {
						// At most MAX_RESULTS (ten) names come back from the geocoder for the box
						// around the circle, and the distance filter below can only drop some of
						// them. The real search queries Baidu's place data.
						found = g.getFromLocationName(key, MAX_RESULTS,
								wgs[0] - dLat, wgs[1] - dLon, wgs[0] + dLat, wgs[1] + dLon);
					} catch (Exception e) {
						found = null;
					}
				}
				ArrayList<Address> near = new ArrayList<Address>();
				if (found != null) {
					for (Address a : found) {
						if (a.hasLatitude() && a.hasLongitude()
								&& CoordMath.distance(wgs[0], wgs[1], a.getLatitude(), a.getLongitude()) <= radius) {
							near.add(a);
						}
					}
				}
				Collections.sort(near, new Comparator<Address>() {
					@Override
					public int compare(Address x, Address y) {
						return Double.compare(CoordMath.distance(wgs[0], wgs[1], x.getLatitude(), x.getLongitude()),
								CoordMath.distance(wgs[0], wgs[1], y.getLatitude(), y.getLongitude()));
					}
				});
				if (near.isEmpty()) {
					listener.onGetPoiResult(null, TYPE_POI_LIST, ERROR_NOT_FOUND);
					return;
				}
				ArrayList<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();
				for (Address a : near) {
					pois.add(poiOf(a, null));
				}
				listener.onGetPoiResult(new MKPoiResult(pois), TYPE_POI_LIST, 0);
			}
		});
		return 0;
	}
}
