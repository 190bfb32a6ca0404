/*
 * Abstract base for the query parameter holders. It carries paging fields, a listener and Handler
 * slot, and an app name read from resources when the object is built.
 */
package com.quavitia.dalritec.hotel.bean.query;

import android.content.Context;
import android.os.Handler;

import com.quavitia.dalritec.huoche.R;

public abstract class BaseQueryParam {

	// 页偏移量P=p*n ， n＝每页显示信息条数 取值范围int 默认值：0
	public int mOffset;
	// 查询结果 偏移量L,查询多少条，取值范围int
	public int mLength;
	// 是否需要翻页，追加显示,默认 false
	public boolean mAppend;

	public QueryListener mQueryListener;
	public Handler mHandler;

	private String mAppName;

	public BaseQueryParam(Context context) {
		// This needs a Context whose resources hold this string. The name cannot change afterwards
		// because there is no setter.
		mAppName = context.getString(R.string.app_name_auth);
	}

	public String getAppName() {
		return mAppName;
	}

}
