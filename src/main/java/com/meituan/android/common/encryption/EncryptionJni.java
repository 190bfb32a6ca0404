/*
 * Native AES entry point; callers pass mode 1 to encrypt and 0 to decrypt.
 */
package com.meituan.android.common.encryption;

public class EncryptionJni {
    public static native byte[] encyptDataAES(byte[] data, byte[] key, int mode);
}
