/*
 * Creates Calendar and SimpleDateFormat objects that are all fixed to GMT+08:00 and the Chinese
 * locale, so dates parsed from yyyy-MM-dd strings and dates built from epoch milliseconds reduce
 * to the same midnight value and compare equal. Each method returns a new object, so callers can
 * change the result without affecting anyone else.
 */
package com.ralrazo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * @description 时间相关工具
 */
public class TrafficTimeUtils {

    public final static String YMD_FORMAT = "yyyy-MM-dd";
    public static final String GMT_8 = "GMT+08:00";

    // 每次获取都是 new
    public static Calendar getCalendar() {
        // A new instance on each call lets callers advance or clear it freely.
        return Calendar.getInstance(TimeZone.getTimeZone(GMT_8), Locale.CHINA);
    }


    public static Calendar getCalendar(long timeInMillis) {
        Calendar calendar = getCalendar();
        calendar.setTimeInMillis(timeInMillis);
        return calendar;
    }

    /**
     * Throws ParseException for text that does not start with a yyyy-MM-dd date; the result is
     * midnight GMT+8 with zero milliseconds.
     */
    public static Calendar getCalendarFromYYYYMMDD(String yyyyMMdd) throws ParseException {
        Date date = trafficSimpleDateFormat(YMD_FORMAT).parse(yyyyMMdd);
        Calendar calendar = getCalendar(date.getTime());
        return getToday(calendar.getTimeInMillis());
    }

    /**
     * A new formatter is returned on each call, so no formatter instance is shared between
     * callers.
     */
    public static SimpleDateFormat getSimpleDateFormat(String format, Locale local, TimeZone timeZone) {
        SimpleDateFormat mFormatter = new SimpleDateFormat(format, local);
        mFormatter.setTimeZone(timeZone);
        return mFormatter;
    }
    public static SimpleDateFormat trafficSimpleDateFormat(String format) {
        return getSimpleDateFormat(format, Locale.CHINA, TimeZone.getTimeZone(GMT_8));
    }

    public static Calendar getToday(long mill) {
        return getDate(mill);
    }

    /**
     * clear() then set(year, month, date) leaves every time field at zero, so 18:30:15.250 on a
     * day becomes 00:00:00.000 on the same day.
     */
    private static Calendar getDate(long mill) {
        Calendar cl = TrafficTimeUtils.getCalendar();
        cl.setTimeInMillis(mill);
        int year = cl.get(Calendar.YEAR);
        int month = cl.get(Calendar.MONTH);
        int date = cl.get(Calendar.DATE);
        cl.clear();
        cl.set(year, month, date);
        return cl;
    }

    /**
     * @param format 形如：yyyy-MM-dd
     * @return 日期使用的formatter
     */
    public static SimpleDateFormat buildSimpleDateFormat(String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.CHINA);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone(GMT_8));
        return simpleDateFormat;
    }

}
