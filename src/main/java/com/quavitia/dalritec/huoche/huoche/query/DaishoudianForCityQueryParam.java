/*
 * Asks for ticket sale outlets in a city; mCity and mSend are passed as strings.
 */
package com.quavitia.dalritec.huoche.huoche.query;

import android.content.Context;

// 根据城市获取代售点
public class DaishoudianForCityQueryParam extends BaseQueryParam {
  public String mCity;
  public String mSend;

  public DaishoudianForCityQueryParam(Context context) {
    super(context);
  }

}
