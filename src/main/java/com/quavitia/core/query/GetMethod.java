/*
 * A request whose parameters are appended to the url as a query string and fetched with a plain
 * GET; the CREATOR lets the query service rebuild it from a Parcel.
 */
package com.quavitia.core.query;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/** A GET request: the parameters go into the url's query string. */
public class GetMethod extends BaseMethod {

	public GetMethod() {
	}

	GetMethod(Parcel in) {
		super(in);
	}

	public void setParams(HashMap<String, String> _params) {
		// The given map is kept itself, not copied, so later changes to it reach the request; null
		// becomes an empty map.
		params = _params == null ? new HashMap<String, String>() : _params;
	}

	public String getFullUrl() {
		String q = encodedParams();
		if (q.length() == 0)
			return url;
		return url + (url.indexOf('?') < 0 ? "?" : "&") + q;
	}

	@Override
	public String execute() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(getFullUrl()).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return read(conn);
	}

	public static final Parcelable.Creator<GetMethod> CREATOR = new Parcelable.Creator<GetMethod>() {
		@Override
		public GetMethod createFromParcel(Parcel in) {
			return new GetMethod(in);
		}

		@Override
		public GetMethod[] newArray(int size) {
			return new GetMethod[size];
		}
	};
}
