package com.meituan.widget.interfaces;

import com.meituan.widget.calendarcard.daycard.BaseDayCard;

/**
 * 天数点击
 */
public interface OnCardClick {
    /**
     * 天数被点击时的回调
     * @param baseDayCard        被点击日期
     */
    void onClick(BaseDayCard baseDayCard);
}
