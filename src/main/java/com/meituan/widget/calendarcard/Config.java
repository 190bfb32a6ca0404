/*
 * Holds a calendar's setup, derived from a map of dates to price models. The constructor reduces
 * the keys to a sorted list of month starts and records the earliest and latest key instants.
 * Per-month getters filter the price map and the day-style map to a one-month window. Setters keep
 * the selection state: the list of selected dates and the first and second picks.
 */
package com.meituan.widget.calendarcard;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;

import com.meituan.widget.R;
import com.meituan.widget.model.PriceCalendarModel;
import com.meituan.widget.model.SelectedMessage;
import com.meituan.widget.model.style.DayStyle;
import com.meituan.widget.model.style.GlobalStyle;
import com.meituan.widget.utils.BaseConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Config {
    /**
     * 在此设置的时间格式：在月份切换面板的title时间显示
     */
    private SimpleDateFormat headTimeSimpleDateFormat = new SimpleDateFormat("yyyy年 MM月", Locale.getDefault());
    @LayoutRes
    private int verticalMonthHeadLayout = R.layout.trip_hplus_calendarcard_header_view;

    /**
     * 日历显示范围
     */
    private final List<Calendar> initCalendar = new ArrayList<>();
    /**
     * These hold the exact earliest and latest key instants, not month starts.
     */
    private Calendar startCalendar;
    private Calendar endCalendar;
    private Calendar firstSelected, secondSelected;
    public GlobalStyle globalStyle;
    /**
     * Never null: it starts as an empty HashMap, and the setter ignores null.
     */
    private Map<Calendar, SelectedMessage> selectedMessageMap = new HashMap<>();
    // 已选中的日期
    private final List<Calendar> selectedCalendar = new ArrayList<>();
    /**
     * May be null, in which case getDayStyle returns null.
     */
    public Map<Calendar, DayStyle> dayStyleMap;
    private Map<Calendar, PriceCalendarModel> priceCalendarModelMap;// 价格日历model，日期-模型

    /**
     * 根据价格日历数据计算显示的月份及起止时间
     *
     * @param priceCalendarModelMap
     */
    public Config(@NonNull Map<Calendar, PriceCalendarModel> priceCalendarModelMap) {
        // The map is kept by reference, and the month filters read it later.
        this.priceCalendarModelMap = priceCalendarModelMap;
        long minCalendar = Long.MAX_VALUE;// 最小最大时间,表示范围
        long maxCalendar = Long.MIN_VALUE;
        initCalendar.clear();
        // A null map leaves initCalendar empty and both startCalendar and endCalendar null.
        if (priceCalendarModelMap != null) {
            Iterator<Calendar> iterator = priceCalendarModelMap.keySet().iterator();
            while (iterator.hasNext()) {
                Calendar c = iterator.next();
                long currentTime = c.getTimeInMillis();
                if (currentTime < minCalendar) {
                    minCalendar = currentTime;
                }
                if (currentTime > maxCalendar) {
                    maxCalendar = currentTime;
                }

                // init calendar's month only: first day, hour, minute, second and millisecond cleared
                c = (Calendar) c.clone();
                c.set(Calendar.DAY_OF_MONTH, c.getActualMinimum(Calendar.DAY_OF_MONTH));
                c.set(Calendar.MILLISECOND, c.getActualMinimum(Calendar.MILLISECOND));
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                // contains relies on Calendar.equals, so days of one month collapse to one entry:
                // keys Mar 5, Mar 20 and Apr 2 give Mar 1 and Apr 1.
                if (!initCalendar.contains(c)) {
                    initCalendar.add(c);
                }
            }

            // Cloning a key keeps its time zone and settings; only the time is overwritten below.
            // For an empty map the sentinels stay, so start gets Long.MAX_VALUE and end gets
            // Long.MIN_VALUE.
            if (initCalendar.size() != 0) {
                Calendar c = initCalendar.get(0);
                startCalendar = (Calendar) c.clone();
                endCalendar = (Calendar) c.clone();
            } else {
                startCalendar = Calendar.getInstance();
                endCalendar = Calendar.getInstance();
            }
            startCalendar.setTimeInMillis(minCalendar);
            endCalendar.setTimeInMillis(maxCalendar);
            //sort the initCalendar from the min to max
            Collections.sort(initCalendar);
        }
    }

    public List<Calendar> getInitCalendar() {
        return initCalendar;
    }

    public Calendar getStartCalendar() {
        return startCalendar;
    }

    public Calendar getEndCalendar() {
        return endCalendar;
    }

    @NonNull
    public List<Calendar> getSelectedCalendar() {
        return selectedCalendar;
    }


    public Map<Calendar, PriceCalendarModel> getPriceCalendarModelMap() {
        return priceCalendarModelMap;
    }

    /**
     * 获取当前显示月包含的数据
     *
     * @param currentCalendar
     * @return
     */
    public Map<Calendar, PriceCalendarModel> getPriceCalendarModelMap(Calendar currentCalendar) {
        // The window is half-open, [current, current + 1 month). With current at Mar 1 00:00, keys
        // from Mar 1 up to but excluding Apr 1 00:00 are kept. The result reuses the source keys
        // and values.
        Calendar endCalendar = (Calendar) currentCalendar.clone();
        endCalendar.add(Calendar.MONTH, 1);
        Map<Calendar, PriceCalendarModel> disPlayMounth = new HashMap<>();
        if (priceCalendarModelMap != null) {

            Iterator<Calendar> iterator = priceCalendarModelMap.keySet().iterator();
            while (iterator.hasNext()) {
                Calendar calendar = iterator.next();
                long calendarTimeInMillis = calendar.getTimeInMillis();
                if (calendarTimeInMillis >= currentCalendar.getTimeInMillis()
                        && calendarTimeInMillis < endCalendar.getTimeInMillis()) {
                    disPlayMounth.put(calendar, priceCalendarModelMap.get(calendar));
                }
            }
        } else {
            // A null source gives null, while a month with no entries gives an empty map.
            disPlayMounth = null;
        }
        return disPlayMounth;
    }

    public Map<Calendar, DayStyle> getDayStyle(Calendar currentCalendar) {
        Calendar endCalendar = (Calendar) currentCalendar.clone();
        endCalendar.add(Calendar.MONTH, 1);
        Map<Calendar, DayStyle> dayStyleHashMap = new HashMap<>();
        if (dayStyleMap != null) {
            Iterator<Calendar> iterator = dayStyleMap.keySet().iterator();
            while (iterator.hasNext()) {
                Calendar next = iterator.next();
                long calendarTimeInMillis = next.getTimeInMillis();
                if (calendarTimeInMillis >= currentCalendar.getTimeInMillis() && calendarTimeInMillis < endCalendar.getTimeInMillis()) {
                    dayStyleHashMap.put(next, dayStyleMap.get(next));
                }
            }
        } else {
            dayStyleHashMap = null;
        }
        return dayStyleHashMap;
    }

    /**
     * Replaces the whole list but leaves firstSelected and secondSelected unchanged.
     */
    public void setSelectedCalendar(Calendar calendar) {
        selectedCalendar.clear();
        selectedCalendar.add(calendar);
    }

    public void setSelectedCalendar(List<Calendar> calendar) {
        selectedCalendar.clear();
        selectedCalendar.addAll(calendar);
    }

    /**
     * 设置选中的起止日期
     *
     * @param firstSelected  第一次选中
     * @param secondSelected 第二次选择
     */
    public void setSelectedCalendar(Calendar firstSelected, Calendar secondSelected) {
        selectedCalendar.clear();
        // With both ends set, the list gets the days BaseConfig.getDays returns for the pair.
        // Otherwise only the non-null one is stored, and the field for a null argument keeps its
        // earlier value.
        if (firstSelected != null && secondSelected != null) {
            this.firstSelected = firstSelected;
            this.secondSelected = secondSelected;
            selectedCalendar.addAll(BaseConfig.getDays(firstSelected, secondSelected, priceCalendarModelMap, true));
        } else {
            if (firstSelected != null) {
                this.firstSelected = firstSelected;
                selectedCalendar.add(firstSelected);
            }
            if (secondSelected != null) {
                this.secondSelected = secondSelected;
                selectedCalendar.add(secondSelected);
            }
        }
    }

    public Calendar getFirstSelected() {
        return firstSelected;
    }

    public Calendar getSecondSelected() {
        return secondSelected;
    }

    public Map<Calendar, SelectedMessage> getSelectedMessageMap() {
        return selectedMessageMap;
    }

    public void setFirstSelected(Calendar firstSelected) {
        this.firstSelected = firstSelected;
    }

    public void setSecondSelected(Calendar secondSelected) {
        this.secondSelected = secondSelected;
    }

    public SimpleDateFormat getHeadTimeSimpleDateFormat() {
        return headTimeSimpleDateFormat;
    }

    public int getVerticalMonthHeadLayout() {
        return verticalMonthHeadLayout;
    }

    public void setVerticalMonthHeadLayout(@LayoutRes int verticalMonthHeadLayout) {
        this.verticalMonthHeadLayout = verticalMonthHeadLayout;
    }

    public void setHeadTimeSimpleDateFormat(SimpleDateFormat headTimeSimpleDateFormat) {
        // Null is ignored, so a format is always available for month titles.
        if (headTimeSimpleDateFormat != null) {

            this.headTimeSimpleDateFormat = headTimeSimpleDateFormat;
        }
    }

    public void setSelectedMessageMap(Map<Calendar, SelectedMessage> selectedMessageMap) {
        if (selectedMessageMap != null) {

            this.selectedMessageMap = selectedMessageMap;
        }
    }
}
