/*
 * Converts a Gregorian day to Chinese lunar month and day text. ChineseCalendar does the date
 * conversion, and its month index and day number are then looked up in the tables below.
 */
package com.quavitia.dalritec.hotel.calendar;

import android.icu.util.ChineseCalendar;
import android.icu.util.GregorianCalendar;

/**
 * Chinese lunar dates for the calendar screen, worked out by the platform's ChineseCalendar.
 */
public class LunarCalendar {

	/**
	 * Indexed by ChineseCalendar.MONTH, which counts from 0, so index 0 is the first month.
	 */
	private static final String[] MONTHS = { "正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月",
			"十月", "冬月", "腊月" };
	/**
	 * Chosen by day / 10: the prefix for days 1-9, 11-19, 21-29 and 31.
	 */
	private static final String[] TENS = { "初", "十", "廿", "三" };
	private static final String[] DIGITS = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };

	/**
	 * The lunar date of a Gregorian day (month 1-12). With withMonth the month comes first
	 * ("正月初五"); without it the day alone, except on the first of a month, which gives the
	 * month ("二月", "闰四月").
	 */
	public String getLunarDate(int year, int month, int day, boolean withMonth) {
		// GregorianCalendar months count from 0, hence month - 1.
		GregorianCalendar gregorian = new GregorianCalendar(year, month - 1, day);
		ChineseCalendar chinese = new ChineseCalendar(gregorian.getTime());
		int lunarMonth = chinese.get(ChineseCalendar.MONTH);
		int lunarDay = chinese.get(ChineseCalendar.DAY_OF_MONTH);
		// A leap month carries the same number as the month before it, so only this prefix tells
		// the two apart.
		boolean leap = chinese.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
		String monthText = (leap ? "闰" : "") + MONTHS[lunarMonth];
		if (withMonth) {
			return monthText + dayText(lunarDay);
		}
		return lunarDay == 1 ? monthText : dayText(lunarDay);
	}

	/**
	 * Gives the text for day 1-30. For example, 15 gives TENS[1] + DIGITS[4] = "十五" and 23 gives
	 * "廿三". Multiples of ten are handled first because day % 10 - 1 would be -1 for them.
	 */
	static String dayText(int day) {
		if (day == 10) {
			return "初十";
		}
		if (day == 20) {
			return "二十";
		}
		if (day == 30) {
			return "三十";
		}
		return TENS[day / 10] + DIGITS[day % 10 - 1];
	}
}
