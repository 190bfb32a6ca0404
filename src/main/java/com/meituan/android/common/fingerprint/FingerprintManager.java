/*
 * fingerprint() fills a FingerprintInfo, serialises it with a Gson that writes every item through
 * FingerItemSerializer, and passes the JSON to seal. Each fact is read through item(), which runs
 * one getter and records either its value or the failure's class and message, so a missing
 * permission or service marks that one item and the rest still get read. seal makes an 8-character
 * random key, encrypts the JSON with it, then encrypts the key with an RSA key built from the
 * provider's modulus and exponent.
 */
package com.meituan.android.common.fingerprint;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.meituan.android.common.fingerprint.encrypt.DESHelper;
import com.meituan.android.common.fingerprint.info.ConnectWifiInfo;
import com.meituan.android.common.fingerprint.info.FingerprintInfo;
import com.meituan.android.common.fingerprint.info.WifiMacInfo;
import com.meituan.android.common.fingerprint.provider.FingerprintInfoProvider;
import com.meituan.android.common.fingerprint.utils.FingerItemSerializer;
import com.meituan.android.common.fingerprint.utils.InfoGetter;

import java.io.File;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

/**
 * Gathers the device facts of a fingerprint (FingerprintInfo) and seals them for the server: the
 * facts' JSON is DES-encrypted with a fresh key (DESHelper), and that key RSA-encrypted with the
 * provider's public key. fingerprint() returns {"key": RSA key, "data": DES data}, both Base64, or
 * null when sealing fails.
 */
public class FingerprintManager {
    /**
     * Matches names such as cpu0 or cpu12 but not cpufreq or cpuidle, so only per-core directories
     * are counted.
     */
    private static final Pattern CPU_DIR = Pattern.compile("cpu[0-9]+");
    /**
     * 36 symbols; each key character is drawn from these with SecureRandom.
     */
    private static final String KEY_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";

    private final Context context;
    private final FingerprintInfoProvider provider;
    /**
     * A hierarchy adapter covers FingerItem and every subclass, so each item field is written by
     * FingerItemSerializer.
     */
    private final Gson gson = new GsonBuilder()
            .registerTypeHierarchyAdapter(FingerprintInfo.FingerItem.class, new FingerItemSerializer<Object>())
            .create();

    public FingerprintManager(Context context, FingerprintInfoProvider provider) {
        this.context = context.getApplicationContext();
        this.provider = provider;
    }

    /** The sealed fingerprint, or null when it could not be made. */
    public String fingerprint() {
        try {
            FingerprintInfo info = new FingerprintInfo();
            setFingerprintInfo(info);
            // Any exception from serialising or sealing ends here as null, so callers must handle
            // a missing fingerprint.
            return seal(gson.toJson(info));
        } catch (Exception e) {
            return null;
        }
    }

