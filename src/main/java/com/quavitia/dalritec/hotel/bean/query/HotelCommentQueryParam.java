/*
 * Parameter holder that adds only a hotel number string to the inherited query fields.
 */
package com.quavitia.dalritec.hotel.bean.query;

import android.content.Context;

public class HotelCommentQueryParam extends BaseQueryParam {
	public String mHotelid;// 酒店编号

	public HotelCommentQueryParam(Context context) {
		super(context);
	}

}
