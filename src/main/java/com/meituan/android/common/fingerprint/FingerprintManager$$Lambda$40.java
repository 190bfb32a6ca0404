/*
 * Adapts one FingerprintManager to the InfoGetter interface so its screen() reading can be
 * requested later. Each get() call goes back to the captured manager, so the value is never held
 * here.
 */
package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.utils.InfoGetter;

final class FingerprintManager$$Lambda$40 implements InfoGetter {
    private final FingerprintManager manager;

    private FingerprintManager$$Lambda$40(FingerprintManager fingerprintManager) {
        this.manager = fingerprintManager;
    }

    private static InfoGetter get$Lambda(FingerprintManager fingerprintManager) {
        return new FingerprintManager$$Lambda$40(fingerprintManager);
    }

    /**
     * Builds a fresh getter on every call.
     */
    public static InfoGetter lambdaFactory$(FingerprintManager fingerprintManager) {
        return new FingerprintManager$$Lambda$40(fingerprintManager);
    }

    public Object get() {
        return this.manager.screen();
    }
}
