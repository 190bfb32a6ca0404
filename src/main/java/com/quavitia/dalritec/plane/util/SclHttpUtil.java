/*
 * Reads an HTTP entity's whole body into a UTF-8 string. The raw stream is wrapped in a gzip
 * decoder when the content-encoding header mentions gzip, and it is closed after reading.
 */
package com.quavitia.dalritec.plane.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/** Reads an HTTP entity as UTF-8 text, unpacking it when the server sent it gzip-encoded. */
public class SclHttpUtil {

	private SclHttpUtil() {
	}

	public static String httpEntityToString(HttpEntity entity) throws IOException {
		// An entity with no body, or a null content stream, gives "" instead of throwing.
		if (entity == null) {
			return "";
		}
		InputStream in = entity.getContent();
		if (in == null) {
			return "";
		}
		Header encoding = entity.getContentEncoding();
		// The match is case-insensitive and uses contains, so a header such as "GZIP" still turns
		// decoding on.
		if (encoding != null && encoding.getValue() != null && encoding.getValue().toLowerCase().contains("gzip")) {
			in = new GZIPInputStream(in);
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			// The body is always decoded as UTF-8, whatever charset the response declares.
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			// Closing the wrapper also closes the entity's stream when gzip is in use.
			in.close();
		}
	}
}
