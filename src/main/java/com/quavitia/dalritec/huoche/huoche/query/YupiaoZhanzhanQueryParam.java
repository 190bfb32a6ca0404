/*
 * Remaining tickets between two stations; unlike the station queries that hold a long, the date
 * here is a string, and a security code string goes with it.
 */
package com.quavitia.dalritec.huoche.huoche.query;

import android.content.Context;

// 余票站站查询参数
public class YupiaoZhanzhanQueryParam extends BaseQueryParam {
  public String mDepart;
  public String mArrive;
  public String mDate;
  public String mSecurityCode;

  public YupiaoZhanzhanQueryParam(Context context) {
    super(context);
  }
}
