/*
 * Binds a FingerprintInfoProvider to the InfoGetter interface so the static
 * FingerprintManager.uuid(provider) lookup can run on demand. The provider is fixed at
 * construction and passed unchanged to each get() call, which repeats the lookup rather than
 * reusing an earlier result.
 */
package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.provider.FingerprintInfoProvider;
import com.meituan.android.common.fingerprint.utils.InfoGetter;

final class FingerprintManager$$Lambda$41 implements InfoGetter {
    private final FingerprintInfoProvider provider;

    private FingerprintManager$$Lambda$41(FingerprintInfoProvider fingerprintInfoProvider) {
        this.provider = fingerprintInfoProvider;
    }

    private static InfoGetter get$Lambda(FingerprintInfoProvider fingerprintInfoProvider) {
        return new FingerprintManager$$Lambda$41(fingerprintInfoProvider);
    }

    public static InfoGetter lambdaFactory$(FingerprintInfoProvider fingerprintInfoProvider) {
        return new FingerprintManager$$Lambda$41(fingerprintInfoProvider);
    }

    public Object get() {
        return FingerprintManager.uuid(this.provider);
    }
}
