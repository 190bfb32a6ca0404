/*
 * Encrypts a string with DES in CBC mode and returns it as Base64. encryptByPublic builds the key
 * from the key string's bytes, then encryptByte runs the cipher. Both steps absorb their
 * exceptions, so callers receive an empty string rather than an error.
 */
package com.meituan.android.common.fingerprint.encrypt;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DESHelper {

    private static final String ALGORITHM = "DES/CBC/PKCS5Padding";

    public static String encryptByPublic(String strMing, String strKey) {

        Key mKey = null;
        DESKeySpec mKeySpec = null;

        try {

            // DESKeySpec uses the first 8 bytes of the key string in the default charset. A
            // shorter key throws here and leaves mKey and mKeySpec null, so the later steps fail
            // and the method returns an empty string.
            mKeySpec = new DESKeySpec(strKey.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            mKey = keyFactory.generateSecret(mKeySpec);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String strMi = "";
        byte[] byteMi;
        byte[] byteMing;
        try {
            // The plaintext is always encoded as UTF-8, while the key bytes above use the default
            // charset.
            byteMing = strMing.getBytes("UTF8");
            byteMi = encryptByte(byteMing, mKey, mKeySpec);
            strMi = Base64.encodeToString(byteMi, Base64.DEFAULT);
        } catch (Exception e) {
        }
        return strMi;
    }

    private static byte[] encryptByte(byte[] byteS, Key mKey, DESKeySpec mKeySpec) {
        byte[] byteFina = null;
        Cipher cipher;
        try {
            cipher = Cipher.getInstance(DESHelper.ALGORITHM);
            // the key bytes double as the IV
            cipher.init(Cipher.ENCRYPT_MODE, mKey, new IvParameterSpec(mKeySpec.getKey()));
            byteFina = cipher.doFinal(byteS);
        } catch (Exception e) {
        }
        // Null on any failure; the caller's Base64 step then throws, and its empty result stands.
        return byteFina;
    }
}
