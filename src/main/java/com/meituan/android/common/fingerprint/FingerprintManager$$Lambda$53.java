/*
 * Holds a WifiManager so the static FingerprintManager.wifiList(wifiManager) lookup can run later
 * through InfoGetter. Each get() call repeats the lookup with that same WifiManager rather than
 * returning an earlier list.
 */
package com.meituan.android.common.fingerprint;

import android.net.wifi.WifiManager;

import com.meituan.android.common.fingerprint.utils.InfoGetter;

final class FingerprintManager$$Lambda$53 implements InfoGetter {
    private final WifiManager wifiManager;

    private FingerprintManager$$Lambda$53(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
    }

    private static InfoGetter get$Lambda(WifiManager wifiManager) {
        return new FingerprintManager$$Lambda$53(wifiManager);
    }

    public static InfoGetter lambdaFactory$(WifiManager wifiManager) {
        return new FingerprintManager$$Lambda$53(wifiManager);
    }

    public Object get() {
        return FingerprintManager.wifiList(this.wifiManager);
    }
}
