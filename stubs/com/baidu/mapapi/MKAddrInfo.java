// Stand-in for the Baidu map SDK (old com.baidu.mapapi): a reverse-geocoding result: the point
// asked about, its address, and the places the geocoder gave there.
package com.baidu.mapapi;

import java.util.ArrayList;

public class MKAddrInfo {
	public GeoPoint geoPt;
	public String strAddr;
	public MKGeocoderAddressComponent addressComponents;
	public ArrayList<MKPoiInfo> poiList;
}
