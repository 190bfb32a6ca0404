/*
 * Logging helpers on top of android.util.Log. The DEBUG constant is false, so dv, di and de print
 * nothing; only e always writes, under the fixed "MobclickAgent" tag.
 */
package com.quavitia.analyst;

import android.util.Log;

/**
 * 
 * @ClassName:     KxLog.java
 * @PackageName:   com.quavitia.analyst
 * @Description:   根据DEBUG开关控制日志的打印
 * 
 */
public class KxLog{
    private static final String TAG = "MobclickAgent";

    private static final boolean DEBUG = false;

    public static void dv(String TAG, String msg) {
        if (DEBUG) {
            Log.v(TAG, msg);
        }
    }

    public static void di(String TAG, String msg) {
        if (DEBUG) {
            Log.i(TAG, msg);
        }
    }

    public static void de(String TAG, String msg) {
        if (DEBUG) {
            Log.e(TAG, msg);
        }
    }
    
    /**
     * Unlike the d-prefixed methods, this ignores DEBUG and takes no tag argument, so it always
     * logs.
     */
    public static void e(String msg){
        Log.e(TAG, msg);
    }
}
