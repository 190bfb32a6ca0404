/*
 * Holds an image's width, height and URL, plus a name taken from the URL's last path segment
 * without its last four characters.
 */
package com.quavitia.dalritec.hotel.bean;

import com.quavitia.dalritec.hotel.util.Tools;

public class CoverImageUrl {
	private int mWidth;
	private int mHeight;
	private String mImageUrl;
	private String mImageName;
	public int getmWidth() {
		return mWidth;
	}
	public void setmWidth(int mWidth) {
		this.mWidth = mWidth;
	}
	public int getmHeight() {
		return mHeight;
	}
	public void setmHeight(int mHeight) {
		this.mHeight = mHeight;
	}
	public String getmImageUrl() {
		return mImageUrl;
	}
	public void setmImageUrl(String mImageUrl) {
		// An empty value or one without "/" is ignored and leaves both fields unchanged. For
		// "a/b/pic.jpg" the last segment "pic.jpg" loses four characters to give "pic". A segment
		// shorter than four characters gives "".
		if (!Tools.isEmpty(mImageUrl)) {
			String[] is = mImageUrl.split("/");
			if (is != null && is.length > 1) {
				String n = is[is.length - 1];
				mImageName = n.substring(0, Math.max(0, n.length() - 4));
				this.mImageUrl = mImageUrl;
			}
		}
	}
	public String getImageName() {
		return mImageName;
	}
	public void setImageName(String name) {
		mImageName = name;
	}
}
