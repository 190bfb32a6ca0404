/*
 * The mtguard security library's JNI side (com.meituan.android.common.datacollection), as MTGuard
 * calls it: implemented in its native library libmtguard, which MTGuard loads.
 */
package com.meituan.android.common.datacollection;

import android.content.Context;

/**
 * Two static native entry points behind a private constructor: collectData returns a byte array,
 * and that same array is what reportData takes to send on.
 */
public final class DataProcessor {
    private DataProcessor() {
    }

    /** The device facts that the library gathers, in its own packed form. */
    public static native byte[] collectData(Context context);

    /** Sends what collectData gathered to the library's server. */
    public static native void reportData(Context context, byte[] data);
}
