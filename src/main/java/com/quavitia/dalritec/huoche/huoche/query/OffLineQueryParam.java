/*
 * Requests the city list for offline packages, sending an integer version on top of the shared
 * fields.
 */
package com.quavitia.dalritec.huoche.huoche.query;

import android.content.Context;

/**
 * 离线包城市请求参数
 */
public class OffLineQueryParam extends BaseQueryParam{

  public int version;
  
  public OffLineQueryParam(Context context) {
    super(context);
  }
}
