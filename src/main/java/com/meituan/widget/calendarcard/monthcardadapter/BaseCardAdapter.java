/*
 * Holds one month's grid as a list of dates plus per-date price models and styles, and caches the
 * day-card views drawn for each cell index. setData and setStyleData keep the caller's maps by
 * reference. The head and tail helpers then insert disabled placeholder dates into the list and
 * write matching entries into those same maps, so both maps must be set before the helpers run.
 * The list runs Sunday-first, seven cells per row, and a cell's list index is also its key in the
 * card cache. Subclasses supply the card types, the counts, the heights and the per-card binding.
 */
package com.meituan.widget.calendarcard.monthcardadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.meituan.widget.calendarcard.daycard.BaseDayCard;
import com.meituan.widget.calendarcard.monthcardbackground.MonthCardBackground;
import com.meituan.widget.interfaces.OnCardClick;
import com.meituan.widget.interfaces.OnContinueClicked;
import com.meituan.widget.interfaces.OnPreCalendarClick;
import com.meituan.widget.model.PriceCalendarModel;
import com.meituan.widget.model.style.DayStyle;
import com.meituan.widget.utils.BaseConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class BaseCardAdapter {
    /**
     * Column of Saturday in a Sunday-first row and the largest value getDaySpacing returns;
     * addTailOfWeek subtracts from it to count the cells left in the last row.
     */
    protected static final int START_WEEK_SPACING = 6;
    protected static final int HEIGHT = 255;
    public static final int MIN_MONTHCARD_BUFFER_SIZE = 4;
    public static final int MAX_MONTHCARD_BUFFER_SIZE = 18;

    // 用于判断是不是最后一个月
    public boolean isLastMonth = false;

    public boolean isFirstMonth = false;
    protected final Context mContext;
    protected Map<Calendar, PriceCalendarModel> priceCalendarModels;
    protected Map<Calendar, DayStyle> dayStyles;
    /**
     * Dates in grid order. A cell's index here is the same index used for dayCards and
     * getCalendar. setData sorts the list, and the helpers below keep it in order by inserting
     * placeholders at computed positions.
     */
    protected final List<Calendar> calendars;
    public BaseConfig.SelectMode selectMode = BaseConfig.SelectMode.single;
    protected int height = HEIGHT;

    protected SparseArray<BaseCardAdapter> adapters = new SparseArray<>();
    protected OnCardClick onCardClick;
    protected OnContinueClicked onContinueClick;
    protected Calendar startDate;
    protected Calendar lastDate;
    protected Calendar dateDisplay;
    protected OnPreCalendarClick onPreCalendarClick;

    protected final SparseArray<BaseDayCard> dayCards;

    public BaseCardAdapter(Context context) {
        dayCards = new SparseArray<>();
        this.mContext = context;
        calendars = new ArrayList<>();
    }


    /**
     * Reuses the cached card only when the cache holds more entries than index and one is stored
     * under it. Otherwise it asks the subclass for a new card and stores it under index. The
     * position and size arguments are not used here.
     */
    public BaseDayCard getBaseDayCard(Context context, int index, int cellX, int cellY, int width, int height) {
        BaseDayCard result = null;
        if (dayCards.size() > index) {
            result = getBaseDayCardInCache(index);
        }
        if (result == null) {
            result = generaterDayCard(context);
            dayCards.put(index, result);
        }
        return result;
    }

    public final BaseDayCard getBaseDayCardInCache(int index) {
        return dayCards.get(index);
    }

    public boolean isEmpty() {
        return getCount() == 0;
    }

    public void setStartDate(Calendar startDate) {
        this.startDate = startDate;
    }

    public void setLastDate(Calendar lastDate) {
        this.lastDate = lastDate;
    }

    public void setDateDisplay(Calendar dateDisplay) {
        this.dateDisplay = dateDisplay;
    }

    /**
     * Only a Map is accepted: its keys are copied into calendars and sorted by time, while the map
     * itself is kept rather than copied, so later placeholders land in the caller's map. Any other
     * value leaves the list empty and the earlier model map in place.
     */
    public void setData(Object data) {
        calendars.clear();
        if (data instanceof Map<?, ?>) {
            calendars.addAll(((Map<Calendar, PriceCalendarModel>) data).keySet());
            priceCalendarModels = (Map<Calendar, PriceCalendarModel>) data;
            Collections.sort(calendars);
        }
    }

    /**
     * A non-Map value is ignored and the earlier map stays. The helpers that add grey placeholders
     * write into this map, so it must be set before they run.
     */
    public void setStyleData(Object data) {
        if (data instanceof Map<?, ?>) {
            dayStyles = (Map<Calendar, DayStyle>) data;
        }
    }

    /**
     * Counts the cells that precede a Calendar.DAY_OF_WEEK in a Sunday-first row: Sunday (1) gives
     * 0, Wednesday (4) gives 3 and Saturday (7) gives 6.
     */
    protected int getDaySpacing(int week) {
        if (Calendar.SATURDAY == week) {
            return START_WEEK_SPACING;
        }
        return week - 1;
    }

    /**
     * 横向日历填充月初
     *
     * @param dateTime 当月日期
     */
    protected int addHeadForHorizen(Calendar dateTime, boolean isVertical) {
        // Works on clones so the caller's date is untouched; calendar starts on the 1st and now
        // marks the month's last day.
        Calendar calendar = (Calendar) dateTime.clone();
        Calendar now = (Calendar) dateTime.clone();

        calendar.set(Calendar.DAY_OF_MONTH, dateTime.getActualMinimum(Calendar.DAY_OF_MONTH));
        now.set(Calendar.DAY_OF_MONTH, dateTime.getActualMaximum(Calendar.DAY_OF_MONTH));
        // The previous-month cells go in first, so index starts just after them, at the first real
        // date.
        int index = addDayOfPreMonth(calendar, isVertical);
        // Walks every day of the month except the last. While index points at an existing date, a
        // day with a smaller day-of-month is missing, so a disabled grey placeholder is inserted
        // there; index advances either way. Example: the month starts on a Sunday and has data for
        // days 10 and 15. Days 1-9 go in before 10, and days 11-14 go in before 15. Past the list
        // end nothing is inserted.
        while (calendar.getTimeInMillis() < now.getTimeInMillis()) {
            if (index < calendars.size() && calendar.get(Calendar.DAY_OF_MONTH) < calendars.get(index).get(Calendar.DAY_OF_MONTH)) {
                Calendar addDayCalendar = (Calendar) calendar.clone();
                calendars.add(index, addDayCalendar);
                if (!isVertical) {
                    PriceCalendarModel priceCalendarModel = new PriceCalendarModel();
                    priceCalendarModel.setIsEnable(false);
                    priceCalendarModels.put(addDayCalendar, priceCalendarModel);
                    DayStyle dayStyle = new DayStyle();
                    dayStyle.daySectionColor = "#FFCCCCCC";
                    dayStyles.put(addDayCalendar, dayStyle);
                } else {
                    PriceCalendarModel priceCalendarModel = new PriceCalendarModel();
                    priceCalendarModel.setIsEnable(false);
                    priceCalendarModels.put(addDayCalendar, priceCalendarModel);
                    DayStyle dayStyle = new DayStyle();
                    dayStyle.daySectionColor = "#FFCCCCCC";
                    dayStyles.put(addDayCalendar, dayStyle);
                }
                ++index;
            } else {
                ++index;
            }
            calendar.add(Calendar.DATE, 1);
        }
        // The result is the leading count plus the number of days walked, so it can exceed the
        // list size.
        return index;
    }

    /**
     * 横向日历填充月末
     *
     * @param dateTime 当月日期
     */
    protected void addTailForHorizen(Calendar dateTime) {
        Calendar calendar = (Calendar) dateTime.clone();
        Calendar now = (Calendar) dateTime.clone();
        calendar.set(Calendar.DAY_OF_MONTH, dateTime.getActualMinimum(Calendar.DAY_OF_MONTH));
        now.set(Calendar.DAY_OF_MONTH, dateTime.getActualMaximum(Calendar.DAY_OF_MONTH));
        int index = calendars.size();
        // Appends each day, through the last one, whose day-of-month is above that of the current
        // final entry. Each appended day becomes the new final entry, so this fills the run after
        // the last real date. An empty list would make calendars.get(size - 1) throw.
        while (calendar.getTimeInMillis() <= now.getTimeInMillis()) {
            if (calendar.get(Calendar.DAY_OF_MONTH) > calendars.get(calendars.size() - 1).get(Calendar.DAY_OF_MONTH)) {
                Calendar addDayCalendar = (Calendar) calendar.clone();
                calendars.add(index, addDayCalendar);
                PriceCalendarModel priceCalendarModel = new PriceCalendarModel();
                priceCalendarModel.setIsEnable(false);
                DayStyle dayStyle = new DayStyle();
                dayStyle.daySectionColor = "#FFCCCCCC";

                dayStyles.put(addDayCalendar, dayStyle);
                priceCalendarModels.put(addDayCalendar, priceCalendarModel);
                ++index;
            }
            calendar.add(Calendar.DATE, 1);
        }
        // Then pads the final row out to Saturday with days from the next month.
        addTailOfWeek(now);
    }

    /**
     * 填补末周剩余的日期
     *
     * @param dateTime 月末日期
     */
    protected int addTailOfWeek(Calendar dateTime) {
        int dayWeek = dateTime.get(Calendar.DAY_OF_WEEK);
        // Counts the cells left after the month's last day in its row. A Thursday end (5) gives 6
        // - 4 = 2, which adds Friday and Saturday; a Saturday end gives 0 and adds nothing.
        int currentSpacing = START_WEEK_SPACING - getDaySpacing(dayWeek);
        int index = calendars.size();
        if (currentSpacing > 0) {
            Calendar dateTemp = (Calendar) dateTime.clone();

            for (int i = 0; i < currentSpacing; i++) {
                dateTemp.add(Calendar.DATE, 1);
                Calendar addDayCalendar = (Calendar) dateTemp.clone();
                calendars.add(index, addDayCalendar);
                // Trailing cells are disabled with a blank day section and get no DayStyle entry.
                PriceCalendarModel priceCalendarModel = new PriceCalendarModel();
                priceCalendarModel.setIsEnable(false);
                priceCalendarModel.setDaySection(" ");
                priceCalendarModels.put(addDayCalendar, priceCalendarModel);
                ++index;
            }
        }
        return index;
    }

    /**
     * 填补前一个月的日期,目的是要填满每周
     *
     * @param dateTime 月初日期
     */
    protected int addDayOfPreMonth(Calendar dateTime, boolean isVertical) {
        int dayWeek = dateTime.get(Calendar.DAY_OF_WEEK);
        // The number of previous-month days needed before the 1st, e.g. 3 when the 1st falls on a
        // Wednesday.
        int currentSpacing = getDaySpacing(dayWeek);
        int index = 0;
        if (currentSpacing > 0) {
            Calendar dateTemp = (Calendar) dateTime.clone();
            // Moving to day max - spacing + 1 of the previous month makes the loop yield that
            // month's final days in ascending order. For a 31-day month and spacing 3 that is 29,
            // 30 and 31, at indices 0, 1 and 2.
            dateTemp.add(Calendar.MONTH, -1);
            dateTemp.set(Calendar.DAY_OF_MONTH, dateTemp.getActualMaximum(Calendar.DAY_OF_MONTH) - currentSpacing + 1);
            for (int i = 0; i < currentSpacing; i++) {
                Calendar addDayCalendar = (Calendar) dateTemp.clone();
                calendars.add(index, addDayCalendar);
                // Horizontal grids grey these days out with a DayStyle; vertical ones get no style
                // and a blank day section instead.
                if (!isVertical) {
                    PriceCalendarModel priceCalendarModel = new PriceCalendarModel();
                    priceCalendarModel.setIsEnable(false);
                    DayStyle dayStyle = new DayStyle();
                    dayStyle.daySectionColor = "#FFCCCCCC";
                    priceCalendarModels.put(addDayCalendar, priceCalendarModel);
                    dayStyles.put(addDayCalendar, dayStyle);
                } else {
                    PriceCalendarModel priceCalendarModel = new PriceCalendarModel();
                    priceCalendarModel.setIsEnable(false);
                    priceCalendarModel.setDaySection(" ");
                    priceCalendarModels.put(addDayCalendar, priceCalendarModel);
                }
                ++index;
                dateTemp.add(Calendar.DATE, 1);
            }
        }
        // Returns the number of leading cells inserted, which is the index where the month's own
        // dates begin.
        return index;
    }

    /**
     * 填充首周中该日期之前的日期
     *
     * @param dateTime 首个日期
     */
    protected int addHeadOfWeek(Calendar dateTime) {
        // Inserts the days before dateTime in its week at the front of the list as disabled grey
        // placeholders. Each step goes one day back and is inserted at the very front.
        int dayWeek = dateTime.get(Calendar.DAY_OF_WEEK);
        // For a Tuesday (3) the Monday goes in first and then the Sunday in front of it, so the
        // list stays in date order.
        int currentSpacing = getDaySpacing(dayWeek);
        int index = 0;
        if (currentSpacing > 0) {
            Calendar dateTemp = (Calendar) dateTime.clone();
            for (int i = 0; i < currentSpacing; i++) {
                dateTemp.add(Calendar.DATE, -1);
                Calendar addDayCalendar = (Calendar) dateTemp.clone();
                calendars.add(0, addDayCalendar);
                PriceCalendarModel priceCalendarModel = new PriceCalendarModel();
                priceCalendarModel.setIsEnable(false);
                DayStyle dayStyle = new DayStyle();
                dayStyle.daySectionColor = "#FFCCCCCC";
                priceCalendarModels.put(addDayCalendar, priceCalendarModel);
                dayStyles.put(addDayCalendar, dayStyle);
                ++index;
            }
        }
        return index;
    }

    public abstract BaseDayCard generaterDayCard(Context context);

    public abstract MonthCardBackground generaterMonthCardBackground(Context context);

    public abstract void addHeadExtraData();

    public abstract void addTailExtraData();

    public abstract int getDayCardHeight(int monthCardHeight);

    public abstract Object getCalendar(int position);

    public abstract int getCount();

    public abstract void updateDayCardStatus(BaseDayCard baseCalendar);

    public abstract Object getCalendarModel(Calendar calendar);

    public abstract Object getCalendarDayStyle(Calendar calendar);

    public void setAdapters(SparseArray<BaseCardAdapter> adapters) {
        this.adapters = adapters;
    }

    public SparseArray<BaseDayCard> getDayCards() {
        return dayCards;
    }

    public void setOnPreCalendarClick(OnPreCalendarClick onPreCalendarClick) {
        this.onPreCalendarClick = onPreCalendarClick;
    }

    public void setOnCardClick(OnCardClick cardClick) {
        this.onCardClick = cardClick;
    }

    public void setOnContinueClick(OnContinueClicked continueClick) {
        this.onContinueClick = continueClick;
    }

    /**
     * RGB_565 stores 16 bits per pixel and has no alpha channel.
     */
    public Bitmap.Config getBitmapQuality() {
        return Bitmap.Config.RGB_565;
    }

    public int getMaxOffscreenBuffersSize() {
        return MAX_MONTHCARD_BUFFER_SIZE;
    }

    public boolean activeRecycleBuffer() {
        return false;
    }
}
