/*
 * Makes timeZone() of a captured FingerprintManager callable through InfoGetter.
 */
package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.utils.InfoGetter;

final class FingerprintManager$$Lambda$47 implements InfoGetter {
    private final FingerprintManager manager;

    private FingerprintManager$$Lambda$47(FingerprintManager fingerprintManager) {
        this.manager = fingerprintManager;
    }

    private static InfoGetter get$Lambda(FingerprintManager fingerprintManager) {
        return new FingerprintManager$$Lambda$47(fingerprintManager);
    }

    /**
     * Each call yields a distinct getter object; get() then reads timeZone() from the bound
     * manager whenever it is invoked.
     */
    public static InfoGetter lambdaFactory$(FingerprintManager fingerprintManager) {
        return new FingerprintManager$$Lambda$47(fingerprintManager);
    }

    public Object get() {
        return this.manager.timeZone();
    }
}
