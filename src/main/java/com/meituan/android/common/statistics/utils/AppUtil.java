/*
 * Stateless helpers that read package, settings and network facts from a Context. The Context
 * readers turn any exception into "" or false, not a throw.
 */
package com.meituan.android.common.statistics.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.math.BigDecimal;

public final class AppUtil {
    private AppUtil() {
    }

    /**
     * The app's short name, which names its statistics channel and its switch on the config
     * server: manifest meta-data APP_NAME, else the package name ("" when context is null).
     */
    public static String getApplicationName(Context context) {
        if (context == null) {
            return "";
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares none. A numeric APP_NAME comes back as a
            // number, hence the toString.
            Object name = info.metaData == null ? null : info.metaData.get("APP_NAME");
            return name == null ? context.getPackageName() : name.toString();
        } catch (Exception e) {
            return context.getPackageName();
        }
    }

    /**
     * A null context raises NullPointerException inside the try, so the method still returns "".
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** ANDROID_ID, the device's stable id ("" when unknown). */
    public static String getDeviceId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected; a missing
     * service or permission error gives false.
     */
    public static boolean getNetWorkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    /** A coordinate rounded to 6 decimals (about 0.1 m), e.g. 39.9042111 gives 39.904211. */
    public static double convert(Double value) {
        // new BigDecimal(double) keeps the exact binary value, so a decimal half that binary
        // cannot hold exactly may round down. A null value fails with NullPointerException on
        // unboxing, and NaN or infinity throw NumberFormatException.
        return new BigDecimal(value).setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
