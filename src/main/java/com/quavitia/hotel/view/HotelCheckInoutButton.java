/*
 * Shows a stay's check-in and check-out days as the button text and keeps the night count;
 * setCheckDate sets both, and getDaySub then reads the count.
 */
package com.quavitia.hotel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import java.util.Calendar;

/** The search form's date button: shows the check-in and check-out days and counts the nights. */
public class HotelCheckInoutButton extends Button {
	/**
	 * Night count read by getDaySub; it stays 1 until setCheckDate runs with two dates.
	 */
	private int daySub = 1;

	public HotelCheckInoutButton(Context context) {
		super(context);
	}

	public HotelCheckInoutButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCheckDate(Calendar in, Calendar out) {
		// A null date leaves both the text and the previous count as they were.
		if (in == null || out == null)
			return;
		// days between the two dates, whatever their time of day or a summer-time shift
		long d = (out.getTimeInMillis() + out.get(Calendar.ZONE_OFFSET) + out.get(Calendar.DST_OFFSET)) / 86400000L
				- (in.getTimeInMillis() + in.get(Calendar.ZONE_OFFSET) + in.get(Calendar.DST_OFFSET)) / 86400000L;
		// Each time is shifted to local wall-clock milliseconds before whole days are cut off, so
		// check-in 23:00 on the 5th and check-out 08:00 on the 6th give day 6 minus day 5, one
		// night.
		daySub = (int) d;
		setText(String.format("入住 %d月%d日  离店 %d月%d日", in.get(Calendar.MONTH) + 1, in.get(Calendar.DAY_OF_MONTH),
				out.get(Calendar.MONTH) + 1, out.get(Calendar.DAY_OF_MONTH)));
	}

	/** The number of nights. */
	public int getDaySub() {
		return daySub;
	}
}
