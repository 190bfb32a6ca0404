/*
 * The dianping push SDK (com.dianping.base.push.pushservice), the project's own library beside its
 * HWPushMessageReceiver: the members that the app calls.
 */
package com.dianping.base.push.pushservice;

import android.content.Context;

/** Binds a vendor channel's token (4 = Huawei) to this device's push token. */
public final class ThirdPartyTokenManager {
    private final Context context;

    private ThirdPartyTokenManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ThirdPartyTokenManager instance(Context context) {
        return new ThirdPartyTokenManager(context);
    }

    public void bindToken(int channel, String token) {
        ProcessSafePreferences.getDefault(context).putString(channel == 4 ? "hwPushToken" : "thirdPartyToken" + channel, token);
    }
}
