/*
 * Packages the static FingerprintManager.imageHash(provider) lookup as an InfoGetter, with the
 * FingerprintInfoProvider captured when the getter is built.
 */
package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.provider.FingerprintInfoProvider;
import com.meituan.android.common.fingerprint.utils.InfoGetter;

final class FingerprintManager$$Lambda$58 implements InfoGetter {
    private final FingerprintInfoProvider provider;

    private FingerprintManager$$Lambda$58(FingerprintInfoProvider fingerprintInfoProvider) {
        this.provider = fingerprintInfoProvider;
    }

    private static InfoGetter get$Lambda(FingerprintInfoProvider fingerprintInfoProvider) {
        return new FingerprintManager$$Lambda$58(fingerprintInfoProvider);
    }

    public static InfoGetter lambdaFactory$(FingerprintInfoProvider fingerprintInfoProvider) {
        return new FingerprintManager$$Lambda$58(fingerprintInfoProvider);
    }

    /**
     * The hash is requested from FingerprintManager on every call. This getter only supplies the
     * stored provider and returns the result as Object.
     */
    public Object get() {
        return FingerprintManager.imageHash(this.provider);
    }
}
