/*
 * Wraps a native library that the static block loads once; native-backed methods return null, or
 * skip their work, when that load failed. init makes sure a persistent id exists and then, at most
 * once per 24 hours, starts a background thread that runs detection, collects device data and
 * reports it. All state lives in one private preferences file: the report time, the id, the last
 * battery level and the user.
 */
package com.meituan.android.common.mtguard;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.meituan.android.common.datacollection.DataProcessor;
import com.meituan.android.common.emulatordetection.EmulatorDetectionProcessor;
import com.meituan.android.common.encryption.EncryptProcessor;
import com.meituan.android.common.rootdetection.RootDetectionProcessor;

import java.util.UUID;

public class MTGuard {
    private static String TAG = "mtguardApp";
    
    /**
     * Set only by the static block, and checked before every native-backed call.
     */
    private static boolean isLoaded = false;

    private static String  PREF_NAME = "mtguard";
    private static String  REPORT_TIME_KEY = "report_time";
    private static String  SIID_KEY        = "siid";
    private static String  BATTERY_KEY     = "battery";
    private static String  USER_KEY        = "user";

    static {
        try {
            System.loadLibrary("mtguard");
            isLoaded = true;
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    public static void init(final Context context) {
        // Reads 0 when nothing is stored, so the first call always passes the daily check.
        long time = getLastReportTime(context);
        final long curTime = System.currentTimeMillis();

        // Runs before the daily check, so the id exists even when no report is due or the library
        // is missing.
        generateSIID(context);

        // report at most once a day
        if ((curTime - time) < 1000*60*60*24) {
            // Example: a report at 9:00 blocks further reports until 9:00 the next day.
            return;
        }

        // Returns before the time is saved, so the stored report time stays unchanged.
        if (!isLoaded) return ;

        // The caller does not wait: detection runs first on this thread, then data collection and
        // reporting.
        Thread collectThread = new Thread() {
            @Override
            public void run () {
                EmulatorDetectionProcessor.startDetection();
                RootDetectionProcessor.startDetection();

                byte []data = DataProcessor.collectData(context);

                DataProcessor.reportData(context, data);
            }
        };
        collectThread.start();

        // Saved once the thread starts, not after reporting completes, so a failed report is not
        // retried within the day.
        saveCurrentTime(context, curTime);
    }

    /**
     * Collects on the calling thread, with no detection and no reporting.
     */
    public static byte[] userIdentification(Context context) {
       if (!isLoaded) return null;

       return DataProcessor.collectData(context);
    }

    public static byte[] encrypt(byte []data, byte []key, String algorithm) {

       if (!isLoaded) return null;

       return EncryptProcessor.encrypt(data, key, algorithm);
    }

    public static byte[] decrypt(byte []data, byte []key, String algorithm) {

        if (!isLoaded) return null;

        return EncryptProcessor.decrypt(data, key, algorithm);
    }

    private static void saveCurrentTime(Context context, long time) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(REPORT_TIME_KEY, time);
        editor.commit();
    }

    private static long getLastReportTime(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME, 0);
        return settings.getLong(REPORT_TIME_KEY, 0);
    }

    /**
     * Keeps the id in preferences and, through the system settings key, shares it with any code
     * that reads that key.
     */
    private static void generateSIID(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();

        String siidLocal = settings.getString(SIID_KEY, "");
        String siidGlobal = null;
        try {
            if (siidLocal.isEmpty()) {
                // reuse a system-wide id if one exists, otherwise create and publish one
                siidGlobal = Settings.System.getString(context.getContentResolver(), SIID_KEY);

                if (siidGlobal == null || siidGlobal.isEmpty()) {
                    siidLocal = UUID.randomUUID().toString();
                    editor.putString(SIID_KEY, siidLocal);
                    editor.commit();

                    // The local id is committed first, so if this system write throws, the id
                    // still persists and the error is only printed.
                    Settings.System.putString(context.getContentResolver(), SIID_KEY, siidLocal);

                } else {
                    editor.putString(SIID_KEY, siidGlobal);
                    editor.commit();
                }
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static String getSIID(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME, 0);
        return settings.getString(SIID_KEY, "");
    }

    public static double getBatteryChange(Context context, int battery) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME, 0);
        int preBattery = settings.getInt(BATTERY_KEY, 0);

        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(BATTERY_KEY, battery);
        editor.commit();

        // Example: a previous level of 80 and a new level of 60 give (60-80)/80 = -0.25. With no
        // previous level, or a previous level of 0, the result is 1.0.
        return (preBattery == 0 ? 1.0 : (double) (battery - preBattery) / preBattery);
    }

    public static void setUser(Context context, String user) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(USER_KEY, user);
        editor.commit();
    }

    public static String getUser(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME, 0);
        // Returns "-" until setUser has stored a value.
        return settings.getString(USER_KEY, "-");
    }
}
