// Stand-in for the Umeng social SDK: a share service. openShare opens Android's share chooser
// (ACTION_SEND, text/plain) with the content set, in place of Umeng's share panel.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.socialize.media.WeiXinShareContent;

public class UMSocialService {
	private final SocializeConfig config = new SocializeConfig();
	private String shareContent;
	private WeiXinShareContent media;

	UMSocialService() {
	}

	public void setShareContent(String text) {
		shareContent = text;
	}

	public void setShareMedia(WeiXinShareContent content) {
		media = content;
	}

	public SocializeConfig getConfig() {
		return config;
	}

	/**
	 * Ignores forceLogin and sends only the media's title; Umeng's panel also shares its image.
	 */
	public void openShare(Activity activity, boolean forceLogin) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, shareContent != null ? shareContent : "");
		if (media != null && !TextUtils.isEmpty(media.getTitle())) {
			send.putExtra(Intent.EXTRA_SUBJECT, media.getTitle());
		}
		activity.startActivity(Intent.createChooser(send, null));
	}
}
