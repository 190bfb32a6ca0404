// Stand-in for the Baidu map SDK (old com.baidu.mapapi): a map point, latitude and longitude in
// millionths of a degree (E6), BD-09 coordinates. The same as the new API's GeoPoint.
package com.baidu.mapapi;

public class GeoPoint extends com.baidu.platform.comapi.basestruct.GeoPoint {
	public GeoPoint(int latitudeE6, int longitudeE6) {
		super(latitudeE6, longitudeE6);
	}
}
