/*
 * The dianping push SDK (com.dianping.base.push.pushservice), the project's own library beside its
 * HWPushMessageReceiver: the members that the app calls.
 */
package com.dianping.base.push.pushservice;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds one statistics record as a JSON string holding the state code, the current time from
 * TimeUtils and the given params object; the private constructor leaves only the static method to
 * call.
 */
public final class StatisticsProtocol {
    private StatisticsProtocol() {
    }

    /** One statistics record: the state code and its parameters. */
    public static String buildStatsLog(Context context, int state, JSONObject params) {
        try {
            JSONObject log = new JSONObject();
            log.put("state", state);
            log.put("time", TimeUtils.currentTimeMillis(context));
            log.put("params", params);
            return log.toString();
        } catch (JSONException e) {
            // On a JSONException no partial record is returned, only an empty string, so callers
            // must be ready for it.
            return "";
        }
    }
}
