/*
 * Inputs for a remaining-ticket query: departure station, arrival station and train number, all as
 * strings.
 */
package com.quavitia.dalritec.huoche.huoche.query;

import android.content.Context;

// 余票查询参数
public class YupiaoQueryParam extends BaseQueryParam {
  public String mDepart;
  public String mArrive;
  public String mNumber;

  public YupiaoQueryParam(Context context) {
    super(context);
  }
}
