/*
 * Parameter holder that adds just a public integer version field.
 */
package com.quavitia.dalritec.hotel.bean.query;

import android.content.Context;

public class QueryHotelCityParam extends BaseQueryParam {
	public int version;

	public QueryHotelCityParam(Context context) {
		super(context);
	}
}
