package com.meituan.widget.interfaces;

import com.meituan.widget.calendarcard.daycard.BaseDayCard;

/**
 * 天数被点击之前
 */
public interface OnPreCalendarClick {
    /**
     * 天数被点击之前的回调
     * @param baseDayCard        被点击日期
     * @return                   改日期是否可点
     */
    boolean onClick(BaseDayCard baseDayCard);
}
