/*
 * The dianping push SDK (com.dianping.base.push.pushservice), the project's own library beside its
 * HWPushMessageReceiver: the members that the app calls.
 */
package com.dianping.base.push.pushservice;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Collects the SDK's statistics records; with no statistics server here they stay in memory. */
public final class StatisticsHelper {
    private static final List<String> REPORTED = Collections.synchronizedList(new ArrayList<String>());

    private StatisticsHelper() {
    }

    public static StatisticsHelper instance(Context context) {
        return new StatisticsHelper();
    }

    public void report(String log) {
        REPORTED.add(log);
    }

    public static List<String> reported() {
        return new ArrayList<String>(REPORTED);
    }
}
