package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.utils.InfoGetter;

/**
 * Defers one manager call; each factory call returns a new holder bound to that manager.
 */
final class FingerprintManager$$Lambda$59 implements InfoGetter {
    private final FingerprintManager arg$1;

    private FingerprintManager$$Lambda$59(FingerprintManager fingerprintManager) {
        this.arg$1 = fingerprintManager;
    }

    private static InfoGetter get$Lambda(FingerprintManager fingerprintManager) {
        return new FingerprintManager$$Lambda$59(fingerprintManager);
    }

    public static InfoGetter lambdaFactory$(FingerprintManager fingerprintManager) {
        return new FingerprintManager$$Lambda$59(fingerprintManager);
    }

    /**
     * A null manager throws NullPointerException here, only when read.
     */
    public Object get() {
        return this.arg$1._lambda$setFingerprintInfo$52();
    }
}
