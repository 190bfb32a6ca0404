/*
 * Describes a request that can cross into the query service as a Parcelable and be run there;
 * GetMethod and PostMethod implement it.
 */
package com.quavitia.core.query;

import android.os.Parcelable;

import java.io.IOException;

/**
 * One request that the query service runs: an action (the name that the models and activities
 * match results on), a url and its parameters. The service calls {@link #execute()} on its own
 * thread.
 */
public interface IMethod extends Parcelable {
	/**
	 * Also the key that cancelQuery and isQuerying match on.
	 */
	String getAction();

	void setAction(String action);

	String getUrl();

	void setUrl(String url);

	/** The name handed to queryStarted: a JSON object {"action": ..., "url": ...}. */
	String getName();

	/** Sends the request and returns the body of the answer. */
	String execute() throws IOException;
}
