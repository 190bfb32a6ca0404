/*
 * Hashes text with MessageDigest and writes each of the 16 digest bytes as two lower-case hex
 * digits, high nibble first.
 */
package com.quavitia.dalritec.hotel.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a string's UTF-8 bytes as 32 lower-case hex digits; the hotel API signs its queries
 * with it (authToken).
 */
public class MD5Helper {

	private MD5Helper() {
	}

	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				// The mask is needed after >> because bytes are signed. For example, 0xff is -1,
				// -1 >> 4 is still -1, and & 0xf gives 15, written as 'f'.
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5 and UTF-8, so these are not expected; they are
			// rethrown unchecked.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
