// Stand-in for the Baidu map SDK (old com.baidu.mapapi): one place found by MKSearch.
package com.baidu.mapapi;

public class MKPoiInfo {
	public String name;
	public String address;
	public String city;
	public String phoneNum;
	public String postCode;
	/** BD-09 position. */
	public GeoPoint pt;
}
