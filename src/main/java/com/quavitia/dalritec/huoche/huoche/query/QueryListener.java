/*
 * Callbacks a request reports through: its start, its end with a result, an error message, or
 * cancellation.
 */
package com.quavitia.dalritec.huoche.huoche.query;

import com.quavitia.dalritec.huoche.bean.client.BaseQueryResult;

public interface QueryListener {
  void onQueryStart();
  void onQueryEnd(BaseQueryResult baseQueryResult);
  void onQueryError(String error);
  void onQueryCanceled();
}
