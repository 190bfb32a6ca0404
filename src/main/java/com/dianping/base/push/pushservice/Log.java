/*
 * Stand-in for the dianping push SDK (com.dianping.base.push.pushservice), which no registry serves:
 * the members that the app calls, with no push server behind them.
 */
package com.dianping.base.push.pushservice;

public final class Log {
    private Log() {
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
