/*
 * Registers the app with the WeChat SDK each time this receiver gets a broadcast, creating a new
 * API object for each call.
 */
package com.quavitia.dalritec.plane;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, null);

		// 将该app注册到微信
		api.registerApp("WECHAT_APP_ID_PLACEHOLDER");
	}

}
