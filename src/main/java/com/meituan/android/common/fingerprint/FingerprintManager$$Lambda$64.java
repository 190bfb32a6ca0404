/*
 * Filters directory entries by delegating to FingerprintManager.isCpuDir. It is stateless, so a
 * single shared FileFilter instance serves every caller.
 */
package com.meituan.android.common.fingerprint;

import java.io.File;
import java.io.FileFilter;

final class FingerprintManager$$Lambda$64 implements FileFilter {
    private static final FingerprintManager$$Lambda$64 instance = new FingerprintManager$$Lambda$64();

    private FingerprintManager$$Lambda$64() {
    }

    public static FileFilter lambdaFactory$() {
        return instance;
    }

    /**
     * Accepts a file exactly when isCpuDir returns true for it.
     */
    public boolean accept(File file) {
        return FingerprintManager.isCpuDir(file);
    }
}
