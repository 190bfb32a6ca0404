/*
 * Weather forecast request parameters carrying only the city name as a string.
 */
package com.quavitia.dalritec.huoche.huoche.query;

import android.content.Context;

// 天气预报查询参数
public class WeatherQueryParam extends BaseQueryParam {
  public String mCity;
  public WeatherQueryParam(Context context) {
    super(context);
  }
}
