package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.provider.FingerprintInfoProvider;
import com.meituan.android.common.fingerprint.utils.InfoGetter;

/**
 * Binds the provider at creation; each lambdaFactory$ call builds a separate holder.
 */
final class FingerprintManager$$Lambda$58 implements InfoGetter {
    private final FingerprintInfoProvider arg$1;

    private FingerprintManager$$Lambda$58(FingerprintInfoProvider fingerprintInfoProvider) {
        this.arg$1 = fingerprintInfoProvider;
    }

    private static InfoGetter get$Lambda(FingerprintInfoProvider fingerprintInfoProvider) {
        return new FingerprintManager$$Lambda$58(fingerprintInfoProvider);
    }

    public static InfoGetter lambdaFactory$(FingerprintInfoProvider fingerprintInfoProvider) {
        return new FingerprintManager$$Lambda$58(fingerprintInfoProvider);
    }

    /**
     * The provider is passed through as stored, with no null check; the call is repeated on every
     * get().
     */
    public Object get() {
        return FingerprintManager._lambda$setFingerprintInfo$51(this.arg$1);
    }
}
