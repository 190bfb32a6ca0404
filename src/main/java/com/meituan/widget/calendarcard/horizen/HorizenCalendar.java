/*
 * Shows a horizontally paged month calendar: a header with a title and left and right arrows, a
 * fixed week row, and a ViewPager fed by a CardPagerAdapter. Arrow clicks and swipes both end in
 * onPageSelected, which sets the title through headUpdate, records currentItem and swaps the arrow
 * images between enabled and normal. setConfig only hands the config to the adapter;
 * notifyDataChanged then rebuilds the pages, hides the arrows for a single month and jumps to the
 * month of the last selected date. Title and arrow logic read the adapter's config, so setConfig
 * must come before notifyDataChanged and any page selection.
 */
package com.meituan.widget.calendarcard.horizen;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.android.time.SntpClock;
import com.meituan.widget.R;
import com.meituan.widget.calendarcard.AdapterFactory;
import com.meituan.widget.calendarcard.BaseCalendar;
import com.meituan.widget.calendarcard.Config;
import com.meituan.widget.interfaces.OnHeadClick;
import com.meituan.widget.interfaces.OnTitleUpdate;

import java.util.Calendar;
import java.util.List;

public class HorizenCalendar extends BaseCalendar {
    private ViewPager viewPager;

    private CardPagerAdapter mCardPagerAdapter;

    private ImageView toLeft;

    private ImageView toRight;

    private TextView textView;

    /**
     * Index of the page shown, kept in step by onPageSelected and used both to clamp arrow moves
     * and to choose the arrow images.
     */
    private int currentItem = 0;

    private OnHeadClick onHeadClick;

    // ---enabel 图片
    private int leftEnableDrawable = R.drawable.trip_hplus_calendarcard_left_enable;
    /**
     * Both enabled images can be replaced through setEnabelDrawable; the normal images are fixed
     * resources.
     */
    private int rightEnableDrawable = R.drawable.trip_hplus_calendarcard_right_enable;

