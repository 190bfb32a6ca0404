/*
 * Orders ScanResult objects by delegating to FingerprintManager.strongerFirst. It is stateless, so
 * lambdaFactory$ returns one shared instance.
 */
package com.meituan.android.common.fingerprint;

import android.net.wifi.ScanResult;

import java.util.Comparator;

final class FingerprintManager$$Lambda$63 implements Comparator {
    private static final FingerprintManager$$Lambda$63 instance = new FingerprintManager$$Lambda$63();

    private FingerprintManager$$Lambda$63() {
    }

    public static Comparator lambdaFactory$() {
        return instance;
    }

    /**
     * Both arguments must be ScanResult objects; otherwise the casts throw ClassCastException
     * before strongerFirst is reached.
     */
    public int compare(Object first, Object second) {
        return FingerprintManager.strongerFirst((ScanResult) first, (ScanResult) second);
    }
}
