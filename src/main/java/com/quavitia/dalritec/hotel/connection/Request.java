/*
 * Describes one HTTP call as a method, a query-style parameter string, a URL and a Handler, and
 * builds an Apache HttpUriRequest from them. Subclasses supply the three callbacks that
 * SclConnection.RequestTask posts to the Handler when the call starts, succeeds or fails. equals
 * and hashCode use the same four fields, which lets a connection spot a request equal to one it
 * already holds.
 */
package com.quavitia.dalritec.hotel.connection;

import android.os.Handler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

public abstract class Request {

	@Override
	public boolean equals(Object object) {
		boolean equal = false;

		if (object != null && object instanceof Request) {
			Request request = (Request) object;
			// Handler and method are compared by identity, params by value with null matching
			// null, and url with equals.
			if (request.getHandler() == handler
					&& request.getMethod() == method
					&& (params == null ? request.getParams() == null : params.equals(request.getParams()))
					&& request.getUrl().equals(url)) {
				equal = true;
			}
		}

		return equal;
	}

	@Override
	public int hashCode() {
		// Each field's hash is multiplied by 17 and added to a base of 37. A null handler or null
		// params adds 0.
		int result = 37;
		result += (handler == null ? 0 : handler.hashCode()) * 17;
		result += method.hashCode() * 17;
		result += (params == null ? 0 : params.hashCode()) * 17;
		result += url.hashCode() * 17;

		return result;
	}

	private RequestMethod method;
	private String params;
	private String url;
	private Handler handler;

	public abstract void onRequestStarted(SclConnection.RequestTask tasker);

	public abstract void onRequestSccessful(SclConnection.RequestTask tasker,
			String result);

	public abstract void onRequestError(SclConnection.RequestTask tasker,
			String errorMessage);

	public Request(RequestMethod method, String params, String URL,
			Handler handler) {
		set(method, params, URL, handler);
	}

	public void set(RequestMethod method, String params, String URL,
			Handler handler) {
		this.method = method;
		this.params = params;
		this.url = URL;
		this.handler = handler;
	}

	public RequestMethod getMethod() {
		return method;
	}

	public String getParams() {
		return params;
	}

	public String getUrl() {
		return url;
	}

	public Handler getHandler() {
		return handler;
	}

	public HttpUriRequest getHttpUriRequest() {
		HttpUriRequest request = null;
		switch (method) {
		case POST: {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if (this.params != null) {
				// The string is split on '&', and each piece on '='. A piece is kept only if it
				// gives exactly two parts with a non-blank name, so "a=1&b=&=2&c=x=y" keeps only
				// a=1.
				String[] ps = this.params.split("&");
				if (ps != null && ps.length > 0) {
					for (String p : ps) {
						String[] pp = p.split("=");
						if (pp != null && pp.length == 2
								&& pp[0].trim().length() > 0) {
							params.add(new BasicNameValuePair(pp[0], pp[1]));
						}
					}
				}
			}
			HttpPost p = new HttpPost(url);
			try {
				// The kept pairs are form-encoded as UTF-8. If that charset is rejected, the POST
				// goes out with no entity.
				p.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			request = p;
		}
			break;
		case GET:
		default: {
			String u = url;
			// For GET, and any method other than POST, the string is appended after '?' unless it
			// is null, empty, or the word null in any case; "NULL" leaves the URL unchanged.
			if (this.params != null && !"null".equals(this.params.toLowerCase())
					&& !"".equals(this.params)) {
				u = url + "?" + this.params;
			}
			request = new HttpGet(u);
		}
			break;
		}
		return request;
	}
}
