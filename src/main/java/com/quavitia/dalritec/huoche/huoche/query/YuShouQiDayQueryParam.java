/*
 * Presale period query with no fields of its own, relying only on the shared base.
 */
package com.quavitia.dalritec.huoche.huoche.query;

import android.content.Context;

// 预售期查询参数
public class YuShouQiDayQueryParam extends BaseQueryParam {
  
  public YuShouQiDayQueryParam(Context context) {
    super(context);
  }
}
