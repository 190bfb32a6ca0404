/*
 * The dianping push SDK (com.dianping.base.push.pushservice), the project's own library beside its
 * HWPushMessageReceiver: the members that the app calls.
 */
package com.dianping.base.push.pushservice;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's preference file ("dppush"), shared by its processes. */
public final class ProcessSafePreferences {
    private final SharedPreferences preferences;

    /**
     * Holding the application context means no Activity is kept alive through this wrapper.
     */
    private ProcessSafePreferences(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("dppush", Context.MODE_PRIVATE);
    }

    public static ProcessSafePreferences getDefault(Context context) {
        // Every call creates a new wrapper over the same "dppush" file, so all instances read and
        // write the same values.
        return new ProcessSafePreferences(context);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // commit writes synchronously before returning, so a value put here is seen by the next
        // getString.
        preferences.edit().putString(key, value).commit();
    }
}
