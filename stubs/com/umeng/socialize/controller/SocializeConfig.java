// Stand-in for the Umeng social SDK: the share panel's settings. The stand-in panel is Android's
// share chooser, which lists the apps that can take the text, so these are only kept.
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.SinaSsoHandler;

public class SocializeConfig {
	private SHARE_MEDIA[] platforms = new SHARE_MEDIA[0];

	public void setPlatforms(SHARE_MEDIA... platforms) {
		this.platforms = platforms != null ? platforms : new SHARE_MEDIA[0];
	}

	/**
	 * Ignored here; in Umeng's SDK this adds WeChat to the share panel.
	 */
	public void supportWXPlatform(Activity activity, String appId, String contentUrl) {
	}

	public void supportWXCirclePlatform(Activity activity, String appId, String contentUrl) {
	}

	public void setSinaSsoHandler(SinaSsoHandler handler) {
	}
}
