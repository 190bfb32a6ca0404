// Stand-in for the Baidu map SDK (new com.baidu.mapapi.map API): the map view, the same plain view
// as the old API's MapView, with the new API's life-cycle calls (which have nothing to hold or
// free here).
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;

public class MapView extends com.baidu.mapapi.MapView {
	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected com.baidu.mapapi.MapController createController() {
		return new MapController(this);
	}

	@Override
	public MapController getController() {
		return (MapController) super.getController();
	}

	public void onResume() {
		invalidate();
	}

	public void onPause() {
	}

	public void destroy() {
		getOverlays().clear();
	}
}
