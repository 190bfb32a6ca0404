package com.dalritec.libs.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

/**
 * HTTP helpers for the Apache HttpClient calls of the app.
 */
public class SclHttpUtil {

	/**
	 * The entity's body as text: a gzip body (Content-Encoding: gzip, which the callers ask for
	 * with Accept-Encoding) is unpacked first; the charset is the entity's, else UTF-8.
	 * Returns null for a null entity.
	 */
	public static String httpEntityToString(HttpEntity entity) throws IOException {
		if (entity == null) return null;
		Header encoding = entity.getContentEncoding();
		if (encoding == null || encoding.getValue() == null
				|| !encoding.getValue().toLowerCase().contains("gzip")) {
			return EntityUtils.toString(entity, "UTF-8");
		}
		String charset = null;
		Header type = entity.getContentType();
		if (type != null && type.getValue() != null) {
			for (String part : type.getValue().split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) charset = part.substring(8).trim();
			}
		}
		InputStream in = new GZIPInputStream(entity.getContent());
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buff = new byte[4096];
			int len;
			while ((len = in.read(buff)) > 0) out.write(buff, 0, len);
			return out.toString(SclTools.isEmpty(charset) ? "UTF-8" : charset);
		} finally {
			in.close();
		}
	}
}
