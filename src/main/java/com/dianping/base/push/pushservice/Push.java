/*
 * The dianping push SDK (com.dianping.base.push.pushservice), the project's own library beside its
 * HWPushMessageReceiver: the members that the app calls.
 */
package com.dianping.base.push.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;

public final class Push {
    /**
     * A public static field that the app assigns directly. Nothing in this class sets it.
     */
    public static Monitor monitor;
    /**
     * Set by init and read by PushNotificationHelper for notification fallbacks. It is null until
     * init runs.
     */
    static PushEnvironment environment;

    private Push() {
    }

    /**
     * Keeps the app's environment and registers the device with the push server on a thread of its
     * own: the token it answers is kept (getToken) and announced to the app's receivers by the
     * broadcast com.dianping.dpmtpush.RECEIVE_TOKEN.
     */
    public static void init(Context context, PushEnvironment pushEnvironment) {
        environment = pushEnvironment;
        final Context app = context.getApplicationContext();
        // The form is built on the calling thread. String.valueOf turns a null device id or MAC
        // into the text "null".
        final Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("app", app.getPackageName());
        form.put("deviceId", String.valueOf(pushEnvironment.getDeviceId()));
        form.put("mac", String.valueOf(pushEnvironment.getMac()));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The answer must be a JSON object with a "token" string. Anything else throws
                    // and is only logged, leaving the stored token unchanged.
                    String token = new JSONObject(request(app, "/dppush/v1/register", form)).getString("token");
                    // The token is stored before the broadcast, so a receiver that calls getToken
                    // in response reads the new value.
                    ProcessSafePreferences.getDefault(app).putString("pushToken", token);
                    Intent intent = new Intent("com.dianping.dpmtpush.RECEIVE_TOKEN");
                    // setPackage limits delivery to this app. The stopped-packages flag lets the
                    // broadcast reach it even when it is in the stopped state.
                    intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    intent.setPackage(app.getPackageName());
                    app.sendBroadcast(intent);
                } catch (Exception e) {
                    Log.e("Push", "register: " + e);
                }
            }
        }).start();
    }

    /**
     * Posts a form to the push server (the app's site root, manifest meta-data URL_SITE_ROOT) on a
     * thread of its own; what fails is logged and dropped.
     */
    static void post(Context context, final String path, final Map<String, String> form) {
        final Context app = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    request(app, path, form);
                } catch (Exception e) {
                    Log.e("Push", path + ": " + e);
                }
            }
        }).start();
    }

    /** Posts a form to the push server and gives its answer; an answer other than 200 throws. */
    static String request(Context app, String path, Map<String, String> form) throws Exception {
        ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(),
                PackageManager.GET_META_DATA);
        // The server root comes from the manifest's application meta-data, not from
        // PushEnvironment.
        String root = info.metaData == null ? null : info.metaData.getString("URL_SITE_ROOT");
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> field : form.entrySet()) {
            // LinkedHashMap keeps the insertion order, and each key and value is URL-encoded. For
            // example, app "a b" and deviceId 7 give "app=a+b&deviceId=7".
            body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(field.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(String.valueOf(field.getValue()), "UTF-8"));
        }
        // One trailing slash is stripped from the root so that joining it with a path that starts
        // with "/" does not double the slash.
        HttpURLConnection conn = (HttpURLConnection) new URL(root.replaceAll("/$", "") + path).openConnection();
        conn.setDoOutput(true);
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Writing to the output stream with doOutput set makes the request a POST.
        OutputStream out = conn.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        try {
            // The error status is thrown inside the try, so the finally block disconnects in that
            // case too.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(path + " answered " + conn.getResponseCode());
            }
            // The "\A" delimiter makes the whole stream a single token. An empty body gives ""
            // rather than throwing.
            Scanner answer = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
            return answer.hasNext() ? answer.next() : "";
        } finally {
            conn.disconnect();
        }
    }

    /** The token that the push service gave this device ("" before it gave one). */
    public static String getToken(Context context) {
        return ProcessSafePreferences.getDefault(context).getString("pushToken", "");
    }
}
