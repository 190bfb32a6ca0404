/*
 * Stand-in for the dianping push SDK (com.dianping.base.push.pushservice), which no registry serves:
 * the members that the app calls, with no push server behind them.
 */
package com.dianping.base.push.pushservice;

import android.content.Context;

public final class Push {
    public static Monitor monitor;
    static PushEnvironment environment;

    private Push() {
    }

    public static void init(Context context, PushEnvironment pushEnvironment) {
        environment = pushEnvironment;
    }

    /** The token that the push service gave this device ("" before it gave one). */
    public static String getToken(Context context) {
        return ProcessSafePreferences.getDefault(context).getString("pushToken", "");
    }
}
