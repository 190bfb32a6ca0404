/*
 * On any broadcast, drops the offset in memory and in the "status" preferences, then resyncs.
 * Until a server answers, currentTimeMillis returns plain system time.
 */
package com.meituan.android.time;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.meituan.android.time.utils.SharedPreferencesUtils;

public class TimeChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SntpClock.offset = 0;
        final SharedPreferences statusPrefs = context.getSharedPreferences("status", Context.MODE_PRIVATE);
        SharedPreferencesUtils.apply(statusPrefs.edit().remove(SntpClock.PREF_KEY_TIME_OFFSET));
        SntpClock.syncTime(context);
    }
}
