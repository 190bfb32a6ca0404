// Stand-in for the Baidu map SDK (old com.baidu.mapapi): moves and zooms a MapView (no animation:
// the map jumps to the point).
package com.baidu.mapapi;

public class MapController {
	final MapView mapView;

	protected MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public int setZoom(int zoom) {
		return mapView.setZoomLevel(zoom);
	}

	public void setCenter(com.baidu.platform.comapi.basestruct.GeoPoint point) {
		if (point != null) {
			mapView.setMapCenter(point);
		}
	}

	public void animateTo(com.baidu.platform.comapi.basestruct.GeoPoint point) {
		setCenter(point);
	}
}
