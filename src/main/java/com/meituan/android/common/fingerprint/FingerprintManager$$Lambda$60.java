/*
 * Stateless InfoGetter for FingerprintManager.osVersion(). lambdaFactory$ always returns the
 * single instance created when the class loads, and get() calls through each time.
 */
package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.utils.InfoGetter;

final class FingerprintManager$$Lambda$60 implements InfoGetter {
    private static final FingerprintManager$$Lambda$60 instance = new FingerprintManager$$Lambda$60();

    private FingerprintManager$$Lambda$60() {
    }

    public static InfoGetter lambdaFactory$() {
        return instance;
    }

    public Object get() {
        return FingerprintManager.osVersion();
    }
}