    String seal(String json) throws Exception {
        SecureRandom random = new SecureRandom();
        StringBuilder desKey = new StringBuilder();
        // Eight characters from KEY_CHARS make the key; being ASCII, they are also exactly 8 bytes
        // when encoded below.
        for (int i = 0; i < 8; i++) {
            desKey.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
        }
        String data = DESHelper.encryptByPublic(json, desKey.toString());
        // The provider gives the modulus and exponent as hexadecimal strings parsed with radix 16,
        // e.g. an exponent of "10001" becomes 65537.
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(
                new BigInteger(provider.publicKeyModulus(), 16), new BigInteger(provider.publicKeyExponent(), 16)));
        // PKCS#1 v1.5 padding takes at least 11 bytes, so the 8-byte key fits easily, e.g. a
        // 1024-bit modulus allows up to 117 bytes.
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, publicKey);
        // NO_WRAP keeps the key on one line, and newlines are stripped from the data below, so
        // both values are single-line.
        String key = Base64.encodeToString(rsa.doFinal(desKey.toString().getBytes("UTF-8")), Base64.NO_WRAP);
        JsonObject sealed = new JsonObject();
        sealed.addProperty("key", key);
        sealed.addProperty("data", data.replace("\n", ""));
        return sealed.toString();
    }

    /**
     * Never throws: a value comes back as an item with true and that value, and any Throwable
     * becomes one with false and "ClassName: message", e.g. "SecurityException: " followed by its
     * message.
     */
    private static FingerprintInfo.FingerItem<Object> item(InfoGetter getter) {
        try {
            return new FingerprintInfo.FingerItem<Object>(true, getter.get(), null);
        } catch (Throwable e) {
            return new FingerprintInfo.FingerItem<Object>(false, null, e.getClass().getSimpleName() + ": " + e.getMessage());
        }
    }

    void setFingerprintInfo(FingerprintInfo info) {
        // Both managers are fetched once and captured by the getters that need them; if one is
        // null, only the items that use it fail, inside item().
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // item() runs each getter at once, so the facts are read in the order of these lines; the
        // first block asks the provider.
        info.magic = item(FingerprintManager$$Lambda$7.lambdaFactory$(provider));
        info.uuid = item(FingerprintManager$$Lambda$41.lambdaFactory$(provider));
        info.channel = item(FingerprintManager$$Lambda$55.lambdaFactory$(provider));
        info.pushToken = item(FingerprintManager$$Lambda$56.lambdaFactory$(provider));
        info.accelerometer = item(FingerprintManager$$Lambda$57.lambdaFactory$(provider));
        info.imageHash = item(FingerprintManager$$Lambda$58.lambdaFactory$(provider));
        info.deviceId = item(FingerprintManager$$Lambda$61.lambdaFactory$(provider));
        info.mac = item(FingerprintManager$$Lambda$62.lambdaFactory$(provider));
        // From here the getters read the device or this manager's context; appVersion and
        // firstInstallTime both use packageInfo, so a failed lookup fails both items.
        info.appVersion = item(FingerprintManager$$Lambda$5.lambdaFactory$(this));
        info.brand = item(FingerprintManager$$Lambda$6.lambdaFactory$());
        info.model = item(FingerprintManager$$Lambda$9.lambdaFactory$());
        info.osVersion = item(FingerprintManager$$Lambda$60.lambdaFactory$());
        info.serial = item(() -> Build.SERIAL);
        info.kernelVersion = item(FingerprintManager$$Lambda$8.lambdaFactory$());
        info.cpuCount = item(() -> {
            // Counts the cpuN directories under /sys; when the directory can't be listed,
            // listFiles returns null and the runtime's processor count, which covers only the
            // processors available to the VM, is used instead.
            File[] cpus = new File("/sys/devices/system/cpu/").listFiles(FingerprintManager$$Lambda$64.lambdaFactory$());
            return cpus == null ? Runtime.getRuntime().availableProcessors() : cpus.length;
        });
        info.screen = item(FingerprintManager$$Lambda$40.lambdaFactory$(this));
        info.density = item(FingerprintManager$$Lambda$42.lambdaFactory$(this));
        info.androidId = item(FingerprintManager$$Lambda$43.lambdaFactory$(this));
        info.appCount = item(FingerprintManager$$Lambda$44.lambdaFactory$(this));
        info.battery = item(FingerprintManager$$Lambda$45.lambdaFactory$(this));
        info.language = item(FingerprintManager$$Lambda$46.lambdaFactory$(this));
        info.timeZone = item(FingerprintManager$$Lambda$47.lambdaFactory$(this));
        info.localTime = item(FingerprintManager$$Lambda$54.lambdaFactory$());
        info.firstInstallTime = item(FingerprintManager$$Lambda$51.lambdaFactory$(this));
        info.sensors = item(FingerprintManager$$Lambda$59.lambdaFactory$(this));
        info.procTime = item(FingerprintManager$$Lambda$48.lambdaFactory$());
        info.storage = item(FingerprintManager$$Lambda$52.lambdaFactory$());
        info.operatorName = item(FingerprintManager$$Lambda$49.lambdaFactory$(telephonyManager));
        info.operator = item(FingerprintManager$$Lambda$50.lambdaFactory$(telephonyManager));
        info.wifiList = item(FingerprintManager$$Lambda$53.lambdaFactory$(wifiManager));
        // getConnectionInfo describes the current connection; SSID, BSSID and signal level are
        // copied as they are.
        info.connectedWifi = item(() -> {
            WifiInfo wifi = wifiManager.getConnectionInfo();
            return new ConnectWifiInfo(wifi.getSSID(), wifi.getBSSID(), wifi.getRssi());
        });
    }

    // the app's own facts, from the provider

    static Object magic(FingerprintInfoProvider provider) {
        return provider.magicNumber();
    }

    static Object uuid(FingerprintInfoProvider provider) {
        return provider.uuid();
    }

    static Object channel(FingerprintInfoProvider provider) {
        return provider.channel();
    }

    static Object pushToken(FingerprintInfoProvider provider) {
        return provider.pushToken();
    }

    static Object accelerometer(FingerprintInfoProvider provider) {
        return provider.accelerometerInfoList();
    }

    static Object imageHash(FingerprintInfoProvider provider) {
        return provider.imageHashInfo();
    }

    static Object deviceId(FingerprintInfoProvider provider) {
        return provider.deviceId();
    }

    static Object mac(FingerprintInfoProvider provider) {
        return provider.mac();
    }

    // the device

    Object appVersion() {
        // Joins the package and the version name with a colon, e.g. "com.example.app:1.2.0".
        return context.getPackageName() + ":" + packageInfo().versionName;
    }

    private PackageInfo packageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            // Wrapped unchecked so callers need no checked handling; item() then records it under
            // the name IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    static Object brand() {
        return Build.BRAND;
    }

    static Object model() {
        return Build.MODEL;
    }

    static Object osVersion() {
        return Build.VERSION.RELEASE;
    }

    static Object localTime() {
        return System.currentTimeMillis();
    }

    Object screen() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    Object density() {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    Object androidId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    Object appCount() {
        return context.getPackageManager().getInstalledPackages(0).size();
    }

    Object battery() {
        // Registering a null receiver only returns the sticky battery intent; nothing stays
        // registered.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            throw new IllegalStateException("no battery state");
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Scales the level to a percentage, e.g. level 45 of scale 50 gives 90; a scale of 0 or
        // less returns the raw level, and a missing level gives -1 of the default scale 100, which
        // is -1.
        return scale <= 0 ? level : level * 100 / scale;
    }

    Object language() {
        Locale locale = context.getResources().getConfiguration().locale;
        // Locale.toString joins the language and country with an underscore, e.g. zh_CN.
        return locale.toString();
    }

    Object timeZone() {
        return TimeZone.getDefault().getID();
    }

    Object firstInstallTime() {
        return packageInfo().firstInstallTime;
    }

    Object sensors() {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        List<String> names = new ArrayList<String>();
        // TYPE_ALL lists every sensor; only the names are kept, in the order the manager returns
        // them.
        for (Sensor sensor : sensorManager.getSensorList(Sensor.TYPE_ALL)) {
            names.add(sensor.getName());
        }
        return names;
    }

    static Object procLastModifiedTime() {
        // The last-modified time of /proc in milliseconds, or 0 when it can't be read.
        return new File("/proc").lastModified();
    }

    static Object storage() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Total size of the data partition in bytes, e.g. 1000000 blocks of 4096 bytes give
        // 4096000000; the Long getters keep that product from overflowing an int.
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    static Object operatorName(TelephonyManager telephonyManager) {
        return telephonyManager.getNetworkOperatorName();
    }

    static Object operator(TelephonyManager telephonyManager) {
        return telephonyManager.getNetworkOperator();
    }

    static Object wifiList(WifiManager wifiManager) {
        // getScanResults gives the last scan's list, which can be null; scanResultToWifiMacInfo
        // turns null into an empty list.
        return scanResultToWifiMacInfo(wifiManager.getScanResults());
    }

    /** The scanned networks, strongest first. */
    static List<WifiMacInfo> scanResultToWifiMacInfo(List<ScanResult> scanResults) {
        List<WifiMacInfo> result = new ArrayList<WifiMacInfo>();
        if (scanResults == null) {
            return result;
        }
        List<ScanResult> sorted = new ArrayList<ScanResult>(scanResults);
        Collections.sort(sorted, FingerprintManager$$Lambda$63.lambdaFactory$());
        for (ScanResult scanResult : sorted) {
            // Only SSID and BSSID are kept; the signal level is used just for ordering.
            result.add(new WifiMacInfo(scanResult.SSID, scanResult.BSSID));
        }
        return result;
    }

    static int strongerFirst(ScanResult first, ScanResult second) {
        // Returns the second level minus the first, so the higher dBm sorts first: -40 against -70
        // gives -30, which puts the -40 network ahead.
        return second.level - first.level;
    }

    static boolean isCpuDir(File file) {
        return CPU_DIR.matcher(file.getName()).matches();
    }
}
