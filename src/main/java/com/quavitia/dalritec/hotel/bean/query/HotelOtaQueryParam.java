package com.quavitia.dalritec.hotel.bean.query;

import android.content.Context;

/**
 * 
 * 
 * @{# 参数 * 二、OTA接口<br>
 *     ###Uri：query-ota <br>
 *     {method} 无 HTTP Method Get，Post </br>
 *     {range} 用于输出结果的范围 可选response,dayprice,full 默认为full </br>
 */
public class HotelOtaQueryParam extends BaseQueryParam {
	/**
	 * The hotel id is the only field this query adds to the base.
	 */
	public String mHotelid;

	public HotelOtaQueryParam(Context context) {
		super(context);
	}
}
