/*
 * Wraps a FingerprintManager so its appCount() figure is available through the generic InfoGetter
 * interface.
 */
package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.utils.InfoGetter;

final class FingerprintManager$$Lambda$44 implements InfoGetter {
    /**
     * Set once in the constructor and final, so each getter always queries the same manager it was
     * built with.
     */
    private final FingerprintManager manager;

    private FingerprintManager$$Lambda$44(FingerprintManager fingerprintManager) {
        this.manager = fingerprintManager;
    }

    private static InfoGetter get$Lambda(FingerprintManager fingerprintManager) {
        return new FingerprintManager$$Lambda$44(fingerprintManager);
    }

    public static InfoGetter lambdaFactory$(FingerprintManager fingerprintManager) {
        return new FingerprintManager$$Lambda$44(fingerprintManager);
    }

    public Object get() {
        return this.manager.appCount();
    }
}
