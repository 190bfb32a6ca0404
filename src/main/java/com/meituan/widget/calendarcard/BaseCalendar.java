/*
 * Abstract RelativeLayout base for calendar views; subclasses take their data through setConfig.
 * Both an explicit data change and detaching from the window call the static
 * CalendarMonthCard.freeOffscreenBuffers, so that clean-up runs whenever the shown data changes or
 * the view leaves the screen.
 */
package com.meituan.widget.calendarcard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.meituan.widget.calendarcard.monthcardadapter.CalendarMonthCard;

public abstract class BaseCalendar extends RelativeLayout {
    public BaseCalendar(Context context) {
        super(context);
    }

    public BaseCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseCalendar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置日历的配置信息
     *
     * @param config 配置信息，包括初始日历数据（只显示包含在内的月）、选中日期等参数
     */
    protected abstract void setConfig(Config config);

    protected void notifyDataChanged() {
        CalendarMonthCard.freeOffscreenBuffers();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        CalendarMonthCard.freeOffscreenBuffers();
    }
}
