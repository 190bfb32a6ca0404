/*
 * Holds two string values, which start as "dck" and "0", read and replaced through plain getters
 * and setters.
 */
package com.quavitia.dalritec.hotel.bean;

public class CallMessage {
	private String mEvt = "dck";
	private String mTouch = "0";
	public String getmEvt() {
		return mEvt;
	}
	public void setmEvt(String mEvt) {
		this.mEvt = mEvt;
	}
	public String getmTouch() {
		return mTouch;
	}
	public void setmTouch(String mTouch) {
		this.mTouch = mTouch;
	}
}
