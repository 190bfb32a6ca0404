// Stand-in for the Baidu map SDK (old com.baidu.mapapi): the map engine's location providers
// switch. It only records which providers are on; fixes come from com.baidu.location.LocationClient.
package com.baidu.mapapi;

public class MKLocationManager {
	private final boolean[] enabled = new boolean[2];

	MKLocationManager() {
	}

	public boolean enableProvider(int provider) {
		if (provider < 0 || provider >= enabled.length) {
			return false;
		}
		enabled[provider] = true;
		return true;
	}

	public boolean disableProvider(int provider) {
		if (provider < 0 || provider >= enabled.length) {
			return false;
		}
		enabled[provider] = false;
		return true;
	}
}
