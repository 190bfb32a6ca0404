/*
 * Supplies a ViewPager with one month card for each entry of the config's init calendar list,
 * recycling card views through a pool and keeping one card adapter per page position.
 * instantiateItem takes a pooled view or null, getView fills it with that position's month, prices
 * and day styles, and destroyItem returns the view to the pool. Card adapters are created lazily
 * through the factory, or the horizontal default when no factory is set. Each adapter receives the
 * whole position-to-adapter map. A config must be set before pages are built or selected dates are
 * read.
 */
package com.meituan.widget.calendarcard.horizen;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.widget.calendarcard.AdapterFactory;
import com.meituan.widget.calendarcard.Config;
import com.meituan.widget.calendarcard.monthcardadapter.BaseCardAdapter;
import com.meituan.widget.calendarcard.monthcardadapter.CalendarCardHorizenAdapter;
import com.meituan.widget.calendarcard.monthcardadapter.CalendarMonthCard;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class CardPagerAdapter extends PagerAdapter {

    private Config config;

    /**
     * Holds the last view instantiated at each position; destroyItem looks views up here by
     * position instead of using its object argument.
     */
    private HashMap<Integer, View> mPageViews = new HashMap<>();

    private Context mContext;

    private AdapterFactory factory;

    /**
     * Card adapters keyed by page position, reused whenever a page at the same position is
     * rebuilt, so an adapter outlives view recycling.
     */
    private SparseArray<BaseCardAdapter> adapters = new SparseArray<>();

    /**
     * Holds only the adapter of the page most recently built by getView.
     */
    private BaseCardAdapter baseCardAdapter;

    public CardPagerAdapter(Context ctx) {
        this.mContext = ctx;
    }

    /**
     * Returns null when no config is set. A non-null convertView is a pooled card, and that reuse
     * is passed on to initArgs.
     */
    protected View getView(View convertView, int position) {
        if (config == null) {
            return null;
        }
        CalendarMonthCard card;
        boolean isReuse = false;
        if (convertView != null) {
            card = (CalendarMonthCard) convertView;
            isReuse = true;
        } else {
            card = new CalendarMonthCard(mContext);
        }
        baseCardAdapter = adapters.get(position);
        if (baseCardAdapter == null) {
            if (factory == null) {
                baseCardAdapter = new CalendarCardHorizenAdapter(mContext);
            } else {
                baseCardAdapter = factory.cardAdapterFactory(mContext);
            }
            adapters.put(position, baseCardAdapter);
        }
        // Every adapter receives the same shared map, so each can reach the adapters of the other
        // months.
        baseCardAdapter.setAdapters(adapters);
        //填充数据
        if (position == getCount() - 1){
            // Only position getCount() - 1 is flagged, for example 5 of 6 months; the else branch
            // clears the flag on a cached adapter that is no longer last after the list grows.
            baseCardAdapter.isLastMonth = true;
        } else{
            baseCardAdapter.isLastMonth = false;
        }
        if(baseCardAdapter instanceof CalendarCardHorizenAdapter){
            ((CalendarCardHorizenAdapter)baseCardAdapter).setAdapter(this);
        }
        card.setAdapter(baseCardAdapter);

        // Page position and month index are the same, so position must be below the size of the
        // init calendar list.
        Calendar calendar = config.getInitCalendar().get(position);
        card.setDateDisplay(calendar, config.getPriceCalendarModelMap(calendar));
        card.setStyleData(config.getDayStyle(calendar));
        card.setIsHorizen(true);
        card.setDividerVisible(false);
        card.addExtraData();
        card.initArgs(isReuse, true, position);
        return card;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView(pullViewFromPool(), position);
        mPageViews.put(position, view);
        container.addView(view);
        return view;

    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object object) {
        View view = mPageViews.get(position);
        pushViewToPool(view);
        collection.removeView(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Every page counts as changed, so notifyDataSetChanged rebuilds the pages already shown with
     * the current config.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // Zero when either the config or its init calendar list is absent.
        if (config != null) {
            return config.getInitCalendar() == null ? 0 : config.getInitCalendar().size();
        }
        return 0;
    }

    private List<View> mPageViewPool = new ArrayList<>();

    /**
     * Takes the first pooled view, if any, and removes it so two pages never share it; an empty
     * pool gives null, which makes getView create a new card.
     */
    private View pullViewFromPool() {
        View ret = null;
        for (View view : mPageViewPool) {
            ret = view;
            break;
        }
        if (ret != null) {
            mPageViewPool.remove(ret);
        }
        return ret;
    }

    private void pushViewToPool(View view) {
        // Skips a view already pooled, which would otherwise let pullViewFromPool hand it to two
        // pages.
        if (!mPageViewPool.contains(view)) {
            mPageViewPool.add(view);
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public Config getConfig() {
        return config;
    }

    @NonNull
    public List<Calendar> getSelectedCalendar() {
        return config.getSelectedCalendar();
    }

    public void setAdapterFactory(AdapterFactory adapterFactory) {
        this.factory = adapterFactory;
    }
}
