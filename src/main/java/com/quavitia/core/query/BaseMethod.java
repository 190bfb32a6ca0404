/*
 * Holds the action, url and string parameters that the GET and POST requests share, plus the
 * pieces both need. These are form-encoding the parameters, reading an answer, and writing the
 * request to and from a Parcel so the query service can rebuild it. The Parcel constructor reads
 * fields in exactly the order writeToParcel writes them: action, url, the number of pairs, then
 * each key and value.
 */
package com.quavitia.core.query;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/** What GetMethod and PostMethod share: action, url, parameters and reading the answer. */
abstract class BaseMethod implements IMethod {
	/**
	 * Milliseconds, used for both the connect timeout and the read timeout.
	 */
	static final int TIMEOUT = 20000;

	protected String action;
	protected String url;
	protected HashMap<String, String> params = new HashMap<String, String>();

	BaseMethod() {
	}

	BaseMethod(Parcel in) {
		action = in.readString();
		url = in.readString();
		int n = in.readInt();
		for (int i = 0; i < n; i++) {
			params.put(in.readString(), in.readString());
		}
	}

	@Override
	public String getAction() {
		return action;
	}

	@Override
	public void setAction(String action) {
		this.action = action;
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public void setUrl(String url) {
		this.url = url;
	}

	public HashMap<String, String> getParams() {
		return params;
	}

	/**
	 * Built with JSONObject so quotes in the url are escaped; a null action or url leaves that key
	 * out.
	 */
	@Override
	public String getName() {
		JSONObject o = new JSONObject();
		try {
			o.put("action", action);
			o.put("url", url);
		} catch (JSONException e) {
		}
		return o.toString();
	}

	/**
	 * Example: q mapped to "a b" and n mapped to null give q=a+b&n=, in whatever order the HashMap
	 * yields, since it keeps none.
	 */
	protected String encodedParams() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0)
					sb.append('&');
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
				sb.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
		}
		return sb.toString();
	}

	protected static String read(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		// From status 400 on, the body comes from the error stream, which may be null. It is read
		// and the connection closed before the status becomes an IOException such as HTTP 404, so
		// the error body itself is dropped.
		InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			in.close();
		}
		conn.disconnect();
		if (code >= 400)
			throw new IOException("HTTP " + code);
		return out.toString("UTF-8");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(action);
		dest.writeString(url);
		dest.writeInt(params.size());
		for (Map.Entry<String, String> e : params.entrySet()) {
			dest.writeString(e.getKey());
			dest.writeString(e.getValue());
		}
	}
}
