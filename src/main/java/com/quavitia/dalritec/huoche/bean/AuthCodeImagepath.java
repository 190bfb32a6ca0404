/*
 * Keeps an image URL and loads a bitmap from the fixed file name AuthorImage.jpg in the
 * application's icons directory, using Tools.getScaledBitmapByFileSize.
 */
package com.quavitia.dalritec.huoche.bean;

import android.graphics.Bitmap;
import android.util.Log;

import com.quavitia.dalritec.huoche.HuocheTheApplication;
import com.quavitia.dalritec.huoche.util.Tools;

public class AuthCodeImagepath {

	private String mImage;
	public Bitmap mIcon;
	private String mImageName = "AuthorImage.jpg";
	private static final String DEBUG_TAG = "AuthCodeImagepath";

	/**
	 * The URL is stored only when it contains a slash. Unlike the ad classes, the file name stays
	 * fixed and is never derived from the URL.
	 */
	public void setImage(String image) {
		if (!Tools.isEmpty(image)) {
			String[] is = image.split("/");
			if (is != null && is.length > 1) {
				this.mImage = image;
			}
		}
	}

	public String getImageName(){
		return mImageName;
	}
	
	public String getImage() {
		return mImage;
	}

	public void loadIcon(HuocheTheApplication application) {
		if (Tools.DEBUG) {
			Log.i(DEBUG_TAG, "LoadIcon ImageName = " + mImageName);
		}
		if (Tools.DEBUG) {
			Log.i(DEBUG_TAG, "LoadIcon Icon = " + mIcon);
		}
		// Loads at most once. After a bitmap is obtained, later calls only write debug logs.
		if (null == mIcon && !Tools.isEmpty(mImageName)) {
			mIcon = Tools.getScaledBitmapByFileSize(application.getIconsPath()
					+ "/" + mImageName);
		}
	}
}
