/*
 * Holds one push message and its image. The image is cached as a file named by the MD5 of imageUrl
 * under the icons path and is kept in memory only through a soft reference. loadImage decodes the
 * cached file when present and otherwise queues a download on downloadImageModel; onLoading lets
 * the image loader poll until a bitmap exists.
 */
package com.quavitia.dalritec.plane.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quavitia.dalritec.plane.model.SclDownloadImageHelper;
import com.quavitia.dalritec.plane.model.SclLoadImageHelper;
import com.quavitia.dalritec.plane.util.Tools;

import java.io.File;
import java.lang.ref.SoftReference;

public class PushMessage implements SclLoadImageHelper.Load {
	public SclDownloadImageHelper downloadImageModel;
	
	public String id = "0";
	public String title = "飞途机票";
	public String content = "飞途机票";
	public String date = "2013-3-6";
	public String time = "14:03";
	public boolean unread = true;

	public String imageUrl = "http://img.mobile.flights.example/rads/tsz_300X200.jpg";
	public int imageWidth = 800;
	public int imageHeight = 400;
	
	public String detailUrl = "http://m.flights.example/";
	
	private SoftReference<Bitmap> image;

	public Bitmap getImage() {
		return image == null ? null : image.get();
	}

	public String getImageSDPath() {
		return Tools.getIconsPath() + "/" + Tools.MD5(imageUrl);
	}

	public void loadImage() {
		// Runs only when no bitmap is held or the soft reference was cleared, so an image
		// reclaimed under memory pressure is decoded again from the file.
		if (image == null || image.get() == null) {
			String path = getImageSDPath();
			File file = new File(path);
			if (file != null) {
				if (file.exists()) {
					Bitmap bitmap = BitmapFactory.decodeFile(path);
					if (bitmap != null) {
						// The decoded bitmap's real size replaces the default width and height.
						imageWidth = bitmap.getWidth();
						imageHeight = bitmap.getHeight();
						image = new SoftReference<Bitmap>(bitmap);
					}
				}
				else if (downloadImageModel != null) {
					SclDownloadImageHelper.Image downloadImage = new SclDownloadImageHelper.Image();
					downloadImage.mFlag = this.getClass().getName();
					downloadImage.mPath = Tools.getIconsPath();
					downloadImage.mName = Tools.MD5(imageUrl);
					downloadImage.mUrl = imageUrl;
					downloadImageModel.appendImage(downloadImage);
				}
			}
		}
	}
	
	@Override
	public boolean onLoading() {
		// Returns false on the first call when only a download was queued; once the file exists, a
		// later call decodes it and returns true.
		loadImage();
		return getImage() != null;
	}

}
