/*
 * Adapts FingerprintManager.mac(provider) to InfoGetter by keeping the FingerprintInfoProvider it
 * needs.
 */
package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.provider.FingerprintInfoProvider;
import com.meituan.android.common.fingerprint.utils.InfoGetter;

final class FingerprintManager$$Lambda$62 implements InfoGetter {
    private final FingerprintInfoProvider provider;

    private FingerprintManager$$Lambda$62(FingerprintInfoProvider fingerprintInfoProvider) {
        this.provider = fingerprintInfoProvider;
    }

    private static InfoGetter get$Lambda(FingerprintInfoProvider fingerprintInfoProvider) {
        return new FingerprintManager$$Lambda$62(fingerprintInfoProvider);
    }

    public static InfoGetter lambdaFactory$(FingerprintInfoProvider fingerprintInfoProvider) {
        return new FingerprintManager$$Lambda$62(fingerprintInfoProvider);
    }

    /**
     * Asks FingerprintManager afresh on each call using the captured provider, so successive calls
     * are independent lookups and nothing is kept between them.
     */
    public Object get() {
        return FingerprintManager.mac(this.provider);
    }
}
