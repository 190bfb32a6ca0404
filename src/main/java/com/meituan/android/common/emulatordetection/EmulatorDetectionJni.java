/*
 * Stand-in for the mtguard security library's native side (libmtguard.so), which is not rebuilt:
 * a plain stand-in that lets the Java code run; it detects nothing and collects nothing.
 */
package com.meituan.android.common.emulatordetection;

public final class EmulatorDetectionJni {
    private EmulatorDetectionJni() {
    }

    /** The native check reports through EmulatorDetectionProcessor.setEmulator; none runs here. */
    public static void startEmulatorDetection() {
    }
}
