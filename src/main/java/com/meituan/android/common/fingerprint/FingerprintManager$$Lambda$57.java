/*
 * Defers FingerprintManager.accelerometer(provider) behind the InfoGetter interface, keeping the
 * FingerprintInfoProvider it needs in a final field.
 */
package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.provider.FingerprintInfoProvider;
import com.meituan.android.common.fingerprint.utils.InfoGetter;

final class FingerprintManager$$Lambda$57 implements InfoGetter {
    private final FingerprintInfoProvider provider;

    private FingerprintManager$$Lambda$57(FingerprintInfoProvider fingerprintInfoProvider) {
        this.provider = fingerprintInfoProvider;
    }

    private static InfoGetter get$Lambda(FingerprintInfoProvider fingerprintInfoProvider) {
        return new FingerprintManager$$Lambda$57(fingerprintInfoProvider);
    }

    public static InfoGetter lambdaFactory$(FingerprintInfoProvider fingerprintInfoProvider) {
        return new FingerprintManager$$Lambda$57(fingerprintInfoProvider);
    }

    /**
     * Each invocation repeats the call with the same provider, so two get() calls make two
     * separate accelerometer lookups.
     */
    public Object get() {
        return FingerprintManager.accelerometer(this.provider);
    }
}
