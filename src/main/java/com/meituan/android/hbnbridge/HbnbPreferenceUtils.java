/*
 * Commits a preferences edit with apply, which writes to disk in the background and returns no
 * result.
 */
package com.meituan.android.hbnbridge;

import android.content.SharedPreferences;

/** Saves an edit without waiting for the disk. */
public final class HbnbPreferenceUtils {
    private HbnbPreferenceUtils() {
    }

    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
