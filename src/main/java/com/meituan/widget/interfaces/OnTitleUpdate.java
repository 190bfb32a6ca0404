package com.meituan.widget.interfaces;

import java.util.Calendar;

/**
 * 日历头部的更新回调
 * <p>
 * 日历头部被更新后提供的接口
 * 可在此回调中进行一些改变日历保留日期的操作
 */
public interface OnTitleUpdate {
    /**
     * 日历head更新回调
     * @param current                   日历头部展示日期
     */
    void onUpdate(Calendar current);
}
