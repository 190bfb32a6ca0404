/*
 * The dianping push SDK (com.dianping.base.push.pushservice), the project's own library beside its
 * HWPushMessageReceiver: the members that the app calls.
 */
package com.dianping.base.push.pushservice;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Sends the SDK's statistics records to the push server, and keeps the ones sent in this process. */
public final class StatisticsHelper {
    /**
     * The list is static, so it is shared by every instance and lasts for the life of the process.
     * The synchronized wrapper lets reporting threads add to it concurrently.
     */
    private static final List<String> REPORTED = Collections.synchronizedList(new ArrayList<String>());
    private final Context context;

    private StatisticsHelper(Context context) {
        this.context = context;
    }

    public static StatisticsHelper instance(Context context) {
        return new StatisticsHelper(context);
    }

    public void report(String log) {
        // The record is kept before the background post starts, so it stays listed even if the
        // post fails.
        REPORTED.add(log);
        Push.post(context, "/dppush/v1/stats", Collections.singletonMap("log", log));
    }

    public static List<String> reported() {
        // Callers get a copy, so they can iterate without holding the list's lock while reports
        // are being added.
        return new ArrayList<String>(REPORTED);
    }
}
