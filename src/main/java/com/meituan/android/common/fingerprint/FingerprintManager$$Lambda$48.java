/*
 * Provides FingerprintManager.procLastModifiedTime() as an InfoGetter. Because the call needs no
 * captured state, one shared instance serves every request.
 */
package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.utils.InfoGetter;

final class FingerprintManager$$Lambda$48 implements InfoGetter {
    private static final FingerprintManager$$Lambda$48 instance = new FingerprintManager$$Lambda$48();

    private FingerprintManager$$Lambda$48() {
    }

    /**
     * Hands back the same object every time.
     */
    public static InfoGetter lambdaFactory$() {
        return instance;
    }

    public Object get() {
        return FingerprintManager.procLastModifiedTime();
    }
}
