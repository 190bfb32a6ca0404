/*
 * Parameter holder for a hotel number, check-in and check-out strings and a channel, on top of the
 * inherited fields.
 */
package com.quavitia.dalritec.hotel.bean.query;

import android.content.Context;

public class HotelDetailQueryParam extends BaseQueryParam {
	public String mHotelid;// 酒店编号
	public String checkin;// 入住时间
	public String checkout;// 离店时间
	public String mChannel;

	public HotelDetailQueryParam(Context context) {
		super(context);
	}

}
