/*
 * The dianping push SDK (com.dianping.base.push.pushservice), the project's own library beside its
 * HWPushMessageReceiver: the members that the app calls.
 */
package com.dianping.base.push.pushservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

/** Shows push messages as notifications and remembers the ids it has shown. */
public final class PushNotificationHelper {
    private final Context context;

    private PushNotificationHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Each call returns a new helper, and all of them share the ids stored in the same preference
     * file.
     */
    public static PushNotificationHelper intance(Context context) {
        return new PushNotificationHelper(context);
    }

    public boolean containsMsgId(String msgId) {
        String ids = ProcessSafePreferences.getDefault(context).getString("msgIds", "");
        // Wrapping both the list and the id in commas matches whole ids only. For the ids
        // "12,345", the id "34" is not found because ",12,345," does not contain ",34,".
        return ("," + ids + ",").contains("," + msgId + ",");
    }

    public void showPushNotification(JSONObject msg) {
        String msgId = msg.optString("pushmsgid");
        String ids = ProcessSafePreferences.getDefault(context).getString("msgIds", "");
        // The id is appended before the notification is posted. This method does not check for
        // duplicates, so showing the same id twice stores it twice.
        ProcessSafePreferences.getDefault(context).putString("msgIds", ids.isEmpty() ? msgId : ids + "," + msgId);
        PushEnvironment env = Push.environment;
        // The message's own "url" wins. Without one, the environment's URL is used, and "" is used
        // when init has not run.
        String url = msg.optString("url", env == null ? "" : env.getNotificationUrl());
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(context.getPackageName());
        Notification notification = new Notification.Builder(context)
                .setContentTitle(msg.optString("title", env == null ? "" : env.getNotificationTitle()))
                .setContentText(msg.optString("content"))
                .setSmallIcon(env == null ? android.R.drawable.stat_notify_chat : env.getNotificationSmallIcon())
                .setContentIntent(PendingIntent.getActivity(context, msgId.hashCode(), intent, PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true)
                .build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id's hashCode is both the notification id and the PendingIntent request code. A
        // message with the same id replaces the earlier notification instead of adding one.
        manager.notify(msgId.hashCode(), notification);
    }
}
