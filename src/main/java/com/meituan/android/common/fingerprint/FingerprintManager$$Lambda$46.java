/*
 * Adapts the language() query of one FingerprintManager to the InfoGetter interface. The manager
 * is captured when lambdaFactory$ builds the getter, and get() asks it again on every call instead
 * of returning a stored value.
 */
package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.utils.InfoGetter;

final class FingerprintManager$$Lambda$46 implements InfoGetter {
    private final FingerprintManager manager;

    private FingerprintManager$$Lambda$46(FingerprintManager fingerprintManager) {
        this.manager = fingerprintManager;
    }

    private static InfoGetter get$Lambda(FingerprintManager fingerprintManager) {
        return new FingerprintManager$$Lambda$46(fingerprintManager);
    }

    public static InfoGetter lambdaFactory$(FingerprintManager fingerprintManager) {
        return new FingerprintManager$$Lambda$46(fingerprintManager);
    }

    public Object get() {
        return this.manager.language();
    }
}
