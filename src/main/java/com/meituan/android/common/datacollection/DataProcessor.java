/*
 * Stand-in for the mtguard security library's native side (libmtguard.so), which is not rebuilt:
 * a plain stand-in that lets the Java code run; it detects nothing and collects nothing.
 */
package com.meituan.android.common.datacollection;

import android.content.Context;

public final class DataProcessor {
    private DataProcessor() {
    }

    public static byte[] collectData(Context context) {
        return new byte[0];
    }

    public static void reportData(Context context, byte[] data) {
    }
}
