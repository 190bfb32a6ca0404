package com.meituan.android.common.fingerprint;

import android.net.wifi.WifiManager;

import com.meituan.android.common.fingerprint.utils.InfoGetter;

/**
 * Captures the WifiManager at creation; every get() uses that same instance.
 */
final class FingerprintManager$$Lambda$53 implements InfoGetter {
    private final WifiManager arg$1;

    private FingerprintManager$$Lambda$53(WifiManager wifiManager) {
        this.arg$1 = wifiManager;
    }

    private static InfoGetter get$Lambda(WifiManager wifiManager) {
        return new FingerprintManager$$Lambda$53(wifiManager);
    }

    public static InfoGetter lambdaFactory$(WifiManager wifiManager) {
        return new FingerprintManager$$Lambda$53(wifiManager);
    }

    /**
     * Passed through unchanged, with no null check in this class.
     */
    public Object get() {
        return FingerprintManager._lambda$setFingerprintInfo$46(this.arg$1);
    }
}
