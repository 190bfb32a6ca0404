/*
 * Shows the months as a vertical list with pinned headers under a fixed weekday bar, with a frame
 * that holds an optional tips view. init inflates the layout, labels the weekday bar and wires a
 * CardListAdapter into the list. setConfig and setAdapterFactory only pass their values to that
 * adapter. notifyDataChanged restyles the weekday bar from the config and refreshes the list, so
 * it should follow a config change.
 */
package com.meituan.widget.calendarcard.vertical;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.meituan.android.time.SntpClock;
import com.meituan.widget.R;
import com.meituan.widget.calendarcard.AdapterFactory;
import com.meituan.widget.calendarcard.BaseCalendar;
import com.meituan.widget.calendarcard.Config;
import com.meituan.widget.utils.BaseConfig;

import java.util.Calendar;

public class VerticalCalendar extends BaseCalendar {


	/**
	 * Number of weekday cells between the Sunday cell and the Saturday cell.
	 */
	private static final int WEEK_DAY_COUNT = 5;
	private PinnedHeaderListView pinnedHeaderListView;
	private View headView;
	private TextView[] weekDayText;
	private TextView sundayText,saturdayText;
	private CardListAdapter mCardPagerAdapter;
	private FrameLayout mContainer;
	private Config config;

	public VerticalCalendar(Context context, AttributeSet attrs, int defStyle) {
		super   (context, attrs);
		init(context);
	}
	public VerticalCalendar(Context context, AttributeSet attrs) {
		super (context, attrs);
		init(context);
	}

	public VerticalCalendar(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context){
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.trip_hplus_calendarcard_vertical_calendar, this, true);
		headView= view.findViewById(R.id.cardDays);
		initWeek();
		mContainer = (FrameLayout) view.findViewById(R.id.trip_hplus_calendarcard_container);
		pinnedHeaderListView = (PinnedHeaderListView) view.findViewById(R.id.trip_hplus_pinned_list);
		mCardPagerAdapter = new CardListAdapter(context);
        // The list's own dividers are removed so months sit flush; each month card shows or hides
        // its own divider as CardListAdapter sets it.
        pinnedHeaderListView.setDividerHeight(0);
        pinnedHeaderListView.setDivider(null);
		pinnedHeaderListView.setAdapter(mCardPagerAdapter);
	}
    public void addTipsView(View v){
        // A null view is ignored and leaves any current tips view in place. Otherwise the
        // container is cleared first, so only one tips view is shown.
        if(v!=null){
            mContainer.removeAllViews();
            mContainer.addView(v);
        }
    }

	private void initWeek() {
		Calendar calendar = (Calendar)Calendar.getInstance().clone();
		calendar.setTimeInMillis(SntpClock.currentTimeMillis());
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		// The bar starts with Sunday in cardDay1 and ends with Saturday in cardDay7. The five
		// cells between are labeled in order and kept in weekDayText for restyling.
		sundayText=(TextView) headView.findViewById(R.id.cardDay1);
		sundayText.setText("日");
		saturdayText=(TextView) headView.findViewById(R.id.cardDay7);
		saturdayText.setText("六");
		weekDayText=new TextView[WEEK_DAY_COUNT];
		int[] weekdayids=new int[]{R.id.cardDay2,R.id.cardDay3,R.id.cardDay4,R.id.cardDay5,R.id.cardDay6,};
		String[] weekDayStrs=new String[]{"一","二","三","四","五"};
		for (int i = 0; i < weekdayids.length; i++) {
			calendar.add(Calendar.DAY_OF_WEEK, 1);
			weekDayText[i] = (TextView) headView.findViewById(weekdayids[i]);
			weekDayText[i].setText(weekDayStrs[i]);
		}
	}
	private void updateHeadView(){
		if (config != null && config.globalStyle != null) {
			int styleRes = R.style.trip_hplus_calendarcard_card_Day;
			// A weekTextStyle of zero or below falls back to the default day style.
			if (config.globalStyle.weekTextStyle>0) {
				styleRes = config.globalStyle.weekTextStyle;
			}
			for (int i = 0; i < weekDayText.length; i++) {
				weekDayText[i].setTextAppearance(getContext(),styleRes);
			}
			// Text appearance is applied before the weekend colors, so the colors set next are not
			// replaced by any color the style carries.
			sundayText.setTextAppearance(getContext(), styleRes);
			saturdayText.setTextAppearance(getContext(),styleRes);
			// Both weekend labels use the same weekend color string, with the Sunday resource
			// color passed as parseColor's fallback.
			sundayText.setTextColor(BaseConfig.parseColor(config.globalStyle.weekend, getResources().getColor(R.color.trip_hplus_calendarcard_week_sunday)));
			saturdayText.setTextColor(BaseConfig.parseColor(config.globalStyle.weekend, getResources().getColor(R.color.trip_hplus_calendarcard_week_sunday)));
			headView.setBackgroundColor(BaseConfig.parseColor(config.globalStyle.weekbackgroundColor, getResources().getColor(R.color.trip_hplus_calendarcard_week_bar)));
		}else {
			// Without a config or global style, the default day style and resource colors are
			// used.
			int styleRes = R.style.trip_hplus_calendarcard_card_Day;
			for (int i = 0; i < weekDayText.length; i++) {
				weekDayText[i].setTextAppearance(getContext(),styleRes);
			}
			sundayText.setTextAppearance(getContext(), styleRes);
			saturdayText.setTextAppearance(getContext(),styleRes);
			saturdayText.setTextColor(getResources().getColor(R.color.trip_hplus_calendarcard_week_sunday));
			sundayText.setTextColor(getResources().getColor(R.color.trip_hplus_calendarcard_week_sunday));
			headView.setBackgroundResource(R.color.trip_hplus_calendarcard_week_bar);
		}
	}

	@Override
	public void notifyDataChanged() {
		super.notifyDataChanged();
		updateHeadView();
		mCardPagerAdapter.notifyDataSetChanged();
	}
	public void setConfig(Config config) {
		// Only stores the config and passes it on; nothing is redrawn until notifyDataChanged
		// runs.
		this.config = config;
		mCardPagerAdapter.setConfig(config);
	}
	public void setAdapterFactory(AdapterFactory factory) {
		mCardPagerAdapter.setAdapterFactory(factory);
	}

	public ListView getListView() {
		return pinnedHeaderListView;
	}

}
