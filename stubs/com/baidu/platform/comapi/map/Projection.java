// Stand-in for the Baidu map SDK (new API's base types): converts between map points and the map
// view's screen pixels.
package com.baidu.platform.comapi.map;

import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public interface Projection {
	Point toPixels(GeoPoint point, Point out);

	GeoPoint fromPixels(int x, int y);
}
