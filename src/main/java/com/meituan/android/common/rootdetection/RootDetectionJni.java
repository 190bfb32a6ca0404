/*
 * Stand-in for the mtguard security library's native side (libmtguard.so), which is not rebuilt:
 * a plain stand-in that lets the Java code run; it detects nothing and collects nothing.
 */
package com.meituan.android.common.rootdetection;

public final class RootDetectionJni {
    private RootDetectionJni() {
    }

    /** The native check reports through RootDetectionProcessor.setIsRoot; none runs here. */
    public static void startRootDetection() {
    }
}
