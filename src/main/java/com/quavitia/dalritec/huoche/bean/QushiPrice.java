/*
 * Pairs a date string with a price string, plus separate year, month and day numbers and a
 * selection flag.
 */
package com.quavitia.dalritec.huoche.bean;

public class QushiPrice {

	public String mDate;
	public String mPrice;
	
	public int year;
	public int month;
	public int day;
	
	public boolean mSelector;
	
	public QushiPrice(String date, String price) {
		mDate = date;
		mPrice = price;
	}
	
	public QushiPrice() {
		super();
	}
}
