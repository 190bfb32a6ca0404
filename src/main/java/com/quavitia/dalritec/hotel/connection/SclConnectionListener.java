/*
 * Callbacks SclBaseConnection posts for start, cancel, error code text and a finished result.
 */
package com.quavitia.dalritec.hotel.connection;

public interface SclConnectionListener {
	public void onQueryStart();

	public void onQueryCanceled();

	public void onQueryError(String error);

	public void onQueryEnd(SclBaseConnectionResult result);
}
