/*
 * Exposes androidId() of a captured FingerprintManager as an InfoGetter, so callers holding only
 * the interface can request it.
 */
package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.utils.InfoGetter;

final class FingerprintManager$$Lambda$43 implements InfoGetter {
    private final FingerprintManager manager;

    private FingerprintManager$$Lambda$43(FingerprintManager fingerprintManager) {
        this.manager = fingerprintManager;
    }

    private static InfoGetter get$Lambda(FingerprintManager fingerprintManager) {
        return new FingerprintManager$$Lambda$43(fingerprintManager);
    }

    public static InfoGetter lambdaFactory$(FingerprintManager fingerprintManager) {
        return new FingerprintManager$$Lambda$43(fingerprintManager);
    }

    /**
     * Calls through to the manager each time, and the result is returned as a plain Object.
     */
    public Object get() {
        return this.manager.androidId();
    }
}
