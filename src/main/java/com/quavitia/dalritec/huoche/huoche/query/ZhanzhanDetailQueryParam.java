/*
 * Detail lookup for one train between two stations: the train number plus departure and arrival
 * strings, named without the m prefix.
 */
package com.quavitia.dalritec.huoche.huoche.query;

import android.content.Context;

// 站站详情参数
public class ZhanzhanDetailQueryParam extends BaseQueryParam {
  
  public String mNumber;
  
  public String depart;
  
  public String arrive;
  
  public ZhanzhanDetailQueryParam(Context context) {
    super(context);
  }
}
