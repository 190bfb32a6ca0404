/*
 * Binds the cells of one month grid in a horizontally paged calendar and keeps their selection in
 * step with a shared CardPagerAdapter. Cards come from the base-class cache and are loaded with
 * the date, price model and style at their index. Selection is read from the pager's
 * selected-calendar collection and from its config's first and second selected dates. Clicks go
 * through onHorizeDayCardClick, which updates that collection before passing the click to the
 * outer listener. setAdapter must come before any card is bound or clicked, since adapter is used
 * without a null check.
 */
package com.meituan.widget.calendarcard.monthcardadapter;

import android.content.Context;

import com.meituan.widget.calendarcard.daycard.BaseDayCard;
import com.meituan.widget.calendarcard.daycard.HorizenDayCard;
import com.meituan.widget.calendarcard.horizen.CardPagerAdapter;
import com.meituan.widget.calendarcard.monthcardbackground.HorizenMonthCardBackground;
import com.meituan.widget.calendarcard.monthcardbackground.MonthCardBackground;
import com.meituan.widget.interfaces.OnCardClick;
import com.meituan.widget.model.PriceCalendarModel;
import com.meituan.widget.model.SelectedMessage;
import com.meituan.widget.model.style.DayStyle;
import com.meituan.widget.utils.BaseConfig;

import java.util.Calendar;

/**
 * Calendar Card Of Horizon Adapter
 */
public class CalendarCardHorizenAdapter extends BaseCardAdapter {
    /**
     * Cells per grid row.
     */
    private static final int WEEK = 7;

    public CalendarCardHorizenAdapter(Context context) {
        super(context);
    }

    private CardPagerAdapter adapter;
    /**
     * The selection is updated before onCardClick runs, so the outer listener already sees the new
     * state.
     */
    private final OnCardClick onHorizeDayCardClick = new OnCardClick() {

        @Override
        public void onClick(BaseDayCard baseCalendar) {
            if (selectMode == BaseConfig.SelectMode.single) {
                singleMode(baseCalendar.isClicked(), baseCalendar.getDate());
            } else {
                multiMode(baseCalendar.isClicked(), baseCalendar.getDate());
            }
            if (onCardClick != null) {
                onCardClick.onClick(baseCalendar);
            }
        }
    };

    @Override
    public BaseDayCard getBaseDayCard(Context context, int index, int cellX, int cellY, int width, int height) {
        BaseDayCard calendarView = super.getBaseDayCard(context, index, cellX, cellY, width, height);
        calendarView.setBaseArgs(index, cellX, cellY, width, height);

        // Membership uses Calendar.equals, which compares the time and the calendar's settings.
        if (adapter.getSelectedCalendar().contains(calendars.get(index))) {
            calendarView.setIsClicked(true);
        } else {
            calendarView.setIsClicked(false);
        }

        calendarView.setOnCardClick(onHorizeDayCardClick);

        Calendar calendar = (Calendar) getCalendar(index);
        PriceCalendarModel priceCalendarModel = (PriceCalendarModel) getCalendarModel(calendar);
        DayStyle temp = (DayStyle) getCalendarDayStyle(calendar);


        // Date and style are set only when a model exists; a missing model clears just the model.
        if (priceCalendarModel == null) {
            calendarView.setPriceCalendarModel(null);
        } else {
            calendarView.setPriceCalendarModel(priceCalendarModel);
            calendarView.setData(calendar);
            calendarView.setDayStyle(temp);
        }
        return calendarView;
    }


