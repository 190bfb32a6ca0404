/*
 * Holds one static helper, which skips a null editor instead of throwing.
 */
package com.quavitia.util;

import android.content.SharedPreferences;

/** Writes a preferences edit without waiting for the disk. */
public class SharedPreferencesUtil {
	private SharedPreferencesUtil() {
	}

	public static void apply(SharedPreferences.Editor editor) {
		if (editor != null)
			editor.apply();
	}
}
