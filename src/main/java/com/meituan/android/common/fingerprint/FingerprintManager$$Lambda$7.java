/*
 * Binds a FingerprintInfoProvider to InfoGetter for the static FingerprintManager.magic(provider)
 * lookup.
 */
package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.provider.FingerprintInfoProvider;
import com.meituan.android.common.fingerprint.utils.InfoGetter;

final class FingerprintManager$$Lambda$7 implements InfoGetter {
    private final FingerprintInfoProvider provider;

    private FingerprintManager$$Lambda$7(FingerprintInfoProvider fingerprintInfoProvider) {
        this.provider = fingerprintInfoProvider;
    }

    private static InfoGetter get$Lambda(FingerprintInfoProvider fingerprintInfoProvider) {
        return new FingerprintManager$$Lambda$7(fingerprintInfoProvider);
    }

    /**
     * Returns a new getter per call. The provider given here is stored in a final field and passed
     * unchanged to magic() whenever get() is invoked.
     */
    public static InfoGetter lambdaFactory$(FingerprintInfoProvider fingerprintInfoProvider) {
        return new FingerprintManager$$Lambda$7(fingerprintInfoProvider);
    }

    public Object get() {
        return FingerprintManager.magic(this.provider);
    }
}
