/*
 * Provides a network-corrected clock: currentTimeMillis adds a shared offset to the system time.
 * syncTime first restores the last stored offset from the "status" preferences. It then starts a
 * background thread that queries the servers in order, replacing and storing the offset after each
 * successful reply.
 */
package com.meituan.android.time;

import android.content.Context;
import android.content.SharedPreferences;

import com.meituan.android.time.utils.SharedPreferencesUtils;

public class SntpClock {

    public static long offset = 0;

    public static final String[] NTP_SERVERS = {
            "hk.pool.ntp.org",
            "cn.pool.ntp.org",
            "tw.pool.ntp.org",
            "jp.pool.ntp.org",
            "pool.ntp.org",
            "asia.pool.ntp.org",
            "sg.pool.ntp.org",
            "ntp.nasa.gov"
    };

    public static final String PREF_KEY_TIME_OFFSET = "time_offset";

    public static long currentTimeMillis() {
        return System.currentTimeMillis() + offset;
    }

    /**
     * The lock covers only the preference read and the thread start, not the network queries that
     * follow.
     */
    public static synchronized void syncTime(Context context) {
        final SharedPreferences statusPrefs = context.getSharedPreferences("status", Context.MODE_PRIVATE);
        if (statusPrefs.contains(PREF_KEY_TIME_OFFSET)) {
            offset = statusPrefs.getLong(PREF_KEY_TIME_OFFSET, 0);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop does not stop at the first success, so the last server that answers
                // sets the final offset.
                for (String server : NTP_SERVERS) {
                    SntpClient client = new SntpClient();
                    if (client.requestTime(server, 10000)) {
                        offset = client.getClockOffset();
                        SharedPreferencesUtils.apply(statusPrefs.edit().putLong(PREF_KEY_TIME_OFFSET, offset));
                    }
                }
            }
        }).start();
    }

}
