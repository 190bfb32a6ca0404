/*
 * Copies a KxDownloadBean's answers into public fields and writes them to and reads them back from
 * a Parcel. This lets a download request cross to the service and back. The two sizes are not
 * taken from the source bean; they start at zero and only arrive through parcels.
 */
package com.quavitia.core.download;

import android.os.Parcel;
import android.os.Parcelable;

/** A KxDownloadBean's values, carried to the download service and back in its broadcasts. */
public class DownloadBeanImpl implements KxDownloadBean, Parcelable {
	public String mUrl;
	public String mPath;
	public String mName;
	public String mFlag;
	public String mTitle;
	public long mTimeout;
	public long mTotalSize;
	public long mDownloadSize;
	public boolean mCheckFileExists;
	public boolean mShowDownloadProgress;

	/**
	 * Each value is read once, so later changes to the source bean are not seen.
	 */
	public DownloadBeanImpl(KxDownloadBean bean) {
		mUrl = bean.url();
		mPath = bean.path();
		mName = bean.name();
		mFlag = bean.downloadFlag();
		mTitle = bean.showDownloadTitle();
		mTimeout = bean.timeout();
		mCheckFileExists = bean.checkFileExists();
		mShowDownloadProgress = bean.showDownloadProgress();
	}

	/**
	 * Must read fields in exactly the order writeToParcel writes them; booleans travel as the ints
	 * 1 or 0.
	 */
	private DownloadBeanImpl(Parcel in) {
		mUrl = in.readString();
		mPath = in.readString();
		mName = in.readString();
		mFlag = in.readString();
		mTitle = in.readString();
		mTimeout = in.readLong();
		mTotalSize = in.readLong();
		mDownloadSize = in.readLong();
		mCheckFileExists = in.readInt() != 0;
		mShowDownloadProgress = in.readInt() != 0;
	}

	@Override
	public String url() {
		return mUrl;
	}

	@Override
	public String path() {
		return mPath;
	}

	@Override
	public String name() {
		return mName;
	}

	@Override
	public String downloadFlag() {
		return mFlag;
	}

	@Override
	public boolean showDownloadProgress() {
		return mShowDownloadProgress;
	}

	@Override
	public String showDownloadTitle() {
		return mTitle;
	}

	@Override
	public boolean checkFileExists() {
		return mCheckFileExists;
	}

	@Override
	public long timeout() {
		return mTimeout;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DownloadBeanImpl))
			return false;
		DownloadBeanImpl b = (DownloadBeanImpl) o;
		// Equal when url, path and name match; flag, title, timeout and sizes are ignored.
		return eq(mUrl, b.mUrl) && eq(mPath, b.mPath) && eq(mName, b.mName);
	}

	@Override
	public int hashCode() {
		// Built from path and name joined by '/', which equal beans share, so they hash alike; a
		// null part reads as "null", e.g. "null/a.apk".
		return (mPath + "/" + mName).hashCode();
	}

	private static boolean eq(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mUrl);
		dest.writeString(mPath);
		dest.writeString(mName);
		dest.writeString(mFlag);
		dest.writeString(mTitle);
		dest.writeLong(mTimeout);
		dest.writeLong(mTotalSize);
		dest.writeLong(mDownloadSize);
		dest.writeInt(mCheckFileExists ? 1 : 0);
		dest.writeInt(mShowDownloadProgress ? 1 : 0);
	}

	/**
	 * Parcelable requires a creator under this exact field name.
	 */
	public static final Parcelable.Creator<DownloadBeanImpl> CREATOR = new Parcelable.Creator<DownloadBeanImpl>() {
		@Override
		public DownloadBeanImpl createFromParcel(Parcel in) {
			return new DownloadBeanImpl(in);
		}

		@Override
		public DownloadBeanImpl[] newArray(int size) {
			return new DownloadBeanImpl[size];
		}
	};
}
