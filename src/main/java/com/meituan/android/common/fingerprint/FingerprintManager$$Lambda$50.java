/*
 * Adapts the static FingerprintManager.operator(TelephonyManager) lookup to InfoGetter by holding
 * the TelephonyManager it needs.
 */
package com.meituan.android.common.fingerprint;

import android.telephony.TelephonyManager;

import com.meituan.android.common.fingerprint.utils.InfoGetter;

final class FingerprintManager$$Lambda$50 implements InfoGetter {
    private final TelephonyManager telephonyManager;

    private FingerprintManager$$Lambda$50(TelephonyManager telephonyManager) {
        this.telephonyManager = telephonyManager;
    }

    private static InfoGetter get$Lambda(TelephonyManager telephonyManager) {
        return new FingerprintManager$$Lambda$50(telephonyManager);
    }

    /**
     * Each call returns a new getter bound to the given TelephonyManager; get() passes that same
     * instance to operator() every time it runs.
     */
    public static InfoGetter lambdaFactory$(TelephonyManager telephonyManager) {
        return new FingerprintManager$$Lambda$50(telephonyManager);
    }

    public Object get() {
        return FingerprintManager.operator(this.telephonyManager);
    }
}
