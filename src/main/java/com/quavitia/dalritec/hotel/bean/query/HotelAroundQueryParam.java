/*
 * Parameter holder that adds one public hotel identifier string to the inherited query fields.
 */
package com.quavitia.dalritec.hotel.bean.query;

import android.content.Context;

/**
 * 
 * 
 * 根据ID特征码查询 失败返回错误代码、错误信息
 * 
 */
public class HotelAroundQueryParam extends BaseQueryParam {
	public String mHotelid;// ID特征码

	public HotelAroundQueryParam(Context context) {
		super(context);
	}
}
