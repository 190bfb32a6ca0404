/*
 * The mtguard security library's JNI side (com.meituan.android.common.emulatordetection), as
 * MTGuard calls it: implemented in its native library libmtguard, which MTGuard loads.
 */
package com.meituan.android.common.emulatordetection;

/**
 * Holds one static native method that takes and returns nothing, so its outcome reaches Java only
 * through the callback named in its comment.
 */
public final class EmulatorDetectionJni {
    private EmulatorDetectionJni() {
    }

    /** The native check reports through EmulatorDetectionProcessor.setEmulator. */
    public static native void startEmulatorDetection();
}
