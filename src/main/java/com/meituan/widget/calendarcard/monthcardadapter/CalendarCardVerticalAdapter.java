/*
 * Builds and refreshes the day cells of a month card in a vertically scrolling calendar, and turns
 * taps on those cells into date selections stored on a shared CardListAdapter. Each cell is found
 * by its index in the calendars list, and its price model, day style and selection message come
 * from maps keyed by that Calendar. The selected and clicked flags come from the shared adapter's
 * selected list and from its config's first and second dates. setAdapter must be called before any
 * card is built or tapped, since every path dereferences adapter.
 */
package com.meituan.widget.calendarcard.monthcardadapter;

import android.content.Context;

import com.meituan.widget.calendarcard.daycard.BaseDayCard;
import com.meituan.widget.calendarcard.vertical.CardListAdapter;
import com.meituan.widget.interfaces.OnCardClick;
import com.meituan.widget.model.PriceCalendarModel;
import com.meituan.widget.model.SelectedMessage;
import com.meituan.widget.model.style.DayStyle;
import com.meituan.widget.utils.BaseConfig;

import java.util.Calendar;

/**
 * Reads and writes all selection state through the CardListAdapter held in adapter.
 */
public abstract class CalendarCardVerticalAdapter extends BaseCardAdapter {
    //默认卡片高度
    protected static final int DEFAULT_DAY_CARD_HEIGHT = 55;
    protected CardListAdapter adapter;
    /**
     * Number of taps that completes a range in multiDMode; when reached, the days between the two
     * taps are added, and the next tap starts over.
     */
    protected static final int CLICK_TIMES_LIMIT = 2;

    public CalendarCardVerticalAdapter(Context context) {
        super(context);
    }

    @Override
    public int getDayCardHeight(int monthCardHeight) {
        // Every day card gets the same fixed height, whatever monthCardHeight is.
        return BaseConfig.dp2px(mContext, DEFAULT_DAY_CARD_HEIGHT);
    }

    @Override
    public BaseDayCard getBaseDayCard(Context context, int dayOfWeek, int weekOfMonth, int monthCardHeight, int monthCardWidth, int dayCardHeight) {
        BaseDayCard baseDayCard = super.getBaseDayCard(context, dayOfWeek, weekOfMonth, monthCardHeight, monthCardWidth, dayCardHeight);
        baseDayCard.setBaseArgs(dayOfWeek, weekOfMonth, monthCardHeight, monthCardWidth, dayCardHeight);
        // Taps on the card go to onVerticalCardClick, which updates the selection by select mode
        // before calling any outer listener.
        baseDayCard.setOnCardClick(this.onVerticalCardClick);
        baseDayCard.setOnPreCalendarClick(onPreCalendarClick);

        Calendar calendar = (Calendar) this.getCalendar(dayOfWeek);

        PriceCalendarModel priceCalendarModel = (PriceCalendarModel) this.getCalendarModel(calendar);
        // Only an enabled price model can show as selected or clicked; cells with no model or a
        // disabled one, such as the padding days added by addfirstMonthForVertical, are always
        // cleared.
        if (priceCalendarModel != null && priceCalendarModel.isEnable()) {
            if (adapter.getSelectedCalendar().contains(calendars.get(dayOfWeek))) {
                baseDayCard.setIsSelected(true);
            } else {
                baseDayCard.setIsSelected(false);
            }
            // Clicked marks the range endpoints, and the test compares milliseconds, so a cell
            // matches firstSelected or secondSelected only if the time of day is equal too.
            if ((adapter.getConfig().getFirstSelected() != null && adapter.getConfig().getFirstSelected().getTimeInMillis() == calendars.get(dayOfWeek).getTimeInMillis())
                    || (adapter.getConfig().getSecondSelected() != null && adapter.getConfig().getSecondSelected().getTimeInMillis() == calendars.get(dayOfWeek).getTimeInMillis())) {
                baseDayCard.setIsClicked(true);
            } else {
                baseDayCard.setIsClicked(false);
            }
        } else {
            baseDayCard.setIsSelected(false);
            baseDayCard.setIsClicked(false);
        }
        DayStyle dayStyle = (DayStyle) this.getCalendarDayStyle(calendar);

        // Without a model the card gets no date, and its day style is left as it was.
        if (priceCalendarModel == null) {
            baseDayCard.setPriceCalendarModel(null);
            baseDayCard.setData(null);
        } else {
            baseDayCard.setPriceCalendarModel(priceCalendarModel);
            baseDayCard.setData(calendar);
            baseDayCard.setDayStyle(dayStyle);
        }
        // The lookup uses the Calendar as a map key, so it relies on Calendar equality with the
        // stored key; a null result clears any earlier message on the card.
        SelectedMessage sm = adapter.getConfig().getSelectedMessageMap().get(calendar);
        baseDayCard.setSelectedMessage(sm);


        return baseDayCard;
    }

