/*
 * Turns an Apache HttpEntity into a UTF-8 string, inflating it first when its Content-Encoding
 * header says gzip in any letter case.
 */
package com.quavitia.core.push;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/** Reads an HTTP answer's body as text, gzip or not. */
public class KxHttpUtil {
	private KxHttpUtil() {
	}

	public static String httpEntityToString(HttpEntity entity) throws IOException {
		// No entity gives an empty string rather than null.
		if (entity == null)
			return "";
		// The whole body is read into memory before it is decoded, gzip or not.
		byte[] body = EntityUtils.toByteArray(entity);
		boolean gzip = entity.getContentEncoding() != null && "gzip".equalsIgnoreCase(entity.getContentEncoding().getValue());
		if (!gzip)
			return new String(body, "UTF-8");
		InputStream in = new GZIPInputStream(new ByteArrayInputStream(body));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
		return out.toString("UTF-8");
	}
}
