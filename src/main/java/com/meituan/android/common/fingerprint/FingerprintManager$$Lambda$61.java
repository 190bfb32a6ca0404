/*
 * Holds a FingerprintInfoProvider so the static FingerprintManager.deviceId(provider) lookup can
 * be requested through InfoGetter.
 */
package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.provider.FingerprintInfoProvider;
import com.meituan.android.common.fingerprint.utils.InfoGetter;

final class FingerprintManager$$Lambda$61 implements InfoGetter {
    private final FingerprintInfoProvider provider;

    private FingerprintManager$$Lambda$61(FingerprintInfoProvider fingerprintInfoProvider) {
        this.provider = fingerprintInfoProvider;
    }

    private static InfoGetter get$Lambda(FingerprintInfoProvider fingerprintInfoProvider) {
        return new FingerprintManager$$Lambda$61(fingerprintInfoProvider);
    }

    /**
     * Creates a new getter per call. The provider given here is stored in a final field and handed
     * to deviceId() each time get() runs, with no stored result.
     */
    public static InfoGetter lambdaFactory$(FingerprintInfoProvider fingerprintInfoProvider) {
        return new FingerprintManager$$Lambda$61(fingerprintInfoProvider);
    }

    public Object get() {
        return FingerprintManager.deviceId(this.provider);
    }
}
