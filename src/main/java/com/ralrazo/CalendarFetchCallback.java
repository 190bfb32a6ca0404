/*
 * Passed to getCalendarFromNet. CalendarActivity's implementation ignores tips and redraws.
 */
package com.ralrazo;

/**
 * Description:获取日历异步任务完成回调
 */

public interface CalendarFetchCallback {
    void calendarFetchTaskFinished(String tips);
}
