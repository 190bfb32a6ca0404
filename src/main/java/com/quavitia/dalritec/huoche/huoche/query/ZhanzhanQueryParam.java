/*
 * Inputs for a station-to-station search: departure and arrival stations, a date held as a long,
 * and optional departure and arrival times, train type, seat class and sort order strings.
 */
package com.quavitia.dalritec.huoche.huoche.query;

import android.content.Context;

// 站站查询参数
public class ZhanzhanQueryParam extends BaseQueryParam {
  // 起始车站
  public String mDepart;

  // 到达车站
  public String mArrive;

  // 出发日期
  public long mDate;

  // 出发时间
  public String mDeparttime;

  // 到达时间
  public String mArrivetime;

  // 类型
  public String mType;

  // 席别
  public String mSeat;

  // 排序
  public String mOrder;

  public ZhanzhanQueryParam(Context context) {
    super(context);
  }
}
