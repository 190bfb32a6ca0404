/*
 * Holds five public string fields for one weather entry, without behavior.
 */
package com.quavitia.dalritec.plane.bean;

public class Weather{
	public String mDate;
	public String mWeek;
	public String mTemp;
	public String mDes;
	public String mImage;
}
