// Stand-in for the Baidu map SDK (new API's base types): a map point as latitude and longitude in
// millionths of a degree (E6), in Baidu's BD-09 coordinates.
package com.baidu.platform.comapi.basestruct;

public class GeoPoint {
	private final int latitudeE6;
	private final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof GeoPoint)) {
			return false;
		}
		GeoPoint p = (GeoPoint) o;
		return p.latitudeE6 == latitudeE6 && p.longitudeE6 == longitudeE6;
	}

	@Override
	public int hashCode() {
		return latitudeE6 * 31 + longitudeE6;
	}

	@Override
	public String toString() {
		return "GeoPoint: Latitude: " + latitudeE6 + ", Longitude: " + longitudeE6;
	}
}
