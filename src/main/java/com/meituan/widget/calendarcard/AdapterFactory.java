/*
 * Supplies, for a given Context, the BaseCardAdapter instance a calendar card will use.
 */
package com.meituan.widget.calendarcard;

import android.content.Context;

import com.meituan.widget.calendarcard.monthcardadapter.BaseCardAdapter;

public interface AdapterFactory {

    /**
     * 返回一个{@link BaseCardAdapter}子类的实例，作为日历卡片的adapter
     */
    BaseCardAdapter cardAdapterFactory(Context context);
}
