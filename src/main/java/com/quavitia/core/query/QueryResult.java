/*
 * Pairs a request with the raw body the server sent, or the error that stopped it, and reads
 * values out of that body as JSON on demand. The body is parsed once, on the first lookup. The
 * parsed tree is not written to a Parcel, so a copy on the other side parses its own.
 */
package com.quavitia.core.query;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The answer to one IMethod: the body the server sent (JSON, {"code": "10000", ...}), or the
 * error when none came.
 */
public class QueryResult implements Parcelable {
	private IMethod query;
	private String response;
	private String error;
	/**
	 * Whatever JSON value the body parses to: an object, an array or a plain value. It is null
	 * until parsed, or when the body is not JSON.
	 */
	private transient Object json;

	public QueryResult(IMethod _query, String _response, String _error) {
		query = _query;
		response = _response;
		error = _error;
	}

	public IMethod getQuery() {
		return query;
	}

	public String getResponse() {
		return response;
	}

	public String getError() {
		return error;
	}

	/** The "code" of the answer; null when there is no answer or it is no JSON object. */
	public String getApiCode() {
		Object o = getObjectWithJsonKey("code");
		// A number comes back as text, so {"code": 10000} and {"code": "10000"} both give 10000.
		return o == null ? null : String.valueOf(o);
	}

	/**
	 * The value under a path of keys joined by ":" ("data:version"), a number indexing an array;
	 * null when a step is missing.
	 */
	public Object getObjectWithJsonKey(String path) {
		Object o = parsed();
		if (path == null || path.length() == 0)
			return o;
		// Example: on {"data":{"list":[{"name":"x"}]}} the path data:list:0:name gives x, while
		// data:list:a gives null because a is no index.
		for (String key : path.split(":")) {
			if (o instanceof JSONObject) {
				o = ((JSONObject) o).opt(key);
			} else if (o instanceof JSONArray) {
				try {
					o = ((JSONArray) o).opt(Integer.parseInt(key));
				} catch (NumberFormatException e) {
					return null;
				}
			} else {
				return null;
			}
			// A JSON null counts as missing.
			if (o == JSONObject.NULL)
				return null;
		}
		return o;
	}

	private synchronized Object parsed() {
		if (json == null && response != null) {
			try {
				json = new JSONTokener(response).nextValue();
			} catch (Exception e) {
				// A failed parse leaves json null, so a later lookup tries the parse again.
				json = null;
			}
		}
		return json;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The method goes with its class name so readParcelable can rebuild a GetMethod or
		// PostMethod.
		dest.writeParcelable(query, flags);
		dest.writeString(response);
		dest.writeString(error);
	}

	public static final Parcelable.Creator<QueryResult> CREATOR = new Parcelable.Creator<QueryResult>() {
		@Override
		public QueryResult createFromParcel(Parcel in) {
			IMethod q = in.readParcelable(QueryResult.class.getClassLoader());
			return new QueryResult(q, in.readString(), in.readString());
		}

		@Override
		public QueryResult[] newArray(int size) {
			return new QueryResult[size];
		}
	};
}
