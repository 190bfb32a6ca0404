/*
 * Ad request that adds no fields and uses only the shared base parameters.
 */
package com.quavitia.dalritec.huoche.huoche.query;

import android.content.Context;

public class YiQiWanAdQueryParam extends BaseQueryParam {

  public YiQiWanAdQueryParam(Context context) {
    super(context);
  }
}
