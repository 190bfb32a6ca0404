/*
 * Drains the shared cache in background runs. Each run reads up to 100 of the oldest events,
 * groups them by channel and environment into JSON, posts them, and deletes them only on HTTP 200.
 * It loops until the cache is empty or a post fails. A single event can also be sent directly and
 * falls back to the cache on failure.
 */
package com.meituan.android.common.statistics.report;

import com.meituan.android.common.statistics.cache.ICacheHandler;
import com.meituan.android.common.statistics.channel.ChannelManager;
import com.meituan.android.common.statistics.utils.HttpsUtil;
import com.meituan.android.common.statistics.utils.LogUtil;
import com.meituan.android.common.statistics.utils.ThreadPoolUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Posts cached events to the collector on the report thread, in batches of up to REPORT_LIMIT.
 * Events of one channel and environment travel together as {"category", "env", "evs": [...]}; a
 * batch leaves the cache only when the collector answers 200.
 */
public class Reporter {
    public static final String URL = "http://collector.example/data/sdk.json";
    static final int REPORT_LIMIT = 100;

    private final ICacheHandler mCacheHandler;
    private final ChannelManager mChannelManager;

    public Reporter(ICacheHandler cacheHandler, ChannelManager channelManager) {
        mCacheHandler = cacheHandler;
        mChannelManager = channelManager;
    }

    /** Reports everything cached. */
    public void report() {
        ThreadPoolUtil.reportThread(new Runnable() {
            @Override
            public void run() {
                // The loop stops at the first failure, so the events stay cached for a later
                // report call. Removing a successful batch before the next read is what keeps the
                // loop from fetching that batch again.
                while (true) {
                    List<ICacheHandler.Event> events = mCacheHandler.getEvent(REPORT_LIMIT);
                    if (events.isEmpty() || !post(events)) {
                        return;
                    }
                    mCacheHandler.removeEvent(events);
                }
            }
        });
    }

    /** Reports one event now; it is cached instead when the post fails. */
    public void report(final ICacheHandler.Event event) {
        ThreadPoolUtil.reportThread(new Runnable() {
            @Override
            public void run() {
                List<ICacheHandler.Event> events = new ArrayList<ICacheHandler.Event>();
                events.add(event);
                if (!post(events)) {
                    // A failed event is cached and goes out in a later report() run.
                    mCacheHandler.writeEvent(event);
                }
            }
        });
    }

    static JSONArray toJson(List<ICacheHandler.Event> events) throws JSONException {
        JSONArray groups = new JSONArray();
        List<ICacheHandler.Event> heads = new ArrayList<ICacheHandler.Event>();
        for (ICacheHandler.Event event : events) {
            // Linear search over the group heads, so groups keep the order in which they first
            // appear.
            int index = -1;
            for (int i = 0; i < heads.size(); i++) {
                // An event joins the first head that compareTo accepts. Example: for events A, B,
                // C where only C matches A, the groups are [A, C] and [B].
                if (heads.get(i).compareTo(event)) {
                    index = i;
                    break;
                }
            }
            if (index < 0) {
                heads.add(event);
                JSONObject group = new JSONObject();
                group.put("category", event.getChannel());
                group.put("env", new JSONObject(event.getEnvironment()));
                group.put("evs", new JSONArray());
                groups.put(group);
                index = heads.size() - 1;
            }
            groups.getJSONObject(index).getJSONArray("evs").put(new JSONObject(event.getEvs()));
        }
        return groups;
    }

    private boolean post(List<ICacheHandler.Event> events) {
        try {
            HttpsUtil.Status status = new HttpsUtil.Status();
            HttpsUtil.post(URL, toJson(events).toString().getBytes("UTF-8"), "application/json; charset=utf-8", status, null);
            // Any code other than 200 counts as failure, other 2xx codes included. Any exception
            // while building the JSON or posting also returns false, which leaves the batch in the
            // cache.
            return status.mCode == 200;
        } catch (Exception e) {
            LogUtil.i("mt-statistics", "Reporter - post: " + e.getMessage());
            return false;
        }
    }
}
