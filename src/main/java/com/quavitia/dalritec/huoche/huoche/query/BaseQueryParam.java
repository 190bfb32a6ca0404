/*
 * Shared base of every request parameter object here: a callback listener and handler, page offset
 * and length, an append flag, and an app name.
 */
package com.quavitia.dalritec.huoche.huoche.query;

import android.content.Context;
import android.os.Handler;

import com.quavitia.dalritec.huoche.R;

// 异步请求参数和回调接口基类
public abstract class BaseQueryParam {
  private String mAppName;
  public QueryListener mQueryListener;
  public Handler mHandler;

  // Page Query
  public int mOffset; // 当前页面的起始项目序号
  public int mLength; // 页面内的项目数量
  public boolean mAppend;

  public BaseQueryParam(Context context) {
    // The app name is read from a string resource once, so every subclass constructor needs a
    // non-null Context.
    mAppName = context.getString(R.string.app_name_auth);
  }

  public String getAppName() {
    return mAppName;
  }
}
