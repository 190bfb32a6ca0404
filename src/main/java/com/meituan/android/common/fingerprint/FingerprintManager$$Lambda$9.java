/*
 * Wraps the static FingerprintManager.model() call as an InfoGetter. Because it is stateless,
 * every lambdaFactory$ caller shares a single instance.
 */
package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.utils.InfoGetter;

final class FingerprintManager$$Lambda$9 implements InfoGetter {
    private static final FingerprintManager$$Lambda$9 instance = new FingerprintManager$$Lambda$9();

    private FingerprintManager$$Lambda$9() {
    }

    public static InfoGetter lambdaFactory$() {
        return instance;
    }

    public Object get() {
        return FingerprintManager.model();
    }
}
