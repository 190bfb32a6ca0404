/*
 * Exposes the appVersion() value of one FingerprintManager through the InfoGetter interface.
 */
package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.utils.InfoGetter;

final class FingerprintManager$$Lambda$5 implements InfoGetter {
    private final FingerprintManager manager;

    private FingerprintManager$$Lambda$5(FingerprintManager fingerprintManager) {
        this.manager = fingerprintManager;
    }

    private static InfoGetter get$Lambda(FingerprintManager fingerprintManager) {
        return new FingerprintManager$$Lambda$5(fingerprintManager);
    }

    public static InfoGetter lambdaFactory$(FingerprintManager fingerprintManager) {
        return new FingerprintManager$$Lambda$5(fingerprintManager);
    }

    /**
     * Delegates on every call, so the returned object comes straight from the manager and is not
     * retained by this getter.
     */
    public Object get() {
        return this.manager.appVersion();
    }
}
