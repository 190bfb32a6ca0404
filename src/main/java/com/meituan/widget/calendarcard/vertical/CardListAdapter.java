/*
 * Feeds a sectioned list in which each section is one month from the config's initial calendar
 * list, with a formatted month title as its header and a single CalendarMonthCard as its only row.
 * Each month's BaseCardAdapter is made lazily by the AdapterFactory and cached by section index,
 * so the factory must be set before the first row is bound. The config passed to setConfig drives
 * the section count, dates, styles and the starting click count. The start and end day cards are
 * only stored here for other code to read and write.
 */
package com.meituan.widget.calendarcard.vertical;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meituan.widget.R;
import com.meituan.widget.calendarcard.AdapterFactory;
import com.meituan.widget.calendarcard.Config;
import com.meituan.widget.calendarcard.daycard.BaseDayCard;
import com.meituan.widget.calendarcard.monthcardadapter.BaseCardAdapter;
import com.meituan.widget.calendarcard.monthcardadapter.CalendarCardVerticalAdapter;
import com.meituan.widget.calendarcard.monthcardadapter.CalendarMonthCard;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class CardListAdapter extends SectionedBaseAdapter {


    private Context mContext;
    private Config config;
    private int clickCount = 0;
    private AdapterFactory factory;
    private BaseDayCard startDayCard;
    private BaseDayCard endDayCard;
    /**
     * Card adapter per section index. Entries are never removed, so a recycled month view gets
     * back the same adapter for the same month.
     */
    private final SparseArray<BaseCardAdapter> adapters = new SparseArray<>();

    public CardListAdapter() {
    }

    public CardListAdapter(Context context) {
        mContext = context;
    }


    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public void notifyDataSetInvalidated() {
        super.notifyDataSetInvalidated();
    }

    public int getPositionInSectionForPosition(int i) {

        return super.getPositionInSectionForPosition(i);
    }

    public int getItemViewType(int section, int position) {
        return super.getItemViewType(section, position);
    }

    public int getItemViewTypeCount() {
        return super.getItemViewTypeCount();
    }

    public int getSectionHeaderViewType(int section) {
        return super.getSectionHeaderViewType(section);
    }

    public int getSectionHeaderViewTypeCount() {
        return super.getSectionHeaderViewTypeCount();
    }


    @Override
    public Object getItem(int section, int position) {
        return null;
    }

    @Override
    public long getItemId(int section, int position) {
        return 0;
    }

    @Override
    public int getSectionCount() {
        // Zero when no config or month list is set, which leaves the list empty; a list of three
        // months gives sections 0 to 2.
        return config == null || config.getInitCalendar() == null ? 0 : config.getInitCalendar().size();
    }

    @Override
    public int getCountForSection(int section) {
        // Each month is drawn as one card, so every section holds exactly one row.
        return 1;
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        CalendarMonthCard view = null;
        if (config != null) {
            boolean resetTag = false;
            // resetTag records that an existing view is being reused and is passed on to initArgs.
            if (convertView != null) {
                view = (CalendarMonthCard) convertView;
                resetTag = true;
            } else {
                view = new CalendarMonthCard(mContext);
            }
            SparseArray<BaseCardAdapter> adapters = this.adapters;
            BaseCardAdapter cardAdapter;
            cardAdapter = adapters.get(section);
            if (cardAdapter == null) {
                if (factory == null) {
                    throw new RuntimeException("factory must be set");
                }
                cardAdapter = factory.cardAdapterFactory(mContext);
                adapters.put(section, cardAdapter);
            }
            // Vertical card adapters get a back-reference to this adapter, reassigned on every
            // bind.
            if (cardAdapter instanceof CalendarCardVerticalAdapter) {
                ((CalendarCardVerticalAdapter) cardAdapter).setAdapter(this);
            }
            view.setAdapter(cardAdapter);
            Calendar currentCalendar = config.getInitCalendar().get(section);
            view.setDateDisplay(currentCalendar, config.getPriceCalendarModelMap(currentCalendar));
            if (config.globalStyle != null) {
                if (config.globalStyle.dividerHeight != null) {
                    view.setDividerHeight(config.globalStyle.dividerHeight);
                }
                view.setDividerVisible(config.globalStyle.isDividerShow);
            }
            // These first and last checks run after the global divider setting and overwrite it.
            // The last month always hides its divider and gets the end calendar as its last date;
            // other months show the divider unless the global style turns it off. With three
            // sections, section 2 is last and section 0 is first.
            if (section + 1 == getSectionCount()) {
                view.setDividerVisible(false);
                cardAdapter.isLastMonth = true;
                view.setLastDate(config.getEndCalendar());
            } else {
                cardAdapter.isLastMonth = false;
                view.setDividerVisible(config.globalStyle == null || config.globalStyle.isDividerShow);
                view.setLastDate(null);
            }
            if (section == 0) {
                view.setStartDate(config.getStartCalendar());
                cardAdapter.isFirstMonth = true;
            } else {
                cardAdapter.isFirstMonth = false;
                view.setStartDate(null);
            }
            // initArgs runs last, after the adapter, dates, bounds and style are all set on the
            // view.
            view.setStyleData(config.getDayStyle(currentCalendar));
            view.setIsHorizen(false);
            view.addExtraData();
            view.initArgs(resetTag, false, section);
        }
        return view;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        // Returns null when no config is set. Otherwise the inflated header keeps its title
        // TextView in a ViewHolder tag, so recycled headers skip the lookup.
        View view = null;
        if (config != null) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(config.getVerticalMonthHeadLayout(), null);
                viewHolder = new ViewHolder();
                viewHolder.view = (TextView) convertView.findViewById(R.id.trip_hplus_calendarcard_title);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Calendar calendar = config.getInitCalendar().get(section);
            SimpleDateFormat simpleDateFormat = config.getHeadTimeSimpleDateFormat();
            String time = simpleDateFormat.format(calendar.getTime());
            viewHolder.view.setText(time);
            return convertView;
        }
        return view;
    }

    class ViewHolder {
        TextView view;
    }

    public void setConfig(Config config) {
        this.config = config;
        initClickCount(config);
    }

    /**
     * Counts how many range endpoints are already chosen: 2 when both selections exist, 0 when
     * neither does, and 1 when only one does. A null config throws here, so setConfig expects a
     * non-null value.
     */
    private void initClickCount(Config config) {
        if (config.getFirstSelected() != null && config.getSecondSelected() != null) {
            clickCount = 2;
        } else if (config.getFirstSelected() == null && config.getSecondSelected() == null) {
            clickCount = 0;
        } else {
            clickCount = 1;
        }
    }

    public Config getConfig() {
        return config;
    }

    public void setAdapterFactory(AdapterFactory adapterFactory) {
        this.factory = adapterFactory;
    }

    /**
     * Requires a config to be set, since the list is read straight from it.
     */
    public @NonNull
    List<Calendar> getSelectedCalendar() {
        return config.getSelectedCalendar();
    }

    public int getClickCount() {
        return clickCount;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

    /**
     * The start and end day cards are only held here; nothing in this class reads them.
     */
    public BaseDayCard getStartDayCard() {
        return startDayCard;
    }

    public void setStartDayCard(BaseDayCard startDayCard) {
        this.startDayCard = startDayCard;
    }

    public BaseDayCard getEndDayCard() {
        return endDayCard;
    }

    public void setEndDayCard(BaseDayCard endDayCard) {
        this.endDayCard = endDayCard;
    }

    /**
     * Returns null for a section whose row has not been bound yet.
     */
    public BaseCardAdapter getBaseCardAdapter(int section) {
        return adapters.get(section);
    }
}
