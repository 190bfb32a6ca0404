/*
 * Wraps the native AES routine: encrypt passes mode 1 and decrypt passes mode 0, with the
 * algorithm name matched ignoring case.
 */
package com.meituan.android.common.encryption;

public class EncryptProcessor {
    public static byte[] encrypt(byte[] data, byte[] key, String algorithm){
        new EncryptProcessor();
        byte[] result = null;
        // A null algorithm throws NullPointerException here, and any name other than AES returns
        // null instead of raising an error.
        if(algorithm.equalsIgnoreCase("AES")){
            // mode 1: encrypt
            result = EncryptionJni.encyptDataAES(data, key, 1);
        }
        return result;
    }

    public static byte[] decrypt(byte[] data, byte[] key, String algorithm){
        new EncryptProcessor();
        byte[] result = null;
        if(algorithm.equalsIgnoreCase("AES"))
            // mode 0: decrypt
            result = EncryptionJni.encyptDataAES(data, key, 0);
        return result;
    }
}
