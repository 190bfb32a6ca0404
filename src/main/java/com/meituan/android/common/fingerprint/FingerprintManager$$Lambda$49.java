/*
 * Wraps a TelephonyManager so the static FingerprintManager.operatorName(telephonyManager) lookup
 * can be made through InfoGetter. The TelephonyManager is stored at construction and handed to
 * operatorName on each get(), which recomputes the value instead of caching it.
 */
package com.meituan.android.common.fingerprint;

import android.telephony.TelephonyManager;

import com.meituan.android.common.fingerprint.utils.InfoGetter;

final class FingerprintManager$$Lambda$49 implements InfoGetter {
    private final TelephonyManager telephonyManager;

    private FingerprintManager$$Lambda$49(TelephonyManager telephonyManager) {
        this.telephonyManager = telephonyManager;
    }

    private static InfoGetter get$Lambda(TelephonyManager telephonyManager) {
        return new FingerprintManager$$Lambda$49(telephonyManager);
    }

    public static InfoGetter lambdaFactory$(TelephonyManager telephonyManager) {
        return new FingerprintManager$$Lambda$49(telephonyManager);
    }

    public Object get() {
        return FingerprintManager.operatorName(this.telephonyManager);
    }
}
