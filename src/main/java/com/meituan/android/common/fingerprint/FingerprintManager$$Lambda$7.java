package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.provider.FingerprintInfoProvider;
import com.meituan.android.common.fingerprint.utils.InfoGetter;

final class FingerprintManager$$Lambda$7 implements InfoGetter {
    private final FingerprintInfoProvider arg$1;

    private FingerprintManager$$Lambda$7(FingerprintInfoProvider fingerprintInfoProvider) {
        this.arg$1 = fingerprintInfoProvider;
    }

    private static InfoGetter get$Lambda(FingerprintInfoProvider fingerprintInfoProvider) {
        return new FingerprintManager$$Lambda$7(fingerprintInfoProvider);
    }

    public static InfoGetter lambdaFactory$(FingerprintInfoProvider fingerprintInfoProvider) {
        return new FingerprintManager$$Lambda$7(fingerprintInfoProvider);
    }

    public Object get() {
        return FingerprintManager._lambda$setFingerprintInfo$4(this.arg$1);
    }
}
