/*
 * Carries a FingerprintInfoProvider so the static FingerprintManager.channel(provider) call can be
 * made through InfoGetter.
 */
package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.provider.FingerprintInfoProvider;
import com.meituan.android.common.fingerprint.utils.InfoGetter;

final class FingerprintManager$$Lambda$55 implements InfoGetter {
    private final FingerprintInfoProvider provider;

    private FingerprintManager$$Lambda$55(FingerprintInfoProvider fingerprintInfoProvider) {
        this.provider = fingerprintInfoProvider;
    }

    private static InfoGetter get$Lambda(FingerprintInfoProvider fingerprintInfoProvider) {
        return new FingerprintManager$$Lambda$55(fingerprintInfoProvider);
    }

    /**
     * Builds a new getter per call. The provider passed here is the one channel() receives on
     * every later get(), since the field is final and never reassigned.
     */
    public static InfoGetter lambdaFactory$(FingerprintInfoProvider fingerprintInfoProvider) {
        return new FingerprintManager$$Lambda$55(fingerprintInfoProvider);
    }

    public Object get() {
        return FingerprintManager.channel(this.provider);
    }
}
