// Stand-in for the Baidu map SDK (old com.baidu.mapapi): the map engine. It gives the context that
// searches run in and the location-providers switch. There is no key server: init checks no key
// and calls no listener; start and stop have nothing to run.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	private final Context context;
	private final MKLocationManager locationManager = new MKLocationManager();

	public BMapManager(Context context) {
		this.context = context;
	}

	public boolean init(String key, MKGeneralListener listener) {
		return true;
	}

	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}

	public MKLocationManager getLocationManager() {
		return locationManager;
	}

	Context getContext() {
		return context;
	}
}
