/*
 * Keeps one instance per process whose RSA key pair is loaded from a private preferences file, or
 * generated and saved there, when the instance is first built. The server's key is set later from
 * its answer. Encryption needs both the server's key and the device's public key; dt needs only
 * the private key. Every public method catches its failures and returns null instead of throwing.
 */
package com.dalritec.libs.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.json.JSONObject;

/**
 * RSA + DES helper for the key exchange with the auth server. The device has its own RSA key
 * pair (made once, kept in preferences); the server's RSA public key is set from its answer.
 * encryptDeviceidPublicKeyUseSendtoServer packs the device id and the device's public key in
 * JSON, encrypts that with a fresh DES key and the DES key with the server's public key, and
 * gives "base64(RSA(DES key)):base64(DES(JSON))". dt decrypts what the server sent with the
 * device's private key.
 */
public class SclRsadesUtil {
	private static final String PREFS = "scl_rsades";
	private static final String RSA = "RSA/ECB/PKCS1Padding";
	private static final String DES = "DES/ECB/PKCS5Padding";

	/**
	 * The instance is built from the application context, so it never holds on to the Activity
	 * that first asked for it.
	 */
	private static SclRsadesUtil sInstance;

	private final Context mContext;
	private final PublicKey mPublicKey;
	private final PrivateKey mPrivateKey;
	private PublicKey mServerPublicKey;

	public static synchronized SclRsadesUtil defaultInstance(Context context) {
		if (sInstance == null) {
			sInstance = new SclRsadesUtil(context.getApplicationContext());
		}
		return sInstance;
	}

	/**
	 * A key whose decoding or generation throws stays null. The methods below check for null and
	 * return null in that case.
	 */
	private SclRsadesUtil(Context context) {
		mContext = context;
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		PublicKey pub = null;
		PrivateKey pri = null;
		try {
			KeyFactory kf = KeyFactory.getInstance("RSA");
			String p = sp.getString("public", null);
			String q = sp.getString("private", null);
			// Both stored strings are needed. If either is missing, a new pair is generated and
			// overwrites both entries.
			if (p != null && q != null) {
				pub = kf.generatePublic(new X509EncodedKeySpec(Base64.decode(p, Base64.NO_WRAP)));
				pri = kf.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(q, Base64.NO_WRAP)));
			} else {
				KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
				// A 1024-bit key makes one RSA block 128 bytes. With PKCS#1 padding a block holds
				// at most 117 bytes of plaintext, which limits what dt can decrypt.
				gen.initialize(1024);
				KeyPair pair = gen.generateKeyPair();
				pub = pair.getPublic();
				pri = pair.getPrivate();
				// commit writes the pair synchronously, so the same keys are loaded the next time
				// the process starts.
				sp.edit().putString("public", Base64.encodeToString(pub.getEncoded(), Base64.NO_WRAP))
						.putString("private", Base64.encodeToString(pri.getEncoded(), Base64.NO_WRAP))
						.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mPublicKey = pub;
		mPrivateKey = pri;
	}

	/** The server's RSA public key, Base64 of its X.509 form. */
	public void setServerPublicKeyString(String key) {
		try {
			mServerPublicKey = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
		} catch (Exception e) {
			// A key that fails to parse also clears any earlier one. Encryption then returns null
			// until a valid key is set.
			mServerPublicKey = null;
			e.printStackTrace();
		}
	}

	/** Null before the server's key is set or when encryption fails. */
	public String encryptDeviceidPublicKeyUseSendtoServer() {
		if (mServerPublicKey == null || mPublicKey == null) return null;
		try {
			JSONObject json = new JSONObject();
			json.put("deviceid", Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
			json.put("publickey", Base64.encodeToString(mPublicKey.getEncoded(), Base64.NO_WRAP));
			// A new DES key is made on every call, so two calls give different output for the same
			// device.
			SecretKey des = KeyGenerator.getInstance("DES").generateKey();
			Cipher desCipher = Cipher.getInstance(DES);
			desCipher.init(Cipher.ENCRYPT_MODE, des);
			byte[] body = desCipher.doFinal(json.toString().getBytes("UTF-8"));
			Cipher rsaCipher = Cipher.getInstance(RSA);
			rsaCipher.init(Cipher.ENCRYPT_MODE, mServerPublicKey);
			// RSA encrypts only the 8-byte encoded DES key, well within the 117-byte limit. The
			// JSON itself can be any length because DES handles it.
			byte[] key = rsaCipher.doFinal(des.getEncoded());
			// The Base64 alphabet has no ':', so the receiver can split the two halves at the
			// single colon.
			return Base64.encodeToString(key, Base64.NO_WRAP) + ":" + Base64.encodeToString(body, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Decrypts Base64 RSA text made for this device's public key; null when it cannot. */
	public String dt(String text) {
		// The text must decode to exactly one RSA block, so the message is at most 117 bytes. Bad
		// Base64, a wrong key or bad padding all end in the catch below and give null without
		// logging.
		if (mPrivateKey == null || SclTools.isEmpty(text)) return null;
		try {
			Cipher cipher = Cipher.getInstance(RSA);
			cipher.init(Cipher.DECRYPT_MODE, mPrivateKey);
			return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
