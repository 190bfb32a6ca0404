/*
 * Singleton that tracks the current and previous page class names and request ids, fills them into
 * events, and writes events through the channels that Statistics provides. onStart moves the
 * current page and request id into the "ref" slots and makes new ones, then delegates to
 * Statistics.onStart. onStart and onStop on the same activity class toggle a pending entry in
 * durationMap: the first call records a start time, and the second writes an event carrying the
 * elapsed milliseconds.
 */
package com.meituan.android.common.statistics;

import android.app.Activity;
import android.text.TextUtils;

import com.meituan.android.common.statistics.channel.EventName;
import com.meituan.android.common.statistics.entity.BusinessInfo;
import com.meituan.android.common.statistics.entity.EventInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class StatisticsAgent {

    private String requestId = null;
    private String referRequestId = null;
    private String pageName = null;
    private String refPageName = null;
    /**
     * Keyed by activity simple name. While an entry is pending, its val_lab "duration" holds the
     * start timestamp, not a duration.
     */
    Map<String, EventInfo> durationMap = new ConcurrentHashMap<>();

    private StatisticsAgent() {
    }

    /**
     * The holder class creates the instance on first use of getInstance.
     */
    public static StatisticsAgent getInstance() {
        return Sub.INSTANCE;
    }

    public String getPageName() {
        return pageName;
    }

    public String getRefPageName() {
        return refPageName;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getReferRequestId() {
        return referRequestId;
    }

    /**
     * Fills a page-track event from the current page state and writes it to the default channel,
     * not immediately. A null businessInfo leaves val_val unset.
     */
    public void writePageTrack(BusinessInfo businessInfo) {
        EventInfo eventInfo = new EventInfo();
        eventInfo.nm = EventName.MPT;
        eventInfo.val_cid = pageName;
        eventInfo.val_ref = refPageName;
        eventInfo.refer_req_id = referRequestId;
        eventInfo.req_id = requestId;
        eventInfo.nt = 1;
        eventInfo.isAuto = 1;
        if (businessInfo != null) {
            eventInfo.val_val = businessInfo;
        }
        write(null, eventInfo, false);
    }

    public void writeEvent(EventInfo eventInfo) {
        writeEvent(null, eventInfo);
    }

    /**
     * Only empty fields are filled from the current page state, so caller values win. ORDER and
     * PAY events are written with the immediate flag. All other events are written without it.
     */
    public void writeEvent(String channelName, EventInfo eventInfo) {
        if (eventInfo.nm == null) {
            eventInfo.nm = EventName.MGE;
        }
        if (TextUtils.isEmpty(eventInfo.val_cid)) {
            eventInfo.val_cid = pageName;
        }
        if (TextUtils.isEmpty(eventInfo.val_ref)) {
            eventInfo.val_ref = refPageName;
        }
        if (TextUtils.isEmpty(eventInfo.req_id)) {
            eventInfo.req_id = requestId;
        }
        if (TextUtils.isEmpty(eventInfo.refer_req_id)) {
            eventInfo.refer_req_id = referRequestId;
        }
        eventInfo.nt = 1;
        boolean flag = false;
        if (eventInfo.nm.equals(EventName.ORDER) || eventInfo.nm.equals(EventName.PAY)) {
            flag = true;
        }
        write(channelName, eventInfo, flag);
    }

    private void write(String channelName, EventInfo eventInfo, boolean now) {
        // A null or empty name selects the channel named after the application.
        if (TextUtils.isEmpty(channelName)) {
            Statistics.getChannel().writeEvent(eventInfo, now);
        } else {
            Statistics.getChannel(channelName).writeEvent(eventInfo, now);
        }
    }

    /**
     * The previous request id becomes the refer id only if one existed, so the first start leaves
     * referRequestId null. pageName holds the full class name, while the duration key uses the
     * simple name.
     */
    public void onStart(Activity activity) {
        if (activity == null) {
            return;
        }

        if (!TextUtils.isEmpty(requestId)) {
            referRequestId = requestId;
        }

        requestId = generateRequestId();

        if (!TextUtils.isEmpty(pageName)) {
            refPageName = pageName;
        }

        pageName = activity.getClass().getName();
        String key = activity.getClass().getSimpleName();
        // Runs after pageName and the ids are updated, so a new duration entry records this page.
        statisticsPageDuration(key);
        Statistics.onStart(activity);
    }

    public void onStop(Activity activity) {
        if (activity == null) {
            return;
        }
        String key = activity.getClass().getSimpleName();
        statisticsPageDuration(key);
        Statistics.onStop(activity);
    }

    public void onResume(Activity activity) {
        Statistics.onResume(activity);
    }

    private String generateRequestId() {
        UUID id = UUID.randomUUID();
        // Produces a random UUID string in upper case.
        return id.toString().toUpperCase();
    }

    /**
     * Example: onStart at 1000 ms stores "1000", and onStop at 4000 ms replaces it with "3000" and
     * writes the event. If the stored value does not parse, the catch leaves it as is, and the
     * event is still written and removed. The method locks on this instance.
     */
    synchronized private void statisticsPageDuration(String key) {
        if (durationMap.containsKey(key)) {
            EventInfo eventInfo = durationMap.get(key);
            Map<String, String> val_lab = eventInfo.val_lab;
            try {
                long currentTimeMillis = System.currentTimeMillis();
                long start = Long.valueOf(val_lab.get("duration"));
                val_lab.put("duration", String.valueOf(currentTimeMillis - start));
            } catch (Exception e) {
            }
            write(null, eventInfo, false);
            durationMap.remove(key);
        } else {
            long currentTimeMillis = System.currentTimeMillis();
            EventInfo eventInfo = new EventInfo();
            eventInfo.nm = EventName.MGE;
            // These page fields are copied when the entry is created, so the finished event
            // reports the page that was current at start.
            eventInfo.val_cid = pageName;
            eventInfo.val_ref = refPageName;
            eventInfo.refer_req_id = referRequestId;
            eventInfo.req_id = requestId;
            Map<String, String> lab = new HashMap<String, String>();
            lab.put("duration", String.valueOf(currentTimeMillis));
            eventInfo.val_lab = lab;
            eventInfo.nt = 1;
            eventInfo.isAuto = 1;
            durationMap.put(key, eventInfo);
        }
    }

    private static class Sub {
        private static StatisticsAgent INSTANCE = new StatisticsAgent();
    }
}
