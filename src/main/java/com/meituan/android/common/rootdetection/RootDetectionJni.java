/*
 * The mtguard security library's JNI side (com.meituan.android.common.rootdetection), as MTGuard
 * calls it: implemented in its native library libmtguard, which MTGuard loads.
 */
package com.meituan.android.common.rootdetection;

/**
 * Static holder for the native entry point; the private constructor prevents instances, so
 * startRootDetection is only called statically.
 */
public final class RootDetectionJni {
    private RootDetectionJni() {
    }

    /** The native check reports through RootDetectionProcessor.setIsRoot and setHasMalWare. */
    public static native void startRootDetection();
}
