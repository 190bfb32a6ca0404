/*
 * Fills two caller-owned maps, keyed by midnight GMT+8 Calendar values, with the label, enabled
 * flag and colors of each day the price calendar shows. getCalendarData seeds predays consecutive
 * days starting today, then setTimeRange enables the presale and reservation ranges, and finally
 * today and tomorrow are relabelled. getCalendarFromNet later fetches holiday data on an IO
 * thread, and on the main thread updateNetHolidayDate adds holiday marks and names to days that
 * are already enabled in the same maps. The holiday update never adds day models, so
 * getCalendarData must fill the maps first or the update changes nothing.
 */
package com.ralrazo;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meituan.android.time.SntpClock;
import com.meituan.widget.model.PriceCalendarModel;
import com.meituan.widget.model.style.DayStyle;
import com.rentarex.TrainRestAdapter;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 日历数据逻辑。
 */
public class CalendarPresenter {

    /**
     * Style codes compared with each holiday entry's getStyle() in updateNetHolidayDate to choose
     * the icon color.
     */
    public static final String HOLIDAY = "2";
    public static final String WORK = "1";

    // 可预约日期价格区显示的文字。
    public String reservationStr = "预约";

    /**
     * Colors are kept as hex strings because DayStyle stores strings; TrainDayCard turns them into
     * ints with Color.parseColor when it draws.
     */
    private String defaultDayTextColor = "#333333";
    private String defaultHolidayIconColor = "#FF9712";
    private String defaultWorkIconColor = "#1E66DD";
    private String defaultSelectColor = "#FF9210";
    private String defaultUnselectColor = "#CCCCCC";
    private String defaultGrayColor = "#B4BDC7";

    /**
     * @param predays           预售天数。
     * @param presellTimeRange  预售时间段
     * @param reserveTimeRange  可预定时间
     * @param calendarModelMap  日期显示数据
     * @param dayStyleMap       控制字体颜色等信息。
     */
    public void getCalendarData(int predays,
                                List<RangeItem> presellTimeRange,
                                List<RangeItem> reserveTimeRange,
                                @NonNull Map<Calendar, PriceCalendarModel> calendarModelMap,
                                @NonNull Map<Calendar, DayStyle> dayStyleMap) {
        // 存储普通日期和状态。
        Calendar currentDay = getCalandarWithoutHMS(SntpClock.currentTimeMillis());
        // Builds one entry per day from today onward; with predays of zero or less the maps get no
        // entries, and every later lookup misses and changes nothing.
        for (int days = predays; days > 0; days--) {
            PriceCalendarModel priceCalendarModel = new PriceCalendarModel();
            DayStyle dayStyle = new DayStyle();
            priceCalendarModel.setDaySection(Integer.toString(currentDay.get(Calendar.DAY_OF_MONTH)));
            // When a presale range is given, every day starts disabled and gray, and only the days
            // setTimeRange finds inside a range are enabled again; with no presale range, every
            // day starts enabled.
            if (!CollectionUtils.isEmpty(presellTimeRange)) {
                dayStyle.daySectionColor = this.defaultUnselectColor;
                priceCalendarModel.setIsEnable(false);
            } else {
                dayStyle.daySectionColor = this.defaultDayTextColor;
                priceCalendarModel.setIsEnable(true);
            }
            // The key must be a copy because currentDay is advanced in place below; storing
            // currentDay itself would give every entry the same mutable key.
            Calendar oneday = (Calendar) currentDay.clone();
            calendarModelMap.put(oneday, priceCalendarModel);
            dayStyleMap.put(oneday, dayStyle);
            currentDay.add(Calendar.DAY_OF_MONTH, 1);
        }
        // 设置预售时间段
        setTimeRange(presellTimeRange, defaultDayTextColor, defaultDayTextColor, calendarModelMap, dayStyleMap, false);
        // 设置可预约时间段
        setTimeRange(reserveTimeRange, defaultDayTextColor, defaultSelectColor, calendarModelMap, dayStyleMap, true);


        // 今天明天修改
        Calendar today = getCalandarWithoutHMS(SntpClock.currentTimeMillis());
        // A fresh midnight Calendar finds the entry because Calendar.equals compares the time
        // value and the calendar settings, and both are made the same way as the stored keys.
        PriceCalendarModel todayModel = calendarModelMap.get(today);
        if (todayModel != null) {
            todayModel.setDaySection("今天");
        }
        // This relabelling runs after setTimeRange because that method resets the label of every
        // day it visits to the plain day number. today is moved forward in place, so tomorrow is
        // the same object, one day later.
        today.add(Calendar.DAY_OF_MONTH, 1);
        Calendar tomorrow = today;
        PriceCalendarModel tomorrowModel = calendarModelMap.get(tomorrow);
        if (tomorrowModel != null) {
            tomorrowModel.setDaySection("明天");
        }
    }

