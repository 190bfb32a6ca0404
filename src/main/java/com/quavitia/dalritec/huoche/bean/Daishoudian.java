/*
 * Plain record of a named place with coordinates, phone, address, an mSend value and a distance.
 */
package com.quavitia.dalritec.huoche.bean;

public class Daishoudian {

	public String mName;
	public String mExt;
	public double mLa;
	public double mLo;
	public String mPhone;
	public String mAddress;
	public int mSend;
	
	public double mDistance;
}
