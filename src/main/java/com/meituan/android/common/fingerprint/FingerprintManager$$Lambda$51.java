/*
 * Lets callers read firstInstallTime() of a specific FingerprintManager through InfoGetter,
 * deferring the call until get() is invoked.
 */
package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.utils.InfoGetter;

final class FingerprintManager$$Lambda$51 implements InfoGetter {
    /**
     * Final, so a getter stays tied to the manager it was created with.
     */
    private final FingerprintManager manager;

    private FingerprintManager$$Lambda$51(FingerprintManager fingerprintManager) {
        this.manager = fingerprintManager;
    }

    private static InfoGetter get$Lambda(FingerprintManager fingerprintManager) {
        return new FingerprintManager$$Lambda$51(fingerprintManager);
    }

    public static InfoGetter lambdaFactory$(FingerprintManager fingerprintManager) {
        return new FingerprintManager$$Lambda$51(fingerprintManager);
    }

    public Object get() {
        return this.manager.firstInstallTime();
    }
}
