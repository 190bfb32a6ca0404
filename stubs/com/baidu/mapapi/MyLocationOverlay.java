// Stand-in for the Baidu map SDK (old com.baidu.mapapi): the "my location" layer of a MapView.
// The stand-in map has no location engine of its own, so it draws nothing.
package com.baidu.mapapi;

import android.content.Context;

public class MyLocationOverlay extends Overlay {
	public MyLocationOverlay(Context context, MapView mapView) {
	}
}
