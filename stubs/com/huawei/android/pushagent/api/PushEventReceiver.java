/*
 * Stand-in for Huawei Push 2.x's receiver base (com.huawei.android.pushagent.api), which no registry
 * serves: it hands the push agent's broadcasts to onToken and onPushMsg.
 */
package com.huawei.android.pushagent.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PushEventReceiver extends BroadcastReceiver {
    public static final String ACTION_REGISTRATION = "com.huawei.android.push.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.huawei.android.push.intent.RECEIVE";
    public static final String EXTRA_TOKEN = "device_token";
    public static final String EXTRA_MESSAGE = "msg_data";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        try {
            // Any other action is ignored here, while the real receiver also hands further push
            // events to its own callbacks.
            if (ACTION_REGISTRATION.equals(intent.getAction())) {
                byte[] token = intent.getByteArrayExtra(EXTRA_TOKEN);
                onToken(context, token == null ? null : new String(token, "UTF-8"), extras);
            } else if (ACTION_RECEIVE.equals(intent.getAction())) {
                byte[] message = intent.getByteArrayExtra(EXTRA_MESSAGE);
                if (message != null) {
                    onPushMsg(context, message, extras);
                }
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }
}
