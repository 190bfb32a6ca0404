// Stand-in for the Baidu map SDK (new com.baidu.mapapi.map API): moves and zooms a map.MapView;
// the same as the old API's MapController.
package com.baidu.mapapi.map;

public class MapController extends com.baidu.mapapi.MapController {
	MapController(MapView mapView) {
		super(mapView);
	}
}