    @Override
    public void updateDayCardStatus(BaseDayCard baseDayCard) {
        // Runs the same derivation as getBaseDayCard on an existing card, taking the index the
        // card stores instead of a passed position.
        if (baseDayCard == null) return;

        int dateOfWeek = baseDayCard.getIndex();
        Calendar calendar = (Calendar) this.getCalendar(dateOfWeek);

        PriceCalendarModel priceCalendarModel = (PriceCalendarModel) this.getCalendarModel(calendar);
        if (priceCalendarModel != null && priceCalendarModel.isEnable()) {
            if (adapter.getSelectedCalendar().contains(calendars.get(dateOfWeek))) {
                baseDayCard.setIsSelected(true);
            } else {
                baseDayCard.setIsSelected(false);
            }
            if ((adapter.getConfig().getFirstSelected() != null && adapter.getConfig().getFirstSelected().getTimeInMillis() == calendars.get(dateOfWeek).getTimeInMillis())
                    || (adapter.getConfig().getSecondSelected() != null && adapter.getConfig().getSecondSelected().getTimeInMillis() == calendars.get(dateOfWeek).getTimeInMillis())) {
                baseDayCard.setIsClicked(true);
            } else {
                baseDayCard.setIsClicked(false);
            }
        } else {
            baseDayCard.setIsSelected(false);
            baseDayCard.setIsClicked(false);
        }
        DayStyle dayStyle = (DayStyle) this.getCalendarDayStyle(calendar);

        if (priceCalendarModel == null) {
            baseDayCard.setPriceCalendarModel(null);
            baseDayCard.setData(null);
        } else {
            baseDayCard.setPriceCalendarModel(priceCalendarModel);
            baseDayCard.setData(calendar);
            baseDayCard.setDayStyle(dayStyle);
        }
        SelectedMessage sm = adapter.getConfig().getSelectedMessageMap().get(calendar);
        baseDayCard.setSelectedMessage(sm);
    }

    @Override
    public Object getCalendar(int dayOfWeek) {
        // Returns null rather than throwing when the index is past the end or the list is null.
        return calendars != null && calendars.size() > dayOfWeek ? calendars.get(dayOfWeek) : null;
    }

    @Override
    public Object getCalendarDayStyle(Calendar calendar) {
        return dayStyles == null ? null : dayStyles.get(calendar);
    }

    @Override
    public Object getCalendarModel(Calendar calendar) {
        return priceCalendarModels == null ? null : priceCalendarModels.get(calendar);
    }

    @Override
    public int getCount() {
        return calendars.size();
    }

    @Override
    public void setData(Object calendarConfig) {
        super.setData(calendarConfig);
    }

    @Override
    public boolean isEmpty() {
        return super.isEmpty();
    }

    @Override
    public void addHeadExtraData() {
        Calendar cal;
        // cal is the first of the display month, or of the current month when none is set; only
        // the non-first-month branch uses it.
        if (dateDisplay != null) {
            cal = (Calendar) dateDisplay.clone();
        } else {
            cal = (Calendar) Calendar.getInstance().clone();
        }
        cal.set(Calendar.DAY_OF_MONTH, 1);

        // The first month fills in missing days from startDate on; other months get the generic
        // head padding.
        if (isFirstMonth) {
            addfirstMonthForVertical(startDate);
        } else {
            addHeadForHorizen(cal, true);
        }
    }

