package com.meituan.android.time.utils;

import android.content.SharedPreferences;

/** Saves an edit without waiting for the disk. */
public final class SharedPreferencesUtils {
    private SharedPreferencesUtils() {
    }

    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
