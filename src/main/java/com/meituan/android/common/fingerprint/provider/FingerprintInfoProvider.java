/*
 * Callback interface the app implements to supply facts only it knows: identifiers, push token,
 * accelerometer samples and image hashes. It also supplies the two hexadecimal RSA public key
 * parts that the fingerprint is sealed with.
 */
package com.meituan.android.common.fingerprint.provider;

import com.meituan.android.common.fingerprint.info.AccelerometerInfo;
import com.meituan.android.common.fingerprint.info.HashInfoWithNumber;

import java.util.List;

/** What the app itself knows for the fingerprint, and the public key that the fingerprint is sealed with. */
public interface FingerprintInfoProvider {
    int magicNumber();

    String uuid();

    String channel();

    String pushToken();

    String deviceId();

    String mac();

    List<AccelerometerInfo> accelerometerInfoList();

    HashInfoWithNumber imageHashInfo();

    /** RSA public key modulus, hexadecimal. */
    String publicKeyModulus();

    /** RSA public key exponent, hexadecimal. */
    String publicKeyExponent();
}