    @Override
    public void updateDayCardStatus(BaseDayCard baseDayCard) {
        if (baseDayCard == null) {
            return;
        }
        int index = baseDayCard.getIndex();
        Calendar calendar = (Calendar) getCalendar(index);
        PriceCalendarModel priceCalendarModel = (PriceCalendarModel) getCalendarModel(calendar);
        // Disabled or missing days never show as selected or clicked. Enabled days are selected
        // when they are in the shared collection, and clicked only when their millisecond time
        // matches the config's first or second selected date.
        if (priceCalendarModel == null || !priceCalendarModel.isEnable()) {
            baseDayCard.setIsSelected(false);
            baseDayCard.setIsClicked(false);
        } else {
            if (adapter.getSelectedCalendar().contains(calendars.get(index))) {
                baseDayCard.setIsSelected(true);
            } else {
                baseDayCard.setIsSelected(false);
            }
            if ((adapter.getConfig().getFirstSelected() != null && adapter.getConfig().getFirstSelected().getTimeInMillis() == calendars.get(index).getTimeInMillis())
                    || (adapter.getConfig().getSecondSelected() != null && adapter.getConfig().getSecondSelected().getTimeInMillis() == calendars.get(index).getTimeInMillis())) {
                baseDayCard.setIsClicked(true);
            } else {
                baseDayCard.setIsClicked(false);
            }
        }

        DayStyle temp =(DayStyle) getCalendarDayStyle(calendar);


        // Unlike getBaseDayCard, a missing model here also clears the card's date.
        if (priceCalendarModel == null) {
            baseDayCard.setPriceCalendarModel(null);
            baseDayCard.setData(null);
        } else {
            baseDayCard.setPriceCalendarModel(priceCalendarModel);
            baseDayCard.setData(calendar);
            baseDayCard.setDayStyle(temp);
        }
        SelectedMessage message = adapter.getConfig().getSelectedMessageMap().get(calendar);
        baseDayCard.setSelectedMessage(message);
    }





    @Override
    public Object getCalendar(int position) {
        // A position past the end gives null instead of throwing.
        if (calendars == null || calendars.size() <= position) return null;
        return calendars.get(position);
    }

    @Override
    public Object getCalendarDayStyle(Calendar calendar) {
        if (dayStyles == null) return null;
        // The keys are the same Calendar objects held in calendars, so lookups from getCalendar
        // find them.
        return dayStyles.get(calendar);
    }

    @Override
    public Object getCalendarModel(Calendar calendar) {
        // Null until setData has been given a Map.
        if (priceCalendarModels == null) return null;
        return priceCalendarModels.get(calendar);
    }

    @Override
    public int getCount() {
        return calendars.size();
    }

    @Override
    public void setData(Object data) {
        super.setData(data);
    }

    @Override
    public boolean isEmpty() {
        return super.isEmpty();
    }

    @Override
    public void addHeadExtraData() {
        Calendar time;
        if (dateDisplay != null) {
            time = (Calendar) dateDisplay.clone();
        } else {
            time = (Calendar) Calendar.getInstance().clone();
        }
        // Uses the displayed month, or the current one when none is set, from its 1st. Passing
        // false gives the placeholders a grey DayStyle, so setStyleData must have supplied a map.
        time.set(Calendar.DAY_OF_MONTH, 1);
        addHeadForHorizen(time, false);
    }

    @Override
    public void addTailExtraData() {
        Calendar today;
        if (dateDisplay != null) {
            today = (Calendar) dateDisplay.clone();
        } else {
            today = (Calendar) Calendar.getInstance().clone();
        }
        today.set(Calendar.DAY_OF_MONTH, 1);
        // Requires calendars to hold at least one date.
        addTailForHorizen(today);
    }

    @Override
    public int getDayCardHeight(int monthCardHeight) {
        // Rows are the cell count divided by 7, rounded up: 35 cells give 5 rows and 36 give 6, so
        // a month card height of 600 gives 100 per cell. The count must be nonzero.
        height = monthCardHeight / (getCount() % WEEK > 0 ? (getCount() / WEEK + 1) : (getCount() / WEEK));
        return height;
    }

    // 单选日历事件监听
    protected void singleMode(boolean isCheck, Calendar calendar) {
        // isCheck is not consulted: the clicked date always becomes the only selection.
        adapter.getSelectedCalendar().clear();
        adapter.getSelectedCalendar().add(calendar);
    }

    // 多选日历
    protected void multiMode(boolean isCheck, Calendar calendar) {
        // Adds the date when the card is now checked and removes it otherwise.
        if (isCheck) {
            adapter.getSelectedCalendar().add(calendar);
        } else {
            adapter.getSelectedCalendar().remove(calendar);
        }
    }

    public void setAdapter(CardPagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public BaseDayCard generaterDayCard(Context context) {
        // These are the cards the base class caches.
        return new HorizenDayCard(context);
    }

    @Override
    public MonthCardBackground generaterMonthCardBackground(Context context) {
        return new HorizenMonthCardBackground(context);
    }

}
