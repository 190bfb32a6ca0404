package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.provider.FingerprintInfoProvider;
import com.meituan.android.common.fingerprint.utils.InfoGetter;

/**
 * Holds the provider so the read happens when get() is called, not when the getter is built.
 */
final class FingerprintManager$$Lambda$41 implements InfoGetter {
    private final FingerprintInfoProvider arg$1;

    private FingerprintManager$$Lambda$41(FingerprintInfoProvider fingerprintInfoProvider) {
        this.arg$1 = fingerprintInfoProvider;
    }

    private static InfoGetter get$Lambda(FingerprintInfoProvider fingerprintInfoProvider) {
        return new FingerprintManager$$Lambda$41(fingerprintInfoProvider);
    }

    public static InfoGetter lambdaFactory$(FingerprintInfoProvider fingerprintInfoProvider) {
        return new FingerprintManager$$Lambda$41(fingerprintInfoProvider);
    }

    /**
     * The stored provider goes to the static method unchanged, with no null check here; every
     * get() repeats the call.
     */
    public Object get() {
        return FingerprintManager._lambda$setFingerprintInfo$36(this.arg$1);
    }
}
