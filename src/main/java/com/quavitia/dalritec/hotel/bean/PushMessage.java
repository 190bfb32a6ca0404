/*
 * Holds one push message with preset default fields. It derives a local image name from an image
 * URL and loads the icon bitmap once from the application's icon directory.
 */
package com.quavitia.dalritec.hotel.bean;

import android.graphics.Bitmap;

import com.quavitia.dalritec.hotel.TheApplication;
import com.quavitia.dalritec.hotel.util.Tools;

public class PushMessage {
	public String id = "0";
	public String title = "示例酒店";
	public String content = "示例酒店";
	public String date = "2013-3-6";
	public String time = "14:03";

	private String mImageName;
	private String imageUrl = "http://img.mobile.hotel.example/rads/tsz_300X200.jpg";
	public String detailUrl = "http://m.hotel.example/";

	public Bitmap mIcon;

	public boolean unread = true;

	public int imageWidth = 800;
	public int imageHeight = 400;

	/**
	 * Keeps the last path segment minus its last four characters, so .../rads/tsz_300X200.jpg
	 * gives tsz_300X200. Input with no slash is ignored and leaves the default URL and a null
	 * name; Math.max turns a segment shorter than four characters into an empty name.
	 */
	public void setImage(String image) {
		if (!Tools.isEmpty(image)) {
			String[] is = image.split("/");
			if (is != null && is.length > 1) {
				String n = is[is.length - 1];
				mImageName = n.substring(0, Math.max(0, n.length() - 4));
				imageUrl = image;
			}
		}
	}

	public String getImageName() {
		return mImageName;
	}

	public String getImage() {
		return imageUrl;
	}

	/**
	 * Loads only when no icon is held and a name was set. An OutOfMemoryError leaves mIcon null,
	 * so a later call tries again.
	 */
	public void loadIcon(TheApplication application) {
		if (mIcon == null && !Tools.isEmpty(mImageName)) {
			try {
				mIcon = Tools.loadImage(application.getIconsPath() + "/" + mImageName);
			} catch (OutOfMemoryError e) {
			}
		}
	}
}
