/*
 * Parameters for a train-number lookup, holding only the number as a string.
 */
package com.quavitia.dalritec.huoche.huoche.query;

import android.content.Context;

// 车次查询参数
public class CheciQueryParam extends BaseQueryParam {
  public String mNumber;
  public CheciQueryParam(Context context) {
    super(context);
  }
}
