/*
 * Holds one flight advert with its route and date text, and manages its icon image the same way as
 * HotelAdInfo. setImage derives a file name from the image URL, and loadIcon decodes it from the
 * application's icons directory. loadIconFromStorage does the same under a lock while also queuing
 * an entry on the application's download model.
 */
package com.quavitia.dalritec.huoche.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quavitia.dalritec.huoche.HuocheTheApplication;
import com.dalritec.libs.image.SclDownloadImageModel;
import com.dalritec.libs.util.SclTools;

import java.io.File;

public class PlaneADInfo {
	/**
	 * Static lock shared by every PlaneADInfo instance, separate from the lock in HotelAdInfo.
	 */
	private static byte[] sync = {0};
	public String aIDPlane;
	public String adTextPlane;
	public String departPlane;
	public String opentypePlane;
	public String arrivePlane;
	public String datePlane;
	
	public String adImagePlane;
	public String mImageName;
	public String androidURLPlane;
	public boolean installPlane;
	public Bitmap mIcon;
	
	/**
	 * Example: "img/p7.png" sets mImageName to "p7". An empty string or input with no "/" leaves
	 * both fields unchanged.
	 */
	public void setImage(String image) {
		if (!SclTools.isEmpty(image)) {
			String[] is = image.split("/");
			if (is != null && is.length > 1) {
				String n = is[is.length - 1];
				mImageName = n.substring(0, n.length() - 4);
				adImagePlane = image;
			}
		}
	}
	
	public void loadIcon(HuocheTheApplication ht) {
		if (mIcon == null && !SclTools.isEmpty(mImageName)) {
			String path = ht.getIconsPath() + "/" + mImageName;
			mIcon = BitmapFactory.decodeFile(path);
		}
	}
	
	public String getImageName() {
		return mImageName;
	}
	public String getImage() {
		return adImagePlane;
	}
	
	/**
	 * Appends one download entry with the advert URL, the derived name, the target directory and
	 * the caller flag, and no attached object.
	 */
	private void makeDownloadImageModel(HuocheTheApplication ht, String flag, String icons) {
		SclDownloadImageModel dim = ht.getDownloadImageModel();
		SclDownloadImageModel.Image image = new SclDownloadImageModel.Image();
		image.mFlag = flag;
		image.mName = mImageName;
		image.mPath = icons;
		image.mUrl = adImagePlane;
		image.mObj = null;
		dim.appendImage(image);
	}
	
	/**
	 * A result of true means the icon was already loaded or was decoded now. A missing or
	 * undecodable file returns false after queuing a download.
	 */
	public boolean loadIconFromStorage(HuocheTheApplication ht, String flag) {
		synchronized (sync) {
			boolean success = true;
			if (mIcon == null) {
				if (ht != null && !SclTools.isEmpty(mImageName)) {
					String iconsPath = ht.getIconsPath();
					if (!SclTools.isEmpty(iconsPath)) {
						File file = new File(iconsPath + "/" + mImageName);
						if (file != null && file.exists()) {
							mIcon = BitmapFactory.decodeFile(file.getAbsolutePath());
							if (mIcon != null) {
								makeDownloadImageModel(ht, flag, iconsPath);
							} else { // decoding failed
								makeDownloadImageModel(ht, flag, iconsPath);
								mIcon = null;
								success = false;
							}
						} else {
							makeDownloadImageModel(ht, flag, iconsPath);
							mIcon = null;
							success = false;
						}
					} else {
						mIcon = null;
						success = false;
					}
				} else {
					mIcon = null;
					success = false;
				}
			}
			return success;
		}
	}
}
