/*
 * Ad list request whose own appname field, with its getter and setter, is separate from the base
 * class getAppName value.
 */
package com.quavitia.dalritec.huoche.huoche.query;

import android.content.Context;

public class QueryADListInfoParam extends BaseQueryParam {
  public String appname;

  public String getAppname() {
    return appname;
  }

  public void setAppname(String appname) {
    this.appname = appname;
  }

  public QueryADListInfoParam(Context context) {
    super(context);
  }
}
