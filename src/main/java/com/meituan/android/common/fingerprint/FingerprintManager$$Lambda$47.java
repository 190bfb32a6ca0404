package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.utils.InfoGetter;

/**
 * Wraps one deferred manager call; the bound manager cannot change after construction because the
 * field is final.
 */
final class FingerprintManager$$Lambda$47 implements InfoGetter {
    private final FingerprintManager arg$1;

    private FingerprintManager$$Lambda$47(FingerprintManager fingerprintManager) {
        this.arg$1 = fingerprintManager;
    }

    private static InfoGetter get$Lambda(FingerprintManager fingerprintManager) {
        return new FingerprintManager$$Lambda$47(fingerprintManager);
    }

    public static InfoGetter lambdaFactory$(FingerprintManager fingerprintManager) {
        return new FingerprintManager$$Lambda$47(fingerprintManager);
    }

    /**
     * Each get() re-runs the call.
     */
    public Object get() {
        return this.arg$1._lambda$setFingerprintInfo$42();
    }
}
