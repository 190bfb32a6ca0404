// Stand-in for the Baidu map SDK (old com.baidu.mapapi): converts map points to the map view's
// screen pixels and back, with a spherical Mercator projection of 256 << zoom pixels around the
// world, the map centre at the middle of the view.
package com.baidu.mapapi;

import android.graphics.Point;

public class Projection implements com.baidu.platform.comapi.map.Projection {
	private static final double MAX_LAT = 85.05112878;
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	static double worldSize(int zoom) {
		return 256.0 * Math.pow(2, zoom);
	}

	/** World pixel x of a longitude (degrees). */
	static double worldX(double lon, double world) {
		return (lon + 180.0) / 360.0 * world;
	}

	/** World pixel y of a latitude (degrees). */
	static double worldY(double lat, double world) {
		double s = Math.sin(Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, lat))));
		return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * world;
	}

	static double lonOf(double x, double world) {
		return x / world * 360.0 - 180.0;
	}

	static double latOf(double y, double world) {
		double n = Math.PI - 2 * Math.PI * y / world;
		return Math.toDegrees(Math.atan(Math.sinh(n)));
	}

	@Override
	public Point toPixels(com.baidu.platform.comapi.basestruct.GeoPoint point, Point out) {
		if (out == null) {
			out = new Point();
		}
		double world = worldSize(mapView.getZoomLevel());
		com.baidu.platform.comapi.basestruct.GeoPoint c = mapView.getMapCenter();
		double dx = worldX(point.getLongitudeE6() / 1E6, world) - worldX(c.getLongitudeE6() / 1E6, world);
		double dy = worldY(point.getLatitudeE6() / 1E6, world) - worldY(c.getLatitudeE6() / 1E6, world);
		out.x = (int) Math.round(mapView.getWidth() / 2.0 + dx);
		out.y = (int) Math.round(mapView.getHeight() / 2.0 + dy);
		return out;
	}

	@Override
	public GeoPoint fromPixels(int x, int y) {
		double world = worldSize(mapView.getZoomLevel());
		com.baidu.platform.comapi.basestruct.GeoPoint c = mapView.getMapCenter();
		double wx = worldX(c.getLongitudeE6() / 1E6, world) + (x - mapView.getWidth() / 2.0);
		double wy = worldY(c.getLatitudeE6() / 1E6, world) + (y - mapView.getHeight() / 2.0);
		wx = ((wx % world) + world) % world;
		wy = Math.max(0, Math.min(world, wy));
		return new GeoPoint((int) Math.round(latOf(wy, world) * 1E6), (int) Math.round(lonOf(wx, world) * 1E6));
	}
}
