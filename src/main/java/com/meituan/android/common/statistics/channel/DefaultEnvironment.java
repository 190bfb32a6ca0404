/*
 * Fills a concurrent map once in the constructor, from package info, Build fields and ANDROID_ID.
 * setEnvironment later adds or replaces keys, and ChannelManager copies the map on every read.
 */
package com.meituan.android.common.statistics.channel;

import android.content.Context;
import android.os.Build;

import com.meituan.android.common.statistics.utils.AppUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's own environment fields (app, version, device and session ids), read once at
 * construction and changed by setEnvironment. Null values are stored as "".
 */
public class DefaultEnvironment {
    /**
     * ConcurrentHashMap rejects null keys and values, which is why setEnvironment drops null keys
     * and turns null values into "".
     */
    private final Map<String, String> mEnvironment = new ConcurrentHashMap<String, String>();

    public DefaultEnvironment(Context context) {
        setEnvironment("app", AppUtil.getVersionName(context));
        setEnvironment("appnm", AppUtil.getApplicationName(context));
        setEnvironment("sdk_ver", "2.2.0");
        setEnvironment("os", "Android");
        setEnvironment("os_ver", Build.VERSION.RELEASE);
        setEnvironment("brand", Build.BRAND);
        setEnvironment("model", Build.MODEL);
        setEnvironment("device_id", AppUtil.getDeviceId(context));
    }

    /** The live map: a change made through it is seen by every later reader. */
    public Map<String, String> getEnvironment() {
        return mEnvironment;
    }

    public void setEnvironment(String key, String value) {
        if (key != null) {
            // Example: setEnvironment("uuid", null) stores uuid as "", which checkUUID then treats
            // as missing.
            mEnvironment.put(key, value == null ? "" : value);
        }
    }
}