    /**
     * Steps back one page but never below 0; onLeftClick still fires when already on the first
     * page.
     */
    private OnClickListener leftClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (currentItem > 0) {
                currentItem--;
            }
            if (onHeadClick != null) {
                onHeadClick.onLeftClick();
            }
            viewPager.setCurrentItem(currentItem);
        }
    };
    private OnClickListener rightClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no pages the bound is -1, so currentItem stays put; on the last page the click
            // notifies the listener without moving.
            if (currentItem < mCardPagerAdapter.getCount() - 1) {
                currentItem++;
            }
            if (onHeadClick != null) {
                onHeadClick.onRightClick();
            }
            viewPager.setCurrentItem(currentItem);
        }
    };

    public HorizenCalendar(Context context) {
        super(context);
        init(context);
    }

    public HorizenCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HorizenCalendar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        init(context);
    }

    public void setOnHeadClick(OnHeadClick onHeadClick) {
        this.onHeadClick = onHeadClick;
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.trip_hplus_calendarcard_horizen_calendar, this, true);
        View week = view.findViewById(R.id.cardDays);

        toLeft = (ImageView) findViewById(R.id.calendarLeft);
        toRight = (ImageView) findViewById(R.id.calendarRight);
        toLeft.setOnClickListener(leftClick);
        toRight.setOnClickListener(rightClick);
        textView = (TextView) view.findViewById(R.id.cardTitle);
        initWeek(week);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);

        // The adapter starts without a config, so the pager has zero pages until setConfig and
        // notifyDataChanged.
        mCardPagerAdapter = new CardPagerAdapter(context);
        viewPager.setAdapter(mCardPagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Labels cardDay1 to cardDay7 as Sunday through Saturday and gives the Sunday and Saturday
     * cells the colour resource named for Sunday.
     */
    private void initWeek(View view) {
        Calendar cal = (Calendar) Calendar.getInstance().clone();
        cal.setTimeInMillis(SntpClock.currentTimeMillis());
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

        ((TextView) view.findViewById(R.id.cardDay1)).setText("日");
        ((TextView) view.findViewById(R.id.cardDay1)).setTextColor(getResources().getColor(R.color.trip_hplus_calendarcard_week_sunday));
        cal.add(Calendar.DAY_OF_WEEK, 1);
        ((TextView) view.findViewById(R.id.cardDay2)).setText("一");
        cal.add(Calendar.DAY_OF_WEEK, 1);
        ((TextView) view.findViewById(R.id.cardDay3)).setText("二");
        cal.add(Calendar.DAY_OF_WEEK, 1);
        ((TextView) view.findViewById(R.id.cardDay4)).setText("三");
        cal.add(Calendar.DAY_OF_WEEK, 1);
        ((TextView) view.findViewById(R.id.cardDay5)).setText("四");
        cal.add(Calendar.DAY_OF_WEEK, 1);
        ((TextView) view.findViewById(R.id.cardDay6)).setText("五");
        cal.add(Calendar.DAY_OF_WEEK, 1);
        ((TextView) view.findViewById(R.id.cardDay7)).setText("六");
        ((TextView) view.findViewById(R.id.cardDay7)).setTextColor(getResources().getColor(R.color.trip_hplus_calendarcard_week_sunday));

        view.setBackgroundResource(R.color.trip_hplus_calendarcard_background);
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {


        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        // The title is read from the month at the selected position, so the config and its init
        // calendar list must cover that position.
        @Override
        public void onPageSelected(int position) {
            //titile

            Calendar cal = mCardPagerAdapter.getConfig().getInitCalendar().get(position);
            if (headUpdate != null) {
                headUpdate.onUpdate(cal);
            }
            currentItem = position;

            notifyHorizenCalendarEnableHint();
        }
    };

    /**
     * Compares currentItem with getCount(): with 3 pages, index 0 gives a normal left and enabled
     * right arrow, index 2 the reverse, index 1 both enabled; with no config both stay normal.
     */
    private void notifyHorizenCalendarEnableHint() {
        if (currentItem > 0) {
            toLeft.setImageResource(leftEnableDrawable);
        } else {
            toLeft.setImageResource(R.drawable.trip_hplus_calendarcard_left_normal);
        }
        if (currentItem < mCardPagerAdapter.getCount() - 1) {
            toRight.setImageResource(rightEnableDrawable);
        } else {
            toRight.setImageResource(R.drawable.trip_hplus_calendarcard_right_normal);
        }
    }

    OnTitleUpdate headUpdate = new OnTitleUpdate() {
        @Override
        public void onUpdate(Calendar calendar) {
            // Formats the month with the config's header date format, so the config must already
            // be set.
            String title = mCardPagerAdapter.getConfig().getHeadTimeSimpleDateFormat().format(calendar.getTime());
            textView.setText(title);
        }
    };

    /**
     * Maps the last selected date to its page. Its clone is moved to day 1 of its month and looked
     * up in the init calendar list by Calendar equality, so day 15 matches that month's entry only
     * if the instant and calendar settings agree. A missing list, an empty or null selection, or
     * no match all give page 0.
     */
    private int getSelectedItem(List<Calendar> selectedCalendars) {
        int ret = 0;
        if (mCardPagerAdapter.getConfig().getInitCalendar() == null || selectedCalendars == null) {
            return ret;
        }
        int size = selectedCalendars.size();
        if (size == 0) {
            return ret;
        }
        // Cloned so that setting the day leaves the caller's selected date untouched.
        Calendar cal = (Calendar) selectedCalendars.get(size - 1).clone();

        cal.set(Calendar.DATE, cal.getActualMinimum(Calendar.DATE));

        ret = mCardPagerAdapter.getConfig().getInitCalendar().indexOf(cal);
        if (ret == -1) {
            ret = 0;
        }
        return ret;
    }

    @Override
    public void notifyDataChanged() {
        super.notifyDataChanged();
        // If the current page index no longer fits the new list, the title is left to
        // onPageSelected, which runs when setCurrentItem below moves the pager to a page that fits.
        if (mCardPagerAdapter.getConfig().getInitCalendar().size() > viewPager.getCurrentItem()) {
            Calendar cal = mCardPagerAdapter.getConfig().getInitCalendar().get(viewPager.getCurrentItem());
            if (headUpdate != null) {
                headUpdate.onUpdate(cal);
            }
        }
        // With one page or none there is nowhere to move, so both arrows are hidden.
        if (mCardPagerAdapter.getCount() <= 1) {
            toRight.setVisibility(GONE);
            toLeft.setVisibility(GONE);
        } else {
            toRight.setVisibility(VISIBLE);
            toLeft.setVisibility(VISIBLE);
        }
        // Because getItemPosition returns POSITION_NONE, every shown page is rebuilt from the new
        // config before the pager moves.
        mCardPagerAdapter.notifyDataSetChanged();
        // Lands on the month of the last selected date; when that differs from the current page,
        // onPageSelected updates the title, currentItem and arrows.
        viewPager.setCurrentItem(getSelectedItem(mCardPagerAdapter.getConfig().getSelectedCalendar()));
    }

    @Override
    public void setConfig(Config config) {
        mCardPagerAdapter.setConfig(config);
        notifyHorizenCalendarEnableHint();
    }

    /**
     * The new images appear only at the next arrow refresh, on page selection or setConfig.
     */
    public void setEnabelDrawable(int leftEnableDrawable, int rightEnableDrawable) {
        this.leftEnableDrawable = leftEnableDrawable;
        this.rightEnableDrawable = rightEnableDrawable;
    }

    public void setAdapterFactory(AdapterFactory factory) {
        mCardPagerAdapter.setAdapterFactory(factory);
    }
}
