/*
 * Holds the settings for one request: a base URI, the Handler that callbacks are posted to, and
 * the listener. Subclasses define how the full URI is built. SclBaseConnection checks that the
 * handler and listener are non-null before notifying.
 */
package com.dalritec.libs.connection;

import android.os.Handler;

public abstract class SclBaseConnectionParams {
	protected String baseUri;
	protected Handler handler;
	protected SclConnectionListener connectionListener;
	
	public String getBaseUri() {
		return baseUri;
	}

	public void setBaseUri(String uri) {
		this.baseUri = uri;
	}

	public abstract String getFullUri();
	
	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public SclConnectionListener getConnectionListener() {
		return connectionListener;
	}

	public void setConnectionListener(SclConnectionListener queryListener) {
		this.connectionListener = queryListener;
	}
}
