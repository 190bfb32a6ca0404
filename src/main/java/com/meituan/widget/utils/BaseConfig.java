/*
 * Static helpers: dp-to-pixel conversion, collecting the days strictly between two dates that are
 * keys of a map, and colour parsing with a fallback; none of them keep state.
 */
package com.meituan.widget.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class BaseConfig {

    public enum SelectMode {
        single,
        multi_discrete, //多选，有间隔
        multi_continuos//多选，连续
    }

    private BaseConfig() {
    }

    /**
     * 将dp转为px值
     * @param context
     * @param dpValue
     * @return
     */
    public static int dp2px(Context context, float dpValue) {
        DisplayMetrics metrics = context.getResources()
                .getDisplayMetrics();
        // Truncates toward zero: density 2.75 and 10 dp gives 27.5, which is returned as 27.
        return (int) (metrics.density * dpValue);
    }

    /**
     * 获取整个区间范围内的所有的有效时间
     * @param start
     * @param end
     * @param dateMap
     * @param isSort
     * @return
     */
    public static List<Calendar> getDays(Calendar start, Calendar end, Map dateMap, boolean isSort) {
        List<Calendar> list = new ArrayList<Calendar>();
        Calendar pre = (Calendar) start.clone();
        Calendar next = (Calendar) end.clone();

        // Reversed bounds are swapped only when isSort is set; otherwise the first step already
        // reaches next and the list stays empty.
        if (isSort && start.getTimeInMillis() > end.getTimeInMillis()) {
            next = (Calendar) start.clone();
            pre = (Calendar) end.clone();
        }

        Calendar tmp = (Calendar) pre.clone();
        while (true) {
            // Both bounds are excluded because tmp advances before each test: with day 1 as start
            // and day 4 as end, only days 2 and 3 are tested.
            tmp.add(Calendar.DATE, 1);
            if (tmp.getTimeInMillis() < next.getTimeInMillis()) {
                // Matches by Calendar equality, so the time of day must match too.
                if (dateMap.containsKey(tmp)) {
                    Calendar ca = (Calendar) tmp.clone();
                    list.add(ca);
                }
            } else {
                break;
            }
        }
        Collections.sort(list);
        return list;
    }

    public static int parseColor(String colorStr, int defaultColor) {
        // Null, empty or unparsable strings all return defaultColor.
        if(!TextUtils.isEmpty(colorStr)) {
            try {
                defaultColor = Color.parseColor(colorStr);
            } catch (Exception e) {}
        }
        return defaultColor;
    }
}
