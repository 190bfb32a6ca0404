/*
 * Sends text and an optional picture in one blocking multipart/form-data POST. The body is written
 * by hand into the connection's output stream, in this order: the "content" part, then the "image"
 * part only when a bitmap is passed, then the closing boundary. Closing the stream and asking for
 * the response code sends the request. A 200 answer is read in full as UTF-8, and the connection
 * is disconnected in every case.
 */
package com.dalritec.libs.image;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads to an HTTP server: a multipart/form-data POST with the text field "content" and, when
 * given, the bitmap as the JPEG file field "image".
 */
public class SclUploadImageModel {
	/**
	 * Every part starts with "--" plus this value, and the body ends with it followed by "--".
	 * Under multipart rules the value must not occur inside the text or JPEG bytes, or the server
	 * would cut a part short.
	 */
	private static final String BOUNDARY = "----SclUploadImageModelBoundary";
	private static final String CRLF = "\r\n";

	/**
	 * Returns the server's answer as text, or null when the server does not answer 200.
	 */
	public static String uploadBitmapToHttpServer(String url, String content, Bitmap bitmap, int timeout)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		try {
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			out.write(("--" + BOUNDARY + CRLF
					+ "Content-Disposition: form-data; name=\"content\"" + CRLF
					+ "Content-Type: text/plain; charset=UTF-8" + CRLF + CRLF).getBytes("UTF-8"));
			// A null content is sent as an empty part rather than left out, so the "content" field
			// is always present.
			out.write((content == null ? "" : content).getBytes("UTF-8"));
			out.write(CRLF.getBytes("UTF-8"));
			if (bitmap != null) {
				ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
				// The whole JPEG, at quality 90, is built in memory before any of it is written,
				// so a large bitmap costs its full compressed size in heap.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
				out.write(("--" + BOUNDARY + CRLF
						+ "Content-Disposition: form-data; name=\"image\"; filename=\"image.jpg\"" + CRLF
						+ "Content-Type: image/jpeg" + CRLF + CRLF).getBytes("UTF-8"));
				out.write(jpeg.toByteArray());
				out.write(CRLF.getBytes("UTF-8"));
			}
			out.write(("--" + BOUNDARY + "--" + CRLF).getBytes("UTF-8"));
			out.flush();
			out.close();
			// Asking for the code waits for the server. Any other status returns null without
			// reading the body, and the finally block still disconnects.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buff = new byte[1024];
			int len;
			// The loop ends when read returns -1 at the end of the stream.
			while ((len = in.read(buff)) > 0) {
				body.write(buff, 0, len);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
