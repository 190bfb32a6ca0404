/*
 * Decrypts Base64 text with AES in ECB mode under a fixed built-in key, then turns the plaintext
 * bytes into a string using the platform default charset.
 */
package com.meituan.android.common.fingerprint.aes;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {
    public static String decrypt(byte[] byteMi) {
        String strMing = "";
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            SecretKeySpec skeySpec = new SecretKeySpec("PLACEHOLDER_KEY0".getBytes(), "AES");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            byte[] original = Base64.decode(byteMi, Base64.DEFAULT);
            byte[] originalBytes = cipher.doFinal(original);
            strMing = new String(originalBytes);
        } catch (Exception e) {
        }

        // Any failure, such as bad Base64, a wrong block length or bad padding, is swallowed, so
        // the caller gets the empty string instead.
        return strMing;
    }
}
