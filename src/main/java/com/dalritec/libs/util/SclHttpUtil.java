/*
 * Collects the HTTP plumbing shared by the libraries. download streams a response into a temp file
 * at the offset where an earlier attempt stopped, reports sizes through DownloadProgress and
 * renames the file only after a complete body. httpEntityToString turns an Apache HttpClient
 * entity into text and unpacks gzip by hand when the entity says it is gzip-encoded.
 */
package com.dalritec.libs.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

/**
 * HTTP helpers: the Apache HttpClient calls' bodies, and the resumed file download of the
 * download services.
 */
public class SclHttpUtil {

	/** Hears a download's bytes so far and its length (0 while unknown). */
	public interface DownloadProgress {
		void sizes(long done, long total);
	}

	/**
	 * Downloads url into target through temp, resumed from the bytes already in temp (a Range
	 * request; a server that answers 200 sends the whole file again). progress hears the sizes once
	 * the answer comes and after each block written. Throws on an HTTP error, a body shorter than
	 * its announced length, or a failed rename.
	 */
	public static void download(URL url, File temp, File target, int timeout, DownloadProgress progress)
			throws IOException {
		// The resume point is whatever is already in temp. For example, 4096 bytes there produce
		// the header "Range: bytes=4096-".
		long done = temp.exists() ? temp.length() : 0;
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			if (done > 0) conn.setRequestProperty("Range", "bytes=" + done + "-");
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL)
				throw new IOException("HTTP " + code + " for " + url);
			// A 200 means the server ignored the range and sent the whole file, so writing
			// restarts at offset 0.
			if (code == HttpURLConnection.HTTP_OK) done = 0;
			long length = conn.getContentLength();
			// For a 206 the Content-Length covers only the rest. With 4096 bytes done and a length
			// of 10000, the total is 14096. An unknown length (-1) gives 0, which also turns off
			// the early-end check below.
			long total = length > 0 ? done + length : 0;
			progress.sizes(done, total);
			InputStream in = conn.getInputStream();
			RandomAccessFile out = new RandomAccessFile(temp, "rw");
			try {
				// Truncating to the offset drops any bytes past it. After a 200 this empties the
				// file before the full body is written from the start.
				out.setLength(done);
				out.seek(done);
				byte[] buff = new byte[8 * 1024];
				int len;
				while ((len = in.read(buff)) > 0) {
					out.write(buff, 0, len);
					done += len;
					progress.sizes(done, total);
				}
			} finally {
				out.close();
				in.close();
			}
			if (total > 0 && done < total)
				throw new IOException("download of " + url + " ended early");
		} finally {
			conn.disconnect();
		}
		// The old target is removed first because File.renameTo may fail when the destination
		// already exists.
		if (target.exists()) target.delete();
		if (!temp.renameTo(target)) throw new IOException("cannot rename " + temp);
	}

	/**
	 * The entity's body as text: a gzip body (Content-Encoding: gzip, which the callers ask for
	 * with Accept-Encoding) is unpacked first; the charset is the entity's, else UTF-8.
	 * Returns null for a null entity.
	 */
	public static String httpEntityToString(HttpEntity entity) throws IOException {
		if (entity == null) return null;
		Header encoding = entity.getContentEncoding();
		// Only a Content-Encoding that contains "gzip" in any letter case takes the manual path.
		// Everything else goes to EntityUtils, with UTF-8 used when the entity declares no
		// charset.
		if (encoding == null || encoding.getValue() == null
				|| !encoding.getValue().toLowerCase().contains("gzip")) {
			return EntityUtils.toString(entity, "UTF-8");
		}
		String charset = null;
		Header type = entity.getContentType();
		if (type != null && type.getValue() != null) {
			for (String part : type.getValue().split(";")) {
				part = part.trim();
				// The charset comes from the Content-Type parameters. For example, "text/html;
				// charset=ISO-8859-1" gives "ISO-8859-1".
				if (part.toLowerCase().startsWith("charset=")) charset = part.substring(8).trim();
			}
		}
		InputStream in = new GZIPInputStream(entity.getContent());
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buff = new byte[4096];
			int len;
			while ((len = in.read(buff)) > 0) out.write(buff, 0, len);
			// A missing charset, or one written as "null", falls back to UTF-8.
			return out.toString(SclTools.isEmpty(charset) ? "UTF-8" : charset);
		} finally {
			in.close();
		}
	}
}
