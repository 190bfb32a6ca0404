/*
 * Keeps the result of an emulator check in static fields: startDetection starts the native check,
 * setEmulator stores a flag and description, and the getters read them back.
 */
package com.meituan.android.common.emulatordetection;

public class EmulatorDetectionProcessor {

    private static int isEmulator = 0;
    /**
     * Stays null until setEmulator is called.
     */
    private static String emulatorInfo;

    public static void startDetection(){
        EmulatorDetectionJni.startEmulatorDetection();
    }

    public static int getIsEmulator() { return isEmulator; }

    public static String getEmulatorInfo() { return emulatorInfo; }

    public static void setEmulator(int flag, String info) {
        isEmulator = flag;
        emulatorInfo = info;
    }


}
