// Stand-in for the WeChat SDK (old com.tencent.mm.sdk.openapi): makes IWXAPI handles. WeChat counts
// as installed when the package com.tencent.mm is on the device; then open starts its launcher
// screen and send hands the shared page to it as a plain ACTION_SEND intent. Without it (the usual
// case here) it answers as when WeChat is not installed: API level 0, open and send refused.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class WXAPIFactory {
	private static final String WECHAT_PACKAGE = "com.tencent.mm";

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			@Override
			public int getWXAppSupportAPI() {
				// Always 0, even when WeChat is installed. The real SDK reports the API level that
				// the installed WeChat supports.
				return 0;
			}

			@Override
			public boolean openWXApp() {
				Intent launch = isWXAppInstalled()
						? context.getPackageManager().getLaunchIntentForPackage(WECHAT_PACKAGE) : null;
				if (launch == null) {
					return false;
				}
				launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(launch);
				return true;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				if (!isWXAppInstalled() || req == null || req.message == null) {
					return false;
				}
				// The scene and thumbData are ignored and checkSignature is never checked. The
				// real SDK hands the message to WeChat through its own protocol, not as a plain
				// share intent.
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setPackage(WECHAT_PACKAGE);
				send.setType("text/plain");
				send.putExtra(Intent.EXTRA_SUBJECT, req.message.title);
				String url = req.message.mediaObject != null ? req.message.mediaObject.webpageUrl : null;
				send.putExtra(Intent.EXTRA_TEXT, req.message.description + (url != null ? "\n" + url : ""));
				send.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(send);
				return true;
			}
		};
	}
}
