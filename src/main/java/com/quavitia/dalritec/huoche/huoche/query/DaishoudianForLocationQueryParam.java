/*
 * Asks for ticket sale outlets near a geographic position given by the two doubles mLa and mLo,
 * along with city and send strings.
 */
package com.quavitia.dalritec.huoche.huoche.query;

import android.content.Context;

// 根据地理位置获取代售点
public class DaishoudianForLocationQueryParam extends BaseQueryParam {
  public double mLa;
  public double mLo;
  public String mCity;
  public String mSend;

  public DaishoudianForLocationQueryParam(Context context) {
    super(context);
  }

}
