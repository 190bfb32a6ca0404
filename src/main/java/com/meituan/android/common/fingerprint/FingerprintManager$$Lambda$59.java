/*
 * Exposes sensors() of one FingerprintManager through the InfoGetter interface, so the reading is
 * taken only when get() runs.
 */
package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.utils.InfoGetter;

final class FingerprintManager$$Lambda$59 implements InfoGetter {
    private final FingerprintManager manager;

    private FingerprintManager$$Lambda$59(FingerprintManager fingerprintManager) {
        this.manager = fingerprintManager;
    }

    private static InfoGetter get$Lambda(FingerprintManager fingerprintManager) {
        return new FingerprintManager$$Lambda$59(fingerprintManager);
    }

    /**
     * Returns a separate getter on each call, each one bound to the manager given.
     */
    public static InfoGetter lambdaFactory$(FingerprintManager fingerprintManager) {
        return new FingerprintManager$$Lambda$59(fingerprintManager);
    }

    public Object get() {
        return this.manager.sensors();
    }
}
