/*
 * Lets the density() reading of one FingerprintManager be fetched through InfoGetter.
 */
package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.utils.InfoGetter;

final class FingerprintManager$$Lambda$42 implements InfoGetter {
    private final FingerprintManager manager;

    private FingerprintManager$$Lambda$42(FingerprintManager fingerprintManager) {
        this.manager = fingerprintManager;
    }

    private static InfoGetter get$Lambda(FingerprintManager fingerprintManager) {
        return new FingerprintManager$$Lambda$42(fingerprintManager);
    }

    /**
     * Returns a new getter each time, bound to the given manager; get() then calls density()
     * afresh on every invocation, with no stored result.
     */
    public static InfoGetter lambdaFactory$(FingerprintManager fingerprintManager) {
        return new FingerprintManager$$Lambda$42(fingerprintManager);
    }

    public Object get() {
        return this.manager.density();
    }
}
