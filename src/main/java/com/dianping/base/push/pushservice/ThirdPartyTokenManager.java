/*
 * The dianping push SDK (com.dianping.base.push.pushservice), the project's own library beside its
 * HWPushMessageReceiver: the members that the app calls.
 */
package com.dianping.base.push.pushservice;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/** Binds a vendor channel's token (4 = Huawei) to this device's push token. */
public final class ThirdPartyTokenManager {
    /**
     * Saves a vendor push channel's token in process-wide preferences, then posts a form to the
     * push server that pairs it with this device's own push token. Every instance() call builds a
     * new manager holding only the application context, so keeping one does not pin an Activity.
     */
    private final Context context;

    private ThirdPartyTokenManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ThirdPartyTokenManager instance(Context context) {
        return new ThirdPartyTokenManager(context);
    }

    /** Keeps the vendor token and binds it to this device's push token at the push server. */
    public void bindToken(int channel, String token) {
        // Channel 4 has a fixed key of its own; every other channel gets "thirdPartyToken"
        // followed by its number, e.g. channel 5 is stored under thirdPartyToken5.
        ProcessSafePreferences.getDefault(context).putString(channel == 4 ? "hwPushToken" : "thirdPartyToken" + channel, token);
        Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("pushToken", Push.getToken(context));
        form.put("channel", String.valueOf(channel));
        form.put("token", token);
        Push.post(context, "/dppush/v1/bind", form);
    }
}
