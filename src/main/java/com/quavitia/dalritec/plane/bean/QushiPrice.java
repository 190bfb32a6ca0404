/*
 * Holds a price for one date. Equality and hashing use only the year, month and day ints, which
 * the two-string constructor leaves at 0, so mDate and mPrice never affect them.
 */
package com.quavitia.dalritec.plane.bean;

public class QushiPrice {
	public String mPrice;
	public String mDate;
	public int year;
	public int month;
	public int day;

	public boolean mSelector;
	
	public QushiPrice() {}
	
	public QushiPrice(String date, String price) {
		mDate = date;
		mPrice = price;
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o != null && o instanceof QushiPrice) {
			QushiPrice qushiPrice = (QushiPrice) o;
			if (year == qushiPrice.year && month == qushiPrice.month && day == qushiPrice.day) {
				result = true;
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		// E.g. 2013-3-6 hashes to 37 + 7 * (2013 + 3 + 6) = 14191.
		int res = 37;
		res += 7 * year;
		res += 7 * month;
		res += 7 * day;
		return res;
	}
	
}
