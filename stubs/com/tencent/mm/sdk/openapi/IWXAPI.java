// Stand-in for the WeChat SDK (old com.tencent.mm.sdk.openapi): the app's handle on WeChat. The
// stand-in WeChat is never installed, so nothing can be opened or sent.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	int getWXAppSupportAPI();

	boolean openWXApp();

	boolean sendReq(SendMessageToWX.Req req);
}
