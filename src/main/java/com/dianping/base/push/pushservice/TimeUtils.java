/*
 * The dianping push SDK (com.dianping.base.push.pushservice), the project's own library beside its
 * HWPushMessageReceiver: the members that the app calls.
 */
package com.dianping.base.push.pushservice;

import android.content.Context;

/**
 * Returns the wall-clock time in milliseconds; the Context argument is never read, so every caller
 * gets System.currentTimeMillis().
 */
public final class TimeUtils {
    private TimeUtils() {
    }

    public static long currentTimeMillis(Context context) {
        return System.currentTimeMillis();
    }
}
