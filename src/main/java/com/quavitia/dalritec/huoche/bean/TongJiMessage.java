/*
 * Holds one statistics event as strings: its source, ad link, an id, and exposure and click flags.
 */
package com.quavitia.dalritec.huoche.bean;

public class TongJiMessage {

	private String mEVT="";			//		打点来源
	private String mLid="";			//		广告链接
	private String mAid="";
	/**
	 * Both flags default to "0", meaning not yet shown and not yet clicked; every field starts
	 * non-null.
	 */
	private String mShow="0";		//		来源曝光，默认未曝光
	private String mTouch="0";		//		来源点击，默认无点击
	
	public String getmEVT() {
		return mEVT;
	}
	public void setmEVT(String mEVT) {
		this.mEVT = mEVT;
	}
	public String getmLid() {
		return mLid;
	}
	public void setmLid(String mLid) {
		this.mLid = mLid;
	}
	public String getmShow() {
		return mShow;
	}
	public void setmShow(String mShow) {
		this.mShow = mShow;
	}
	public String getmTouch() {
		return mTouch;
	}
	public void setmTouch(String mTouch) {
		this.mTouch = mTouch;
	}
	public String getmAid() {
		return mAid;
	}
	public void setmAid(String mAid) {
		this.mAid = mAid;
	}
	
}
