/*
 * Gathers device and build identifiers once, in the constructor, into a concurrent map that
 * getDefaultEnvironment hands out. Each lookup helper catches its own exceptions and falls back to
 * an empty string. As a result, a failed or unavailable source leaves its key present but blank
 * instead of aborting construction.
 */
package com.meituan.android.common.unionid;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DefaultEnvironment implements IEnvironment {

    private final String TAG_LOG = DefaultEnvironment.class.getSimpleName();

    /**
     * Filled only in the constructor under fixed keys. The helpers never return null, which
     * matters because ConcurrentHashMap rejects null values.
     */
    private Map<String, String> mEnvironment;

    private Context mContext;

    public DefaultEnvironment(Context context){
        // Assigned first because the helper lookups below read it.
        mContext = context;
        mEnvironment = new ConcurrentHashMap<>();
        mEnvironment.put("android_id", getAndroidId());
        mEnvironment.put("serial_number", Build.SERIAL);
        mEnvironment.put("brand", Build.BRAND);
        mEnvironment.put("model", Build.MODEL);
        mEnvironment.put("imei", getIMEI());
        mEnvironment.put("wlan_mac", getWlanMac());
        mEnvironment.put("bluetooth_mac", getBlueToothMac());
        mEnvironment.put("pseudo_uniqueid", getPseudoUniqueId());
        mEnvironment.put("type", "Android");
    }

    @Override
    public Map<String, String> getDefaultEnvironment() {
        // Returns the live map rather than a copy, so a change made by one caller is seen by every
        // later caller.
        return mEnvironment;
    }

    private String getAndroidId() {
        try {
            String android_id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A null id falls through to the empty-string return, the same as the exception path.
            if (android_id != null) {
                return android_id;
            }
        }catch (Exception e){
            Log.e(TAG_LOG, "DefaultEnvironment - getAndroidId is error");
        }
        return "";
    }

    private String getWlanMac() {
        try {
            WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            // Both a missing service and missing connection info end in the empty-string fallback.
            if (wm != null && wm.getConnectionInfo() != null) {
                String mac = wm.getConnectionInfo().getMacAddress();
                if (mac != null) {
                    return mac;
                }
            }
        } catch (Exception e) {
            Log.e(TAG_LOG, "DefaultEnvironment - getWlanMac is error");
        }
        return "";
    }

    private String getBlueToothMac() {
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null) {
                String mac = bluetoothAdapter.getAddress();
                if (mac != null) {
                    return mac;
                }
            }
        } catch (Exception e) {
            Log.e(TAG_LOG, "DefaultEnvironment - getBlueToothMac is error");
        }
        return "";
    }

    private String getIMEI() {
        try {
            TelephonyManager TelephonyMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (TelephonyMgr != null) {
                // getDeviceId throws a SecurityException without the phone-state permission. The
                // catch turns that into an empty value.
                String imei = TelephonyMgr.getDeviceId();
                if (imei != null) {
                    return imei;
                }
            }
        } catch (Exception e) {
            Log.e(TAG_LOG, "DefaultEnvironment - getIMEI is error");
        }
        return "";
    }

    private String getPseudoUniqueId() {
        // This concatenates rather than adds: because the left operand is a string, each length %
        // 10 is appended as one digit. The result is "35" plus 13 digits, 15 characters in all.
        // For example, a BRAND of length 12 contributes "2".
        String devIDShort = "35" +
                Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
                Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10 +
                Build.DISPLAY.length() % 10 + Build.HOST.length() % 10 +
                Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10 +
                Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 +
                Build.TAGS.length() % 10 + Build.TYPE.length() % 10 +
                Build.USER.length() % 10;
        return devIDShort;
    }
}
