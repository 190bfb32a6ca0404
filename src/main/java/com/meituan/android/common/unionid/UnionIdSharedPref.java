/*
 * Stores the union id in a private preferences file through one process-wide instance built on the
 * application context.
 */
package com.meituan.android.common.unionid;

import android.content.Context;
import android.content.SharedPreferences;

/** Keeps this app's union id (preferences "unionid"). */
public class UnionIdSharedPref {
    private static final String PREF_NAME = "unionid";
    private static final String KEY_UNION_ID = "unionid";
    private static UnionIdSharedPref sInstance;

    private final SharedPreferences mPreferences;

    private UnionIdSharedPref(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized UnionIdSharedPref getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UnionIdSharedPref(context);
        }
        return sInstance;
    }

    public String getUnionId() {
        // An absent id reads as an empty string, which UnionIdHandler treats as not stored.
        return mPreferences.getString(KEY_UNION_ID, "");
    }

    public void setUnionId(String unionId) {
        // apply updates memory at once and writes to disk in the background, so a following
        // getUnionId already sees the new value.
        mPreferences.edit().putString(KEY_UNION_ID, unionId).apply();
    }
}
