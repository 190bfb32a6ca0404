// Stand-in for the Umeng social SDK: an image (an app resource) attached to shared content.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	final int resId;

	public UMImage(Context context, int resId) {
		this.resId = resId;
	}
}
