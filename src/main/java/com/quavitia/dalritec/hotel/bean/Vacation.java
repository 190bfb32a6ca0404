/*
 * Holds one holiday calendar entry: a workday string, the holiday name and its date as seconds
 * since the epoch.
 */
package com.quavitia.dalritec.hotel.bean;

import com.dalritec.libs.util.SclTools;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Vacation {

	private String workday;
	private String holidayName;
	private long date;
	private long timeStamp;

	public String getWorkday() {
		return workday;
	}

	public void setWorkday(String workday) {
		this.workday = workday;
	}

	public String getHolidayName() {
		return holidayName;
	}

	public void setHolidayName(String holidayName) {
		this.holidayName = holidayName;
	}

	public long getDate() {
		return date;
	}

	/**
	 * Parses yyyy-MM-dd in the default time zone and stores the result in seconds. On empty or
	 * unparsable input, date falls back to the last successfully parsed timeStamp, or 0 if none
	 * was parsed.
	 */
	public void setDate(String date) {
		if (!SclTools.isEmpty(date)) {
			DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date mData = format1.parse(date);
				timeStamp = mData.getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		this.date = timeStamp / 1000;
	}

}
