// Stand-in for the Baidu map SDK (old com.baidu.mapapi): the Activity that hosts MapViews, tied to
// a started BMapManager by initMapActivity.
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	private BMapManager manager;

	public boolean initMapActivity(BMapManager manager) {
		this.manager = manager;
		return manager != null;
	}

	protected abstract boolean isRouteDisplayed();
}
