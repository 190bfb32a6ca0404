/*
 * A request that posts its parameters as a UTF-8 url-encoded form to the unchanged url, then reads
 * the answer through BaseMethod.read; the CREATOR lets the query service rebuild it from a Parcel.
 */
package com.quavitia.core.query;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/** A POST request: the parameters go as a form (key=value pairs) in the body. */
public class PostMethod extends BaseMethod {

	public PostMethod() {
	}

	PostMethod(Parcel in) {
		super(in);
	}

	public void setKeyValueParams(HashMap<String, String> _params) {
		// The given map is kept itself; null becomes an empty map, which posts an empty body.
		params = _params == null ? new HashMap<String, String>() : _params;
	}

	@Override
	public String execute() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestMethod("POST");
		// Output must be enabled and the headers set before getOutputStream, as they can no longer
		// change once the stream is open.
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(encodedParams().getBytes("UTF-8"));
		out.close();
		return read(conn);
	}

	public static final Parcelable.Creator<PostMethod> CREATOR = new Parcelable.Creator<PostMethod>() {
		@Override
		public PostMethod createFromParcel(Parcel in) {
			return new PostMethod(in);
		}

		@Override
		public PostMethod[] newArray(int size) {
			return new PostMethod[size];
		}
	};
}
