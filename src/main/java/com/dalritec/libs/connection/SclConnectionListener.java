/*
 * Callbacks that SclBaseConnection posts to the request's Handler: start, parsed result, error
 * code and cancel.
 */
package com.dalritec.libs.connection;

public interface SclConnectionListener {
	void onQueryStart();

	void onQueryEnd(SclBaseConnectionResult result);

	void onQueryError(String errorCode);

	void onQueryCanceled();
}
