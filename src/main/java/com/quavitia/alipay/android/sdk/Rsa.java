/*
 * Signs the UTF-8 bytes of content with SHA1withRSA, using a key given as base64 PKCS#8 text. Any
 * failure, such as bad base64 or a bad key, is printed and gives null, so callers must check for
 * null.
 */
package com.quavitia.alipay.android.sdk;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/** Signs order text with SHA1withRSA and a base64 PKCS#8 private key; null when the key is unusable. */
public class Rsa {

	private Rsa() {
	}

	public static String sign(String content, String privateKey) {
		try {
			PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(spec);
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP keeps the base64 signature on one line.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
