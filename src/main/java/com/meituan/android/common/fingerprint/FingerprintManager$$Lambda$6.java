/*
 * Presents the static FingerprintManager.brand() value as an InfoGetter. It needs no captured
 * state, so one shared instance is returned for every factory call.
 */
package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.utils.InfoGetter;

final class FingerprintManager$$Lambda$6 implements InfoGetter {
    private static final FingerprintManager$$Lambda$6 instance = new FingerprintManager$$Lambda$6();

    private FingerprintManager$$Lambda$6() {
    }

    public static InfoGetter lambdaFactory$() {
        return instance;
    }

    public Object get() {
        return FingerprintManager.brand();
    }
}
