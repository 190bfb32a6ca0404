package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.utils.InfoGetter;

/**
 * Postpones one manager call until get(); the manager reference is fixed at creation and never
 * replaced.
 */
final class FingerprintManager$$Lambda$45 implements InfoGetter {
    private final FingerprintManager arg$1;

    private FingerprintManager$$Lambda$45(FingerprintManager fingerprintManager) {
        this.arg$1 = fingerprintManager;
    }

    private static InfoGetter get$Lambda(FingerprintManager fingerprintManager) {
        return new FingerprintManager$$Lambda$45(fingerprintManager);
    }

    public static InfoGetter lambdaFactory$(FingerprintManager fingerprintManager) {
        return new FingerprintManager$$Lambda$45(fingerprintManager);
    }

    /**
     * Every call re-runs the target on the calling thread.
     */
    public Object get() {
        return this.arg$1._lambda$setFingerprintInfo$40();
    }
}
