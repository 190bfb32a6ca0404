/*
 * Wraps the static FingerprintManager.localTime() call as a stateless InfoGetter, so
 * lambdaFactory$ hands out one shared instance and each get() reads the time anew.
 */
package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.utils.InfoGetter;

final class FingerprintManager$$Lambda$54 implements InfoGetter {
    private static final FingerprintManager$$Lambda$54 instance = new FingerprintManager$$Lambda$54();

    private FingerprintManager$$Lambda$54() {
    }

    public static InfoGetter lambdaFactory$() {
        return instance;
    }

    public Object get() {
        return FingerprintManager.localTime();
    }
}
