package com.quavitia.dalritec.hotel.bean.query;

import android.content.Context;

/**
 * 
 * 
 * key 中文字符需要 编码 按照 URL 规则编码
 */
public class QuerySuggestParam extends BaseQueryParam {

	/**
	 * Key and city are stored as given; no encoding is done in this class.
	 */
	public String mKey;
	public String mCity;

	public QuerySuggestParam(Context context) {
		super(context);
	}

}
