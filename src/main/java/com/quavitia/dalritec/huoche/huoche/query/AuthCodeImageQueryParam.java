/*
 * Carries a device ID string as the only extra input of a verification-code image request.
 */
package com.quavitia.dalritec.huoche.huoche.query;

import android.content.Context;

// 验证码参数
public class AuthCodeImageQueryParam extends BaseQueryParam {
  public String mDeviceId;
  public AuthCodeImageQueryParam(Context context) {
    super(context);
  }
}
