/*
 * Holds one stop of a train's timetable, with its per-seat prices keyed by short codes. Two
 * formatters render the prices as a "|"-joined list in a fixed seat order, one with a currency
 * suffix and one without. The time helpers parse "HH:MM" into minutes or seconds. They also
 * compute a stop-to-stop span in minutes that rolls over by whole days when the end time is
 * earlier.
 */
package com.quavitia.dalritec.huoche.bean;

import com.dalritec.libs.util.SclTools;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CheciDetail implements Serializable {

	public String mNo;
	public String mDepart;
	public String mDeparttime;
	public String mArrivetime;
	public String mStaytime;
	public String mDistance;
	/**
	 * Read by fixed codes in the price formatters. A value that is empty or "-" is left out, and
	 * codes outside their list never appear.
	 */
	public Map<String, String> mPrices = new HashMap<String, String>();
	
	public String getPricesString() {
		// Each present price is prefixed with "|" and the leading one is cut off at the end, so yz
		// "98.5" and edz "120" give "硬座98.5元|二等座120元". With no prices the result is an empty
		// string. The order is fixed by the code, not by the map.
		StringBuffer sb = new StringBuffer();
		String price;

		price = mPrices.get("yz");
		if (!SclTools.isEmpty(price) && !price.equals("-")) {
			sb.append("|");
			sb.append("硬座" + price + "元");
		}

		price = mPrices.get("rz");
		if (!SclTools.isEmpty(price) && !price.equals("-")) {
			sb.append("|");
			sb.append("软座" + price + "元");
		}

		price = mPrices.get("yws");
		if (!SclTools.isEmpty(price) && !price.equals("-")) {
			sb.append("|");
			sb.append("硬卧上" + price + "元");
		}

		price = mPrices.get("ywz");
		if (!SclTools.isEmpty(price) && !price.equals("-")) {
			sb.append("|");
			sb.append("硬卧中" + price + "元");
		}

		price = mPrices.get("ywx");
		if (!SclTools.isEmpty(price) && !price.equals("-")) {
			sb.append("|");
			sb.append("硬卧下" + price + "元");
		}

		price = mPrices.get("rws");
		if (!SclTools.isEmpty(price) && !price.equals("-")) {
			sb.append("|");
			sb.append("软卧上" + price + "元");
		}

		price = mPrices.get("rwx");
		if (!SclTools.isEmpty(price) && !price.equals("-")) {
			sb.append("|");
			sb.append("软卧下" + price + "元");
		}

		price = mPrices.get("ydz");
		if (!SclTools.isEmpty(price) && !price.equals("-")) {
			sb.append("|");
			sb.append("一等座" + price + "元");
		}

		price = mPrices.get("edz");
		if (!SclTools.isEmpty(price) && !price.equals("-")) {
			sb.append("|");
			sb.append("二等座" + price + "元");
		}

		price = mPrices.get("gjrws");
		if (!SclTools.isEmpty(price) && !price.equals("-")) {
			sb.append("|");
			sb.append("高级软卧上" + price + "元");
		}

		price = mPrices.get("gjrwx");
		if (!SclTools.isEmpty(price) && !price.equals("-")) {
			sb.append("|");
			sb.append("高级软卧下" + price + "元");
		}

		return sb.length() > 0 ? sb.substring(1) : "";
	}

	/**
	 * Uses the same keys, order and skipping rules as getPricesString, but adds no "元" suffix
	 * after each price.
	 */
	public String getPricesString_2() {
		StringBuffer sb = new StringBuffer();
		String price;

		price = mPrices.get("yz");
		if (!SclTools.isEmpty(price) && !price.equals("-")) {
			sb.append("|");
			sb.append("硬座" + price);
		}

		price = mPrices.get("rz");
		if (!SclTools.isEmpty(price) && !price.equals("-")) {
			sb.append("|");
			sb.append("软座" + price);
		}

		price = mPrices.get("yws");
		if (!SclTools.isEmpty(price) && !price.equals("-")) {
			sb.append("|");
			sb.append("硬卧上" + price);
		}

		price = mPrices.get("ywz");
		if (!SclTools.isEmpty(price) && !price.equals("-")) {
			sb.append("|");
			sb.append("硬卧中" + price);
		}

		price = mPrices.get("ywx");
		if (!SclTools.isEmpty(price) && !price.equals("-")) {
			sb.append("|");
			sb.append("硬卧下" + price);
		}

		price = mPrices.get("rws");
		if (!SclTools.isEmpty(price) && !price.equals("-")) {
			sb.append("|");
			sb.append("软卧上" + price);
		}

		price = mPrices.get("rwx");
		if (!SclTools.isEmpty(price) && !price.equals("-")) {
			sb.append("|");
			sb.append("软卧下" + price);
		}

		price = mPrices.get("ydz");
		if (!SclTools.isEmpty(price) && !price.equals("-")) {
			sb.append("|");
			sb.append("一等座" + price);
		}

		price = mPrices.get("edz");
		if (!SclTools.isEmpty(price) && !price.equals("-")) {
			sb.append("|");
			sb.append("二等座" + price);
		}

		price = mPrices.get("gjrws");
		if (!SclTools.isEmpty(price) && !price.equals("-")) {
			sb.append("|");
			sb.append("高级软卧上" + price);
		}

		price = mPrices.get("gjrwx");
		if (!SclTools.isEmpty(price) && !price.equals("-")) {
			sb.append("|");
			sb.append("高级软卧下" + price);
		}

		return sb.length() > 0 ? sb.substring(1) : "";
	}

	/**
	 * Adds the days only when the end clock time is earlier than the start. With days 1, 23:00 to
	 * 01:00 gives 1440 - 1380 + 60 = 120. From 08:00 to 10:30 gives 150 whatever days is.
	 */
	public final int calSpendTime(String stime, String etime, int days) {
		int startmm = toMinutes(stime);
		int endmm = toMinutes(etime);
		int spendmm;
		if (endmm < startmm) {
			spendmm = days * 24 * 60 - startmm + endmm;
		} else {
			spendmm = -startmm + endmm;
		}
		return spendmm;
	}

	/**
	 * Null or any string not exactly five characters gives 0. Hours are the first two characters
	 * and minutes everything after the third.
	 */
	public final int toMinutes(String time) {
		int ret = 0;
		if (time != null && time.length() == 5) {
			int hour = Integer.parseInt(time.substring(0, 2));
			int minute = Integer.parseInt(time.substring(3));
			ret = hour * 60 + minute;
		}
		return ret;
	}

	/**
	 * Uses the same parsing as toMinutes but returns seconds, e.g. "01:30" gives 5400. The product
	 * is computed in int and then widened to long.
	 */
	public static long toSeconds(String time) {
		long ret = 0;
		if (time != null && time.length() == 5) {
			int hour = Integer.parseInt(time.substring(0, 2));
			int minute = Integer.parseInt(time.substring(3));
			ret = hour * 60 * 60 + minute * 60;
		}
		return ret;
	}
}
