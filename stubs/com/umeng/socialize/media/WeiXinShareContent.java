// Stand-in for the Umeng social SDK: the content shared to WeChat: text, title and image.
package com.umeng.socialize.media;

public class WeiXinShareContent {
	private final UMImage image;
	private String shareContent;
	private String title;

	public WeiXinShareContent(UMImage image) {
		this.image = image;
	}

	public void setShareContent(String text) {
		shareContent = text;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getShareContent() {
		return shareContent;
	}

	public String getTitle() {
		return title;
	}
}
