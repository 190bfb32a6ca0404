/*
 * Binds a FingerprintInfoProvider to InfoGetter for the static
 * FingerprintManager.pushToken(provider) lookup.
 */
package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.provider.FingerprintInfoProvider;
import com.meituan.android.common.fingerprint.utils.InfoGetter;

final class FingerprintManager$$Lambda$56 implements InfoGetter {
    private final FingerprintInfoProvider provider;

    private FingerprintManager$$Lambda$56(FingerprintInfoProvider fingerprintInfoProvider) {
        this.provider = fingerprintInfoProvider;
    }

    private static InfoGetter get$Lambda(FingerprintInfoProvider fingerprintInfoProvider) {
        return new FingerprintManager$$Lambda$56(fingerprintInfoProvider);
    }

    public static InfoGetter lambdaFactory$(FingerprintInfoProvider fingerprintInfoProvider) {
        return new FingerprintManager$$Lambda$56(fingerprintInfoProvider);
    }

    /**
     * Runs the lookup each time it is called, passing the provider captured at construction, so
     * the result is never stored in this object.
     */
    public Object get() {
        return FingerprintManager.pushToken(this.provider);
    }
}
