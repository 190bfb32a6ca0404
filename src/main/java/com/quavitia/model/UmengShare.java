/*
 * Builds and opens a Umeng social share panel from an Activity context. setContentAndOpenShare
 * stores the title and url, then addShareChannel fetches the share service, picks the share text,
 * and registers WeChat friends, WeChat moments, SMS, Sina Weibo and email, after which openShare
 * shows the panel. The stored context is cast to Activity in several places, so it must be one.
 * openShare uses the controller that addShareChannel assigns, so calling it first would
 * dereference null.
 */
package com.quavitia.model;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.quavitia.dalritec.huoche.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.WeiXinShareContent;
import com.umeng.socialize.sso.SinaSsoHandler;

public class UmengShare {
	
	public static final String WEI_XIN_APP_KEY = "YOUR_WEIXIN_APP_ID";
	
	private static UmengShare ME = null;
	
	private Context mContext;
	private UMSocialService mController;
	private String url = "";
	private String title = "";

	public UmengShare(Context context) {
		super();
		this.mContext = context;
	}
	
	/**
	 * Each call makes a new instance and overwrites ME, so callers never share one object or its
	 * title and url.
	 */
	public static UmengShare getInstance(Context context) {
		ME = new UmengShare(context);
		return ME;
	}
	
	public void setContentAndOpenShare(String title ,String url) {
		this.title = title;
		this.url = url;
		addShareChannel();
		openShare();
	}
	
	private void addShareChannel() {
		mController = UMServiceFactory.getUMSocialService("com.umeng.share",
				RequestType.SOCIAL);
		// 设置分享内容

		if (TextUtils.isEmpty(title) && TextUtils.isEmpty(url)) {
			// Chosen only when both title and url are empty: generic promotional text plus a
			// WeChat card with the app icon and its own title.
			mController.setShareContent("Hi，我正在用超级火车票APP在手机上买火车票，下单只需1分钟，你也试试吧！");
			WeiXinShareContent weixinContent = new WeiXinShareContent(
					new UMImage((Activity) mContext, R.drawable.ic_launcher));
			weixinContent.setShareContent("在手机上买火车票，下单只需1分钟，你也试试吧！");
			weixinContent.setTitle("Hi，我正在用超级火车票APP");
			mController.setShareMedia(weixinContent);
		}else {
			mController.setShareContent(title+url);
		}

		// Limits the panel to these five platforms; the WeChat entries also need the support calls
		// below.
		mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.WEIXIN, SHARE_MEDIA.SMS, SHARE_MEDIA.SINA,
				SHARE_MEDIA.EMAIL);
		// 微信好友
		mController.getConfig().supportWXPlatform((Activity) mContext,
				WEI_XIN_APP_KEY, "http://mobile.example/download-app.apk");
		// 微信朋友圈
		mController.getConfig().supportWXCirclePlatform((Activity) mContext,
				WEI_XIN_APP_KEY, "http://mobile.example/download-app.apk");
		// Registers a single sign-on handler for the Sina platform.
		mController.getConfig().setSinaSsoHandler(new SinaSsoHandler());

	}
	
	public void openShare(){
		// 是否只有已登录用户才能打开分享选择页
		mController.openShare((Activity) mContext, false);
	}

}
