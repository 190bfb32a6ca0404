/*
 * Inputs for a flight route query: departure and arrival places, start and end dates as strings,
 * and a sort order string.
 */
package com.quavitia.dalritec.huoche.huoche.query;

import android.content.Context;

// 航班线路信息查询参数
public class HangbanInqushiQueryParam extends BaseQueryParam {
  public String mDepart;
  public String mArrive;
  public String mStartdate;
  public String mEnddate;
  public String mOrder;

  public HangbanInqushiQueryParam(Context context) {
    super(context);
  }
}
