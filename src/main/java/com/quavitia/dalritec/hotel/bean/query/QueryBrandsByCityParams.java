/*
 * Parameter holder whose only addition is a private city string, reached through its getter and
 * setter.
 */
package com.quavitia.dalritec.hotel.bean.query;

import android.content.Context;

public class QueryBrandsByCityParams extends BaseQueryParam {

	private String mCity;

	public QueryBrandsByCityParams(Context context) {
		super(context);
	}

	public String getmCity() {
		return mCity;
	}

	public void setmCity(String mCity) {
		this.mCity = mCity;
	}

}
