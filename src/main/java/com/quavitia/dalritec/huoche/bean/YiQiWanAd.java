/*
 * Turns one JSON ad object into three plain string fields; optString makes any absent key an empty
 * string.
 */
package com.quavitia.dalritec.huoche.bean;

import org.json.JSONObject;

/** One entry of the ad-title list (/getAdTitle/): its id, title and link. */
public class YiQiWanAd {
	public String mId;
	public String mTitle;
	public String mUrl;

	public YiQiWanAd(JSONObject obj) {
		mId = obj.optString("id");
		mTitle = obj.optString("title");
		mUrl = obj.optString("url");
	}
}
