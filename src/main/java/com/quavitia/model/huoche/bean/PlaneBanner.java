/*
 * Serves as both the download task and the image-load task for one banner image, so both name the
 * same file: imagePath plus the MD5 of imageUrl. setImageUrl and onLoading decode that file into a
 * soft reference, which is read through getImage.
 */
package com.quavitia.model.huoche.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quavitia.core.download.KxDownloadBean;
import com.quavitia.core.download.KxLoadImageHelper;
import com.quavitia.util.Tools;

import java.io.File;
import java.lang.ref.SoftReference;

/**
 * One banner of the train home (title, image, the page it opens, its ad id). Its image is kept in
 * imagePath under the MD5 of its url: the model downloads it there and loads it from there.
 */
public class PlaneBanner implements KxDownloadBean, KxLoadImageHelper.KxLoadBean {
	private String title = "";
	private String imageUrl = "";
	private String detailUrl = "";
	private String adId = "";
	private String imagePath = "";
	/**
	 * Held softly, so the bitmap may be reclaimed under memory pressure; getImage can return null,
	 * or a reference whose get() is null.
	 */
	private SoftReference<Bitmap> image;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	/** Sets the image's url and takes the image from its file when that is already there. */
	public void setImageUrl(String url) {
		// Looks for the file under the current imagePath, so setImagePath must be called first for
		// a stored image to be picked up here.
		imageUrl = url == null ? "" : url;
		if (imageFileExists())
			onLoading();
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	public String getAdId() {
		return adId;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath == null ? "" : imagePath;
	}

	public SoftReference<Bitmap> getImage() {
		return image;
	}

	private File file() {
		return new File(imagePath, name());
	}

	@Override
	public boolean onLoading() {
		// An empty url skips decoding. A missing or undecodable file makes decodeFile return null,
		// so false means no image and the old reference is kept.
		Bitmap b = imageUrl.length() == 0 ? null : BitmapFactory.decodeFile(file().getPath());
		if (b == null)
			return false;
		image = new SoftReference<Bitmap>(b);
		return true;
	}

	@Override
	public boolean imageFileExists() {
		return imageUrl.length() > 0 && file().exists();
	}

	@Override
	public String imageLoadFlag() {
		return "PlaneBanner." + name();
	}

	@Override
	public String url() {
		return imageUrl;
	}

	@Override
	public String path() {
		return imagePath;
	}

	@Override
	public String name() {
		// The same url always gives the same file name, so repeated banners share one file.
		return Tools.MD5(imageUrl);
	}

	@Override
	public String downloadFlag() {
		return "PlaneBanner";
	}

	@Override
	public boolean showDownloadProgress() {
		return false;
	}

	@Override
	public String showDownloadTitle() {
		return title;
	}

	@Override
	public boolean checkFileExists() {
		return true;
	}

	@Override
	public long timeout() {
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof PlaneBanner))
			return false;
		PlaneBanner b = (PlaneBanner) o;
		// String.valueOf turns a null detailUrl into "null", so two null detail urls compare equal
		// without a NullPointerException.
		return imageUrl.equals(b.imageUrl) && String.valueOf(detailUrl).equals(String.valueOf(b.detailUrl));
	}

	@Override
	public int hashCode() {
		// Uses only imageUrl, which equals also compares, so equal banners always share a hash.
		return imageUrl.hashCode();
	}
}
