/*
 * Offers the static FingerprintManager.storage() reading as an InfoGetter. It holds no state, so
 * lambdaFactory$ hands out a single shared instance.
 */
package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.utils.InfoGetter;

final class FingerprintManager$$Lambda$52 implements InfoGetter {
    private static final FingerprintManager$$Lambda$52 instance = new FingerprintManager$$Lambda$52();

    private FingerprintManager$$Lambda$52() {
    }

    public static InfoGetter lambdaFactory$() {
        return instance;
    }

    public Object get() {
        return FingerprintManager.storage();
    }
}
