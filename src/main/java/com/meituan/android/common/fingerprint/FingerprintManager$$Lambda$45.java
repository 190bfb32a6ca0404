/*
 * Defers a call to battery() on a given FingerprintManager behind InfoGetter, so the reading is
 * taken only when get() runs, not when the getter is built.
 */
package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.utils.InfoGetter;

final class FingerprintManager$$Lambda$45 implements InfoGetter {
    private final FingerprintManager manager;

    private FingerprintManager$$Lambda$45(FingerprintManager fingerprintManager) {
        this.manager = fingerprintManager;
    }

    private static InfoGetter get$Lambda(FingerprintManager fingerprintManager) {
        return new FingerprintManager$$Lambda$45(fingerprintManager);
    }

    /**
     * Creates a new getter instance on each call.
     */
    public static InfoGetter lambdaFactory$(FingerprintManager fingerprintManager) {
        return new FingerprintManager$$Lambda$45(fingerprintManager);
    }

    public Object get() {
        return this.manager.battery();
    }
}
