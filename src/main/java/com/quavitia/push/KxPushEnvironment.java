/*
 * Supplies the push library with fixed settings: debug off, device id and MAC read from BaseConfig
 * on each call, and the app name, launcher icon and a transparent colour for notifications.
 */
package com.quavitia.push;

import android.content.Context;

import com.dianping.base.push.pushservice.PushEnvironment;
import com.quavitia.base.BaseConfig;
import com.quavitia.dalritec.huoche.R;

public class KxPushEnvironment extends PushEnvironment {

    private Context mContext;
    public KxPushEnvironment(Context context) {
        mContext = context;
    }

    @Override
    public boolean isDebug() {
        return false;
    }

    @Override
    public String getDeviceId() {
        return BaseConfig.deviceId;
    }

    @Override
    public String getMac() {
        return BaseConfig.mac;
    }

    @Override
    public String getNotificationTitle() {
        return mContext.getResources().getString(R.string.app_name);
    }

    @Override
    public String getNotificationUrl() {
        // A notification tap opens the app's homepage deep link.
        return "kxtrain://homepage";
    }

    @Override
    public int getNotificationIcon() {
        return R.drawable.ic_launcher;
    }

    @Override
    public int getNotificationSmallIcon() {
        return R.drawable.ic_launcher;
    }

    @Override
    public int getNotificationWhiteIcon() {
        return R.drawable.ic_launcher;
    }

    @Override
    public int getNotificationIconBgColor() {
        // Returns the colour resource id, not a resolved colour value.
        return R.color.train_transparent;
    }

}
