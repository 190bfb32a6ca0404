/*
 * Logs at info level, passing a null message as the text "null".
 */
package com.meituan.android.common.statistics.utils;

import android.util.Log;

public final class LogUtil {
    private LogUtil() {
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg == null ? "null" : msg);
    }
}
