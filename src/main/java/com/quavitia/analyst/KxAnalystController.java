/*
 * Builds one tab-separated analytics line per event and hands it to a shared KxLogCache. The
 * overloads all end in the four-argument append. The ones without a session id read the current id
 * from KxSessionEditor, and start a new session first if that id is empty. initCache must run
 * before any append, because it alone sets the static cache and context; until then mLogCache is
 * null and add throws NullPointerException. PageEnd and Crash events also flush the cache and save
 * the current session id.
 */
package com.quavitia.analyst;

import android.content.Context;
import android.text.TextUtils;

import com.quavitia.analyst.module.OtherApp;
import com.quavitia.analyst.utils.KxSysInfoUtils;
import com.quavitia.analyst.utils.Utils;

import java.util.HashMap;

public class KxAnalystController {

    /**
     * Passed as the first KxLogCache constructor argument in initCache.
     */
    private static final int CACHESIZE = 1;
    private static final String SEPARATOR = "\t";

    /**
     * Static state shared by every call, assigned only in initCache.
     */
    private static KxLogCache mLogCache = null;
    private static Context context = null;

    /**
     * A map with entries is serialized by Utils.hashMapToJson; a null or empty map logs an empty
     * param field.
     */
    public static void append(final String pagetype, final String eventId, final HashMap<String, String> arg) {
        if (null != arg && arg.size() > 0) {
            append(pagetype, eventId, Utils.hashMapToJson(arg));
        } else {
            append(pagetype, eventId, "");
        }
    }

    public static void append(final String pagetype, final String eventId, final String param) {
        String sessionID = KxSessionEditor.getInstance().getSessionID();
        // With no session yet, a new one is started using the context stored by initCache, and the
        // id is read again afterwards.
        if (TextUtils.isEmpty(sessionID)) {
            appendNewSession(context);
            sessionID = KxSessionEditor.getInstance().getSessionID();
        }
        append(sessionID, pagetype, eventId, param);
    }

    public static void append(final String sessionID, final String pagetype, final String eventId, final String param) {
        // Rejects a missing session or event id with a message naming what is empty, e.g. both
        // empty gives "eventId sessionID".
        if (TextUtils.isEmpty(sessionID) || TextUtils.isEmpty(eventId)) {
            String errMsg = "eventId";
            if (TextUtils.isEmpty(sessionID)) {
                errMsg = TextUtils.isEmpty(eventId) ? "eventId sessionID" : "sessionID";
            }

            throw new RuntimeException("session或eventId为空:" + errMsg);
        }

        // Line layout is date, session, event, page type, param, newline. For example
        // appendPageStart(ctx, "Main") gives "<date>\t<sid>\tPageStart\tMain\t\n". Null page type
        // or param become empty fields so every line keeps five columns.
        StringBuilder builder = new StringBuilder();
        builder.append(Utils.getCurrentDate());
        builder.append(SEPARATOR);
        builder.append(sessionID);
        builder.append(SEPARATOR);
        builder.append(eventId);
        builder.append(SEPARATOR);
        builder.append(pagetype == null ? "" : pagetype);
        builder.append(SEPARATOR);
        builder.append(param == null ? "" : param);
        builder.append("\n");
        KxLog.de("analyst", builder.toString());
        mLogCache.add(builder.toString());
    }

    public static void append(final String pagetype, final String eventId) {
        append(pagetype, eventId, "");
    }

    public static void appendPageStart(Context context, String pageName) {
        append(pageName, "PageStart");
    }

    public static void appendPageEnd(Context context, String pageName) {
        append(pageName, "PageEnd");
        // Flushing here pushes the buffered lines out at page end, and the session id is then
        // saved through KxSessionEditor.
        mLogCache.flush();
        KxSessionEditor.getInstance().saveCurrentSID();
    }

    /**
     * The crash map is logged with an empty page type, then flushed the same way as a page end.
     */
    public static void appendCrash(HashMap<String, String> crashInfo) {
        append("", "Crash", Utils.hashMapToJson(crashInfo));
        mLogCache.flush();
        KxSessionEditor.getInstance().saveCurrentSID();
    }

    public static void initCache(Context cxt) {
        mLogCache = new KxLogCache(CACHESIZE, Utils.getEventLogPath(cxt));
        context = cxt;
    }


    /**
     * The new session id is taken on the calling thread. The device details and the NewSession and
     * OtherApp lines are gathered and appended on a background thread, so they can land after
     * lines the caller appends next.
     */
    public static void appendNewSession(final Context context) {
        final String newSessionID = KxSessionEditor.getInstance().addNewSessionID();
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> newSessionInfo = new HashMap<String, String>();
                newSessionInfo.put("deviceid", KxSysInfoUtils.getDeviceId(context));
                newSessionInfo.put("deviceid1", KxSysInfoUtils.getDeviceId1(context));
                newSessionInfo.put("appname", KxSysInfoUtils.getAppname(context));
                newSessionInfo.put("category", KxSysInfoUtils.getCategory());
                newSessionInfo.put("source", KxSysInfoUtils.getChannel(context));
                newSessionInfo.put("osversion", KxSysInfoUtils.getOsVersion(context));
                newSessionInfo.put("sdkversion", KxSysInfoUtils.getSDKVersion(context));
                newSessionInfo.put("phonetype", KxSysInfoUtils.getPhoneType(context));
                newSessionInfo.put("local", KxSysInfoUtils.getLocal(context));
                newSessionInfo.put("resolution", KxSysInfoUtils.getDisplayScreenResolution(context));
                newSessionInfo.put("simtype", KxSysInfoUtils.getSIMType(context));
                newSessionInfo.put("nettype", KxSysInfoUtils.getNetType(context));
                newSessionInfo.put("version", KxSysInfoUtils.getVersion(context));
                append(newSessionID, "", "NewSession", Utils.hashMapToJson(newSessionInfo));
                // Uses whatever session is current when the thread runs, not necessarily
                // newSessionID.
                append(KxSessionEditor.getInstance().getSessionID(), "", "OtherApp", OtherApp.otherAppInfo(context));
            }
        }).start();
    }

    /**
     * Page type is the context's simple class name, e.g. "HotelBookingActivity" for that activity.
     */
    public static void append(Context context, String eventId, HashMap<String, String> arg) {
        if (null != arg && arg.size() > 0) {
            append(context.getClass().getSimpleName(), eventId, Utils.hashMapToJson(arg));
        } else {
            append(context.getClass().getSimpleName(), eventId, "");
        }
    }

    public static void append(Context context, String eventId) {
        append(context, eventId, null);
    }
}
