/*
 * Holds the latest root and malware results as static ints, which start at 0 and change only
 * through the setters. startDetection just calls RootDetectionJni, and the getters return whatever
 * was last set.
 */
package com.meituan.android.common.rootdetection;

public class RootDetectionProcessor {
    private static int isRoot = 0;
    private static int hasMalWare = 0;

    public static int getHasMalWare() {
        return hasMalWare;
    }

    public static int getIsRoot() {
        return isRoot;
    }

    public static void setIsRoot(int isRoot) {
        RootDetectionProcessor.isRoot = isRoot;
    }

    public static void setHasMalWare(int hasMalWare) {
        RootDetectionProcessor.hasMalWare = hasMalWare;
    }

    public static void startDetection() {
        RootDetectionJni.startRootDetection();
    }
}
