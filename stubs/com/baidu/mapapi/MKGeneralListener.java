// Stand-in for the Baidu map SDK (old com.baidu.mapapi): the listener for the map engine's network
// and key-permission events. The stand-in engine has no server and never calls it.
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int error);

	void onGetPermissionState(int error);
}