    /**
     * Walks from startCalendar one day at a time up to, but not including, the last day of its
     * month, because endDay keeps the same time of day and the loop test is strict. i starts at
     * the index addHeadOfWeek returns and moves in step with the walk. When the current day is
     * earlier than the day at i, a copy is inserted at i with a disabled model and a fixed section
     * colour. Example: start on the 3rd with the 5th at i; the 3rd and 4th are inserted, then the
     * 5th only advances i. Once i passes the end of the list nothing more is inserted.
     */
    protected int addfirstMonthForVertical(Calendar startCalendar) {
        Calendar nextDay = (Calendar) startCalendar.clone();
        Calendar endDay = (Calendar) startCalendar.clone();
        int i = addHeadOfWeek(startDate); //i是第几个了
        int endDate = startCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        endDay.set(Calendar.DAY_OF_MONTH, endDate);
        for (; nextDay.getTimeInMillis() < endDay.getTimeInMillis(); ) {
            if (i < calendars.size() && nextDay.get(Calendar.DAY_OF_MONTH) < calendars.get(i).get(Calendar.DAY_OF_MONTH)) {
                Calendar calendar = (Calendar) nextDay.clone();
                calendars.add(i, calendar);
                PriceCalendarModel priceCalendarModel = new PriceCalendarModel();
                priceCalendarModel.setIsEnable(false);
                priceCalendarModels.put(calendar, priceCalendarModel);
                DayStyle dayStyle = new DayStyle();
                dayStyle.daySectionColor = "#FFCCCCCC";
                i++;
                dayStyles.put(calendar, dayStyle);
            } else {
                i++;
            }
            nextDay.add(Calendar.DAY_OF_MONTH, 1);
        }
        return i;
    }

    @Override
    public void addTailExtraData() {
        Calendar cal;
        if (dateDisplay != null) {
            cal = (Calendar) dateDisplay.clone();
        } else {
            cal = (Calendar) Calendar.getInstance().clone();
        }
        cal.set(Calendar.DAY_OF_MONTH, 1);
        // The last month pads from lastDate's week; other months use the generic tail padding
        // built from cal.
        if (isLastMonth) {
            addTailOfWeek(lastDate);
        } else {
            addTailForHorizen(cal);
        }
    }

    //可能点击模式
    protected final OnCardClick onVerticalCardClick = new OnCardClick() {
        // Any mode other than single and multi_discrete is handled as a range. The outer
        // onCardClick runs after the selection is updated, and onContinueClick runs only while
        // both start and end cards are set on the shared adapter.
        @Override
        public void onClick(BaseDayCard dayCard) {
            if (selectMode == BaseConfig.SelectMode.single) {
                singleMode(dayCard.isClicked(), dayCard.getDate());
            } else if (selectMode == BaseConfig.SelectMode.multi_discrete) {
                multiMode(dayCard.isClicked(), dayCard.getDate());
            } else {
                multiDMode(dayCard);
            }
            if (onCardClick != null) {
                onCardClick.onClick(dayCard);
            }
            if (onContinueClick != null && adapter.getStartDayCard() != null && adapter.getEndDayCard() != null) {
                onContinueClick.onClick(adapter.getSelectedCalendar(), adapter.getStartDayCard(), adapter.getEndDayCard());
            }
        }
    };

