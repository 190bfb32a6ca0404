/*
 * Holds a Context and a KxConfig in static fields, and hands out one lazily created instance. init
 * must run before start, because start reads the static context.
 */
package com.quavitia.analyst.net;

import android.content.Context;

import com.quavitia.analyst.bean.KxConfig;
import com.quavitia.analyst.utils.NetworkUtils;

/**
 * 
 * 
 * 类名:   KxConfigloader
 * 包名:   com.quavitia.analyst.net
 * 描述:   获取配置文件
 */
public class KxConfigloader implements KxLoader {
	private static KxConfig mKxConfig;
	private static Context mContext;
	private static KxConfigloader mKxConfigloader;

	public static void init(Context mContext, KxConfig kxConfig) {
		KxConfigloader.mKxConfig = kxConfig;
		KxConfigloader.mContext = mContext;
	}
	
	/**
	 * Not synchronized, so the single-instance guarantee holds only when calls come from one
	 * thread.
	 */
	public static KxConfigloader getInstance() {
		if(mKxConfigloader == null) {
			mKxConfigloader = new KxConfigloader();
		}
		return mKxConfigloader;
	}

	
	@Override
	public void start() {
		if(NetworkUtils.isNetworkAvailable(mContext)) {
			
		}
	}

}
