/*
 * Receives Huawei push agent callbacks for new tokens and message payloads. A token is passed on
 * to the third-party token manager only when it differs from the stored Huawei token and the app
 * already has its own push token; otherwise it is either skipped or reported to the monitor. A
 * message payload is decoded as UTF-8 JSON, tagged with channel 4, and classed as expired,
 * duplicate or new. A new message is either broadcast inside the app or shown as a notification.
 * Unless parsing throws first, a statistics record carrying that state is then reported.
 */
package com.dianping.base.push.pushservice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.android.pushagent.api.PushEventReceiver;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class HWPushMessageReceiver extends PushEventReceiver {

    /**
     * A "passthrough" value equal to this sends the raw message as an in-app broadcast instead of
     * a notification.
     */
    public static final int NOTIFY_TYPE_PASS_THROUGH = 1;

    private static final String TAG = HWPushMessageReceiver.class.getSimpleName();

    public HWPushMessageReceiver() {
        super();
    }


    @Override
    public void onToken(Context context, String token, Bundle extras) {
        if (TextUtils.isEmpty(token)) {
            Log.i(TAG, "token is null, return");
            return;
        }

        Log.i(TAG, "token received");
        // The stored token defaults to "", so this equals call never sees null.
        String mToken = getHWPushToken(context);
        if (mToken.equals(token)) {
            Log.i(TAG, "token == local token");
            return;
        } else if (TextUtils.isEmpty(Push.getToken(context))) {
            Log.i(TAG, "dppush token is null");
            if (Push.monitor != null) {
                Push.monitor.pv4(0, "pushbind", 0, 0, -901, 0, 0, 0, null, null);
            }
        } else {
            try {
                // The 4 here is the same channel value that onPushMsg writes into "pushchannel".
                ThirdPartyTokenManager.instance(context).bindToken(4, token);
            } catch (Exception e) {
                Log.e(TAG, e.getStackTrace().toString());
            }
        }
    }

    @Override
    public boolean onPushMsg(Context context, byte[] payload, Bundle extras) {
        Log.i(TAG, "push msg received");
        try {
            String msg = new String(payload, "UTF-8");
            Log.i(TAG, "msg = " + msg);
            JSONObject msgObj = new JSONObject(msg);
            // getString throws when the id is missing, so the outer catch drops the message and no
            // statistics log is sent.
            String pmsgId = msgObj.getString("pushmsgid");

            // An absent or zero expiry turns off the expiry check below.
            long expiredTime = msgObj.optLong("expired", 0);
            msgObj.put("pushchannel", 4);

            // State 103 means the expiry has been reached, for example expired=1000 at time 2000.
            // State 102 means the helper already holds this id. Otherwise the state stays 101 and
            // the message is delivered.
            int state = 101;
            if (expiredTime != 0 && expiredTime <= TimeUtils.currentTimeMillis(context)) {
                state = 103;
            } else if (PushNotificationHelper.intance(context).containsMsgId(pmsgId)) {
                state = 102;
            } else {
                int passThrough = msgObj.optInt("passthrough", 0);
                if (passThrough == NOTIFY_TYPE_PASS_THROUGH) {
                    sendPassThroughMsg(context, msg);
                } else {
                    PushNotificationHelper.intance(context).showPushNotification(msgObj);
                }
            }

            sendStatisticsLog(context, state, msgObj);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, e.toString());
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        return false;
    }

    private void sendStatisticsLog(Context context, int state, JSONObject msgObj) {
        JSONObject paramsObj = new JSONObject();
        try {
            paramsObj.put("groupid", msgObj.optString("groupid", ""));
            paramsObj.put("pushmsgid", msgObj.optString("pushmsgid", ""));
            // The fallback 4 matches the channel value that onPushMsg puts into the message.
            paramsObj.put("type", msgObj.optInt("pushchannel", 4));
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        String log = StatisticsProtocol.buildStatsLog(context, state, paramsObj);
        StatisticsHelper.instance(context).report(log);
    }

    private boolean sendPassThroughMsg(Context context, String msg) {
        boolean broadcasted = false;
        if (!TextUtils.isEmpty(msg)) {
            Intent intent = new Intent("com.dianping.dpmtpush.RECEIVE_PASS_THROUGH_MESSAGE");
            // The stopped-packages flag lets receivers get the broadcast even if the app is
            // stopped, and setPackage keeps delivery inside this app's own package.
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            intent.setPackage(context.getPackageName());
            intent.putExtra("message", msg);
            context.sendBroadcast(intent);

            broadcasted = true;
        }
        return broadcasted;
    }

    /**
     * Reads "hwPushToken" from process-safe preferences and returns "" when nothing is stored.
     */
    public String getHWPushToken(Context context) {
        return ProcessSafePreferences.getDefault(context).getString("hwPushToken", "");
    }
}