    /**
     * Two-tap range selection whose click count is kept on the shared adapter and written back at
     * the end. A tap on a clicked card restarts the range when the count has reached the limit or
     * the tap falls before firstSelected or after secondSelected. A tap on an unclicked card
     * restarts at the limit, and otherwise becomes the second endpoint.
     */
    protected void multiDMode(BaseDayCard dayCard) {
        int clickCount = adapter.getClickCount();
        if (dayCard.isClicked()) {
            //点击模式，曾经选择过必须是缩放操作。
            //归零，模式为单选模式
            if (((clickCount == CLICK_TIMES_LIMIT
                    || (adapter.getConfig().getFirstSelected() != null
                    && dayCard.getDate() != null
                    && adapter.getConfig().getFirstSelected().getTimeInMillis() > dayCard.getDate().getTimeInMillis()))
                    || (adapter.getConfig().getFirstSelected() != null
                    && adapter.getConfig().getSecondSelected() != null
                    && adapter.getConfig().getSecondSelected().getTimeInMillis() < dayCard.getDate().getTimeInMillis()))) {
                clickCount = 0;
                adapter.getSelectedCalendar().clear();
                adapter.getConfig().getSelectedMessageMap().clear();
                adapter.getConfig().setFirstSelected(null);
                adapter.getConfig().setSecondSelected(null);
            }
            //单选模式
            if (clickCount == 0) {
                adapter.setStartDayCard(dayCard);
                adapter.setEndDayCard(null);
                adapter.getConfig().setFirstSelected(dayCard.getDate());
                adapter.getConfig().setSecondSelected(null);
            }
            //双选
            else {
                adapter.setEndDayCard(dayCard);
            }
            // Dates are appended in tap order, so get(0) and get(1) below are read as the two
            // endpoints.
            adapter.getSelectedCalendar().add(dayCard.getDate());
            clickCount++;
        } else {
            if (clickCount == CLICK_TIMES_LIMIT) {
                //重新开始，形成单选模式
                clickCount = 0;
                adapter.getSelectedCalendar().clear();
                adapter.getConfig().getSelectedMessageMap().clear();
                adapter.setStartDayCard(dayCard);
                adapter.setEndDayCard(null);
                adapter.getConfig().setFirstSelected(dayCard.getDate());
                adapter.getConfig().setSecondSelected(null);
                adapter.getSelectedCalendar().add(dayCard.getDate());
                clickCount++;
            } else {
                //单选模式开始，形成双选模式，起始时间相等。
                adapter.getConfig().getSelectedMessageMap().clear();
                // Here the card becomes both start and end card, and its date becomes
                // secondSelected.
                adapter.setStartDayCard(dayCard);
                adapter.setEndDayCard(dayCard);
                adapter.getConfig().setSecondSelected(dayCard.getDate());
                adapter.getSelectedCalendar().add(dayCard.getDate());
                clickCount++;
            }
        }
        //点击为2，防止出现逆序
        if (clickCount == CLICK_TIMES_LIMIT) {
            if (adapter != null && adapter.getSelectedCalendar().size() > 1) {
                // Appends after the two endpoints whatever days BaseConfig.getDays returns for
                // them and the config's price map.
                adapter.getSelectedCalendar().addAll(BaseConfig.getDays(adapter.getSelectedCalendar().get(0), adapter.getSelectedCalendar().get(1), adapter.getConfig().getPriceCalendarModelMap(), false));
                //出现逆序，以当前的时间作为选中态
                if (adapter.getSelectedCalendar().size() == 2 && adapter.getSelectedCalendar().get(0).getTimeInMillis() > adapter.getSelectedCalendar().get(1).getTimeInMillis()) {
                    adapter.getSelectedCalendar().clear();
                    adapter.getSelectedCalendar().add(dayCard.getDate());
                    adapter.getConfig().setFirstSelected(dayCard.getDate());
                    if (adapter.getStartDayCard() != null)
                        adapter.getStartDayCard().setSelectedMessage(null);
                    adapter.getConfig().setSecondSelected(null);
                    adapter.setStartDayCard(dayCard);
                    adapter.setEndDayCard(null);
                    clickCount = 1;
                } else {
                    // Otherwise this card closes the range, and the start card and firstSelected
                    // stay as they were.
                    adapter.setEndDayCard(dayCard);
                    adapter.getConfig().setSecondSelected(dayCard.getDate());
                }
            }
        }
        // Written back last, so the adapter sees only the final count of this tap.
        adapter.setClickCount(clickCount);
    }

    public void setAdapter(CardListAdapter adapter) {
        // Must be set before any card is built or tapped, since selection state is read and
        // written through it.
        this.adapter = adapter;
    }

    public CardListAdapter getAdapter() {
        return adapter;
    }

    protected void singleMode(boolean isAdd, Calendar date) {
        // The selection always becomes just this one date.
        adapter.getSelectedCalendar().clear();
        adapter.getSelectedCalendar().add(date);
    }

    protected void multiMode(boolean isAdd, Calendar date) {
        // Discrete mode toggles by the card's clicked flag; remove deletes the first entry equal
        // under Calendar.equals, which compares the time and the calendar's settings.
        if (isAdd) {
            adapter.getSelectedCalendar().add(date);
        } else {
            adapter.getSelectedCalendar().remove(date);
        }
    }
}
