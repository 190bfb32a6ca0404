package com.meituan.widget.interfaces;

import com.meituan.widget.calendarcard.daycard.BaseDayCard;

import java.util.Calendar;
import java.util.List;

/**
 * 一次点击直接选择范围
 */

public interface OnContinueClicked {
    /**
     * 切换月份后点击第三次判断是否要弹出dialog
     * @param calendarList        进行此操作的日期集合
     * @param now                 被点击日期
     * @param before              前一次点击日期
     */
    void onClick(List<Calendar> calendarList, BaseDayCard now, BaseDayCard before);
}
