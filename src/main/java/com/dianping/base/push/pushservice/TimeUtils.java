/*
 * Stand-in for the dianping push SDK (com.dianping.base.push.pushservice), which no registry serves:
 * the members that the app calls, with no push server behind them.
 */
package com.dianping.base.push.pushservice;

import android.content.Context;

public final class TimeUtils {
    private TimeUtils() {
    }

    public static long currentTimeMillis(Context context) {
        return System.currentTimeMillis();
    }
}
