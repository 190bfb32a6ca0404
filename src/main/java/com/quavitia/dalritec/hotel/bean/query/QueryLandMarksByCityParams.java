/*
 * Parameter holder whose only addition is a private city string, reached through its getter and
 * setter.
 */
package com.quavitia.dalritec.hotel.bean.query;

import android.content.Context;

public class QueryLandMarksByCityParams extends BaseQueryParam {

	private String mCity;

	public QueryLandMarksByCityParams(Context context) {
		super(context);
	}

	public String getmCity() {
		return mCity;
	}

	public void setmCity(String mCity) {
		this.mCity = mCity;
	}

}
