/*
 * Loads a native library and calls into it to turn a byte array and key into a string result,
 * giving back null if loading or the call fails.
 */
package com.meituan.android.common.candy;

public class CandyJni {

    static native String getCandyData(Object context, byte[] text);
    static native String getCandyDataWithKey(Object context, byte[] text, String key);

    public static native void justForTest();
    public static String getCandyDataWithKeyForJava(Object context, byte[] text, String key) {
        String retString = null;
        try {
            // The library is loaded on every call, before the native method is used; any Throwable
            // from either step is printed and swallowed.
            System.loadLibrary("mtguard");
            retString = getCandyDataWithKey(context, text, key);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return retString;
    }
}
