/*
 * Produces the lowercase hex MD5 of a string's UTF-8 bytes. It returns an empty string for null or
 * empty input, or when digesting fails.
 */
package com.meituan.android.common.unionid;

import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class TomDigest {

    private static final String TAG_LOG = TomDigest.class.getSimpleName();

    public static String getStringMd5(String orignalStr) {
        if (TextUtils.isEmpty(orignalStr)) {
            return "";
        }

        byte[] hash;

        try {
            hash = MessageDigest.getInstance("MD5").digest(orignalStr.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            Log.d(TAG_LOG, e.getMessage(), e);
            return "";
        }

        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // toHexString drops leading zeros, so bytes below 0x10 get a "0" pad. For example,
            // 0x0a becomes "0a", which keeps the result at 32 characters.
            if ((b & 0xFF) < 0x10) hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }

        return hex.toString();
    }

}
