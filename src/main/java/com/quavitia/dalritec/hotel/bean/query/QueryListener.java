/*
 * Callback contract for a query: start, cancel, error text, and end with a BaseQueryResult.
 */
package com.quavitia.dalritec.hotel.bean.query;

import com.quavitia.dalritec.hotel.bean.client.BaseQueryResult;

public interface QueryListener {
	public void onQueryStart();

	public void onQueryCanceled();

	public void onQueryError(String error);

	public void onQueryEnd(BaseQueryResult result);
}
