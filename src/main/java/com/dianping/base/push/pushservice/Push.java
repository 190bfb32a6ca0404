/*
 * The dianping push SDK (com.dianping.base.push.pushservice), the project's own library beside its
 * HWPushMessageReceiver: the members that the app calls.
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