    /**
     * 设置时间段内日期的可用状态和颜色。
     */
    private void setTimeRange(List<RangeItem> timeRange,
                              String daySectionColor,
                              String priceSectionColor,
                              @NonNull Map<Calendar, PriceCalendarModel> calendarModelMap,
                              @NonNull Map<Calendar, DayStyle> dayStyleMap,
                              boolean isReservation) {
        // A null or empty range list leaves both maps unchanged.
        if (!CollectionUtils.isEmpty(timeRange)) {
            for (RangeItem item : timeRange) {
                Calendar current;
                Calendar end;
                try {
                    // Both bounds parse to midnight GMT+8, the same form as the map keys, so the
                    // lookups below can match.
                    current = TrafficTimeUtils.getCalendarFromYYYYMMDD(item.start);
                    end = TrafficTimeUtils.getCalendarFromYYYYMMDD(item.finish);
                    // Both ends are included: a range whose start and finish fall on the same day
                    // visits that one day, and a start after the finish visits none.
                    while (current.before(end) || current.equals(end)) {
                        // Days outside the window that getCalendarData created have no model and
                        // are skipped, so a range can only enable days that are already in the
                        // maps.
                        PriceCalendarModel priceCalendarModel = calendarModelMap.get(current);
                        if (priceCalendarModel != null) {
                            priceCalendarModel.setIsEnable(true);
                            priceCalendarModel.setDaySection(Integer.toString(current.get(Calendar.DAY_OF_MONTH)));
                            if (isReservation) {
                                // Reservable days show reservationStr in their price area instead
                                // of a price.
                                priceCalendarModel.setPriceSection(reservationStr);
                            }
                            calendarModelMap.put(current, priceCalendarModel);
                        }
                        // The presale pass sets the day color and leaves the price color alone;
                        // only the reservation pass applies priceSectionColor.
                        DayStyle dayStyle = dayStyleMap.get(current);
                        if (dayStyle != null) {
                            dayStyle.daySectionColor = daySectionColor;
                            if (isReservation) {
                                dayStyle.priceSecitonColor = priceSectionColor;
                            }
                            dayStyleMap.put(current, dayStyle);
                        }
                        current.add(Calendar.DAY_OF_MONTH, 1);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
    }

    /**
     * clear() zeroes every field, including milliseconds, before the date is set again, so two
     * times on the same GMT+8 day give equal keys; for example, 23:59:59.999 becomes 00:00:00.000
     * of that day.
     */
    private Calendar getCalandarWithoutHMS(long time) {
        Calendar calendar = TrafficTimeUtils.getCalendar(time);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.clear();
        calendar.set(year, month, day);
        return calendar;
    }

    /**
     * The request runs on an IO scheduler and its result is delivered on the main thread, where
     * the caller's maps are changed and the callback is invoked.
     */
    public void getCalendarFromNet(Activity activity, @NonNull Map<Calendar,
            PriceCalendarModel> calendarModelMap, @NonNull Map<Calendar,
            DayStyle> dayStyleMap, final CalendarFetchCallback callback) {
        final Map<Calendar, PriceCalendarModel> calendarModelFinal = calendarModelMap;
        final Map<Calendar, DayStyle> dayStyleFinal = dayStyleMap;
        TrainRestAdapter.getInstance(activity.getApplicationContext()).getHoliday()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Holiday>() {
                    @Override
                    public void call(Holiday holiday) {
                        // A reply with no data but a non-empty message is ignored: the maps are
                        // left alone and the callback is not called.
                        if (holiday == null || (holiday.getData() == null && !TextUtils.isEmpty(holiday.getMessage()))) {
                            return;
                        }
                        updateNetHolidayDate(holiday, calendarModelFinal, dayStyleFinal);
                        if(callback != null) {
                            // The callback runs only after the maps have been updated, so it can
                            // refresh the view from them.
                            callback.calendarFetchTaskFinished(holiday.getData().getNotice());
                        }
                    }
                }, new Action1<Throwable>() {
                    // Errors are ignored: the maps keep their current state and the callback is
                    // not called.
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    public void updateNetHolidayDate(Holiday holiday, @NonNull Map<Calendar, PriceCalendarModel> calendarModelMap, @NonNull Map<Calendar, DayStyle>
            dayStyleMap) {
        // With no response, no data or an empty date list there is nothing to apply.
        if (holiday == null || holiday.getData() == null || CollectionUtils.isEmpty(holiday.getData().getDateList())) {
            return;
        }
        List<Holiday.DataBean.DateListBean> dateList = holiday.getData().getDateList();
        for (Holiday.DataBean.DateListBean datebean : dateList) {
            String dateStr = datebean.getDate();
            Date date;
            try {
                // Each entry is parsed on its own; an unparsable date skips only that entry and
                // the loop goes on.
                date = TrafficTimeUtils.trafficSimpleDateFormat("yyyy-MM-dd").parse(dateStr);
            } catch (ParseException e) {
                e.printStackTrace();
                continue;
            }
            // Parsing yyyy-MM-dd in GMT+8 already gives midnight with zero milliseconds, and
            // clearing the hour, minute and second keeps this key equal to the keys built by
            // getCalandarWithoutHMS.
            Calendar c = TrafficTimeUtils.getCalendar();
            c.clear();
            c.setTime(date);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            PriceCalendarModel priceCalendarModel = calendarModelMap.get(c);
            DayStyle dayStyle = dayStyleMap.get(c);
            // Holiday data only marks days inside the window that are enabled; disabled and
            // out-of-window days keep their look.
            if (priceCalendarModel == null || !priceCalendarModel.isEnable()) {
                continue;
            }
            // A day can have a model but no style, so a style is created and stored before colors
            // are written to it.
            if (dayStyle == null) {
                dayStyle = new DayStyle();
                dayStyleMap.put(c, dayStyle);
            }
            priceCalendarModel.setHolidaySection(datebean.getIcon());
            // A style of HOLIDAY gets the holiday icon color; WORK and any other value get the
            // work icon color.
            if (TextUtils.equals(datebean.getStyle(), HOLIDAY)) {
                dayStyle.holidayColor = defaultHolidayIconColor;
            } else if (TextUtils.equals(datebean.getStyle(), WORK)) {
                dayStyle.holidayColor = defaultWorkIconColor;
            } else {
                dayStyle.holidayColor = defaultWorkIconColor;
            }
            // A non-null holiday name replaces the day label, including a today or tomorrow label
            // set earlier by getCalendarData.
            if (datebean.getHoliday() != null) {
                priceCalendarModel.setDaySection(datebean.getHoliday());
            } else {
                // With no holiday name, an existing label is kept and only an empty one is filled
                // with the day of the month.
                if (TextUtils.isEmpty(priceCalendarModel.getDaySection())) {
                    priceCalendarModel.setDaySection(Integer.toString(c.get(Calendar.DAY_OF_MONTH)));
                }
            }
        }
    }

}
