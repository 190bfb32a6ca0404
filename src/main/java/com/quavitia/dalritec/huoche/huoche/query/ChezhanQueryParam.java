/*
 * Parameters for a station query: a date held as a long, the station name, and optional filters
 * for type, order, stop, departure and arrival time, and seat class.
 */
package com.quavitia.dalritec.huoche.huoche.query;

import android.content.Context;

// 车站查询参数
public class ChezhanQueryParam extends BaseQueryParam {
  // 日期
  public long mDate;

  // 车站
  public String mStation;

  public String mType;

  public String mOrder;

  // 经过站
  public String mStop;

  // 出发时间
  public String mDeparttime;
  
  // 到达时间
  public String mArrivetime;
  
  // 席别
  public String mSeat;

  public ChezhanQueryParam(Context context) {
    super(context);
  }
}
