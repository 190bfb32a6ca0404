/*
 * Carries two string fields, type and v, as the inputs of an update request.
 */
package com.quavitia.dalritec.huoche.huoche.query;

import android.content.Context;

public class CityLitUpdateQueryParam extends BaseQueryParam {
  public String type;
  public String v;
  public CityLitUpdateQueryParam(Context context) {
    super(context);
  }
}
