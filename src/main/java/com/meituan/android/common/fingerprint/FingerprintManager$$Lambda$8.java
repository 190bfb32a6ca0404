/*
 * Supplies DeviceInfoUtils.getFormattedKernelVersion() through the InfoGetter interface. No state
 * is captured, so lambdaFactory$ returns one shared instance created at class load, and get()
 * calls through each time.
 */
package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.utils.DeviceInfoUtils;
import com.meituan.android.common.fingerprint.utils.InfoGetter;

final class FingerprintManager$$Lambda$8 implements InfoGetter {
    private static final FingerprintManager$$Lambda$8 instance = new FingerprintManager$$Lambda$8();

    private FingerprintManager$$Lambda$8() {
    }

    public static InfoGetter lambdaFactory$() {
        return instance;
    }

    public Object get() {
        return DeviceInfoUtils.getFormattedKernelVersion();
    }
}
