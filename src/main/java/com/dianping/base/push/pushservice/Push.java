/*
 * The dianping push SDK (com.dianping.base.push.pushservice), the project's own library beside its
 * HWPushMessageReceiver: the members that the app calls.
 */
package com.dianping.base.push.pushservice;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public final class Push {
    public static Monitor monitor;
    static PushEnvironment environment;

    private Push() {
    }

    public static void init(Context context, PushEnvironment pushEnvironment) {
        environment = pushEnvironment;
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
                    ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(),
                            PackageManager.GET_META_DATA);
                    String root = info.metaData == null ? null : info.metaData.getString("URL_SITE_ROOT");
                    StringBuilder body = new StringBuilder();
                    for (Map.Entry<String, String> field : form.entrySet()) {
                        body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(field.getKey(), "UTF-8"))
                                .append('=').append(URLEncoder.encode(String.valueOf(field.getValue()), "UTF-8"));
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(root.replaceAll("/$", "") + path).openConnection();
                    conn.setDoOutput(true);
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = conn.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        Log.e("Push", path + " answered " + conn.getResponseCode());
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    Log.e("Push", path + ": " + e);
                }
            }
        }).start();
    }

    /** The token that the push service gave this device ("" before it gave one). */
    public static String getToken(Context context) {
        return ProcessSafePreferences.getDefault(context).getString("pushToken", "");
    }
}
