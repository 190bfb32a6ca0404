/*
 * Carries one flight listing's codes, carrier, stations, airports, times, price and image fields
 * as strings, plus a decoded Bitmap icon. It is Parcelable: writeToParcel writes the sixteen
 * string fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads them
 * back in that same order. The icon is not parcelled. A copy rebuilt from a Parcel therefore
 * starts with mIcon null and needs loadIcon to decode it again from the application's icons
 * directory.
 */
package com.quavitia.dalritec.huoche.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import com.quavitia.dalritec.huoche.HuocheTheApplication;
import com.quavitia.dalritec.huoche.util.Tools;

public class Hangban implements Parcelable {
	public String mPlaneCode;
	public String mPlaneType;
	public String mCoFull;
	public String mCoShort;
	public String mSStation;
	public String mAStation;
	public String mSAirportFull;
	public String mSAirportShort;
	public String mAAirportFull;
	public String mAAirportShort;
	public String mSTime;
	public String mATime;
	public String mPrice;
	public String mFn;
	public String mDis;
	public String mImage;
	/**
	 * Set only by loadIcon or setmIcon, and never written to a Parcel.
	 */
	public Bitmap mIcon;
	
	/**
	 * Decodes once: the call is skipped when an icon is already set or mFn is empty. The file name
	 * is the first two characters of mFn, so mFn must have at least two. If the file is missing or
	 * cannot be decoded, BitmapFactory returns null and a later call tries again.
	 */
	public void loadIcon(HuocheTheApplication ht) {
		if (mIcon == null && !Tools.isEmpty(mFn)) {
			String path = ht.getIconsPath() + "/" + mFn.substring(0, 2);
			mIcon = BitmapFactory.decodeFile(path);
		}
	}
	
	public String getmPlaneCode() {
		return mPlaneCode;
	}

	public void setmPlaneCode(String mPlaneCode) {
		this.mPlaneCode = mPlaneCode;
	}

	public String getmPlaneType() {
		return mPlaneType;
	}

	public void setmPlaneType(String mPlaneType) {
		this.mPlaneType = mPlaneType;
	}

	public String getmCoFull() {
		return mCoFull;
	}

	public void setmCoFull(String mCoFull) {
		this.mCoFull = mCoFull;
	}

	public String getmCoShort() {
		return mCoShort;
	}

	public void setmCoShort(String mCoShort) {
		this.mCoShort = mCoShort;
	}

	public String getmSStation() {
		return mSStation;
	}

	public void setmSStation(String mSStation) {
		this.mSStation = mSStation;
	}

	public String getmAStation() {
		return mAStation;
	}

	public void setmAStation(String mAStation) {
		this.mAStation = mAStation;
	}

	public String getmSAirportFull() {
		return mSAirportFull;
	}

	public void setmSAirportFull(String mSAirportFull) {
		this.mSAirportFull = mSAirportFull;
	}

	public String getmSAirportShort() {
		return mSAirportShort;
	}

	public void setmSAirportShort(String mSAirportShort) {
		this.mSAirportShort = mSAirportShort;
	}

	public String getmAAirportFull() {
		return mAAirportFull;
	}

	public void setmAAirportFull(String mAAirportFull) {
		this.mAAirportFull = mAAirportFull;
	}

	public String getmAAirportShort() {
		return mAAirportShort;
	}

	public void setmAAirportShort(String mAAirportShort) {
		this.mAAirportShort = mAAirportShort;
	}

	public String getmSTime() {
		return mSTime;
	}

	public void setmSTime(String mSTime) {
		this.mSTime = mSTime;
	}

	public String getmATime() {
		return mATime;
	}

	public void setmATime(String mATime) {
		this.mATime = mATime;
	}

	public String getmPrice() {
		return mPrice;
	}

	public void setmPrice(String mPrice) {
		this.mPrice = mPrice;
	}

	public String getmFn() {
		return mFn;
	}

	public void setmFn(String mFn) {
		this.mFn = mFn;
	}

	public String getmDis() {
		return mDis;
	}

	public void setmDis(String mDis) {
		this.mDis = mDis;
	}

	public String getmImage() {
		return mImage;
	}

	public void setmImage(String mImage) {
		this.mImage = mImage;
	}
	
	public Bitmap getmIcon() {
		return mIcon;
	}

	public void setmIcon(Bitmap mIcon) {
		this.mIcon = mIcon;
	}

	/**
	 * Leaves every field null, ready to be filled through the public fields or the setters.
	 */
	public Hangban() {
		super();
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order is the contract with Hangban(Parcel). Adding, removing or reordering a
		// field must be mirrored there, or every later field shifts.
		dest.writeString(mPlaneCode);
		dest.writeString(mPlaneType);
		dest.writeString(mCoFull);
		dest.writeString(mCoShort);
		dest.writeString(mSStation);
		dest.writeString(mAStation);
		dest.writeString(mSAirportFull);
		dest.writeString(mSAirportShort);
		dest.writeString(mAAirportFull);
		dest.writeString(mAAirportShort);
		dest.writeString(mSTime);
		dest.writeString(mATime);
		dest.writeString(mPrice);
		dest.writeString(mFn);
		dest.writeString(mDis);
		dest.writeString(mImage);
	}
	
	/**
	 * Lets Android rebuild Hangban instances and arrays from a Parcel, delegating to the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<Hangban> CREATOR   
    = new Creator<Hangban>() {   
		public Hangban createFromParcel(Parcel source) {  
	    	return new Hangban(source);  
	    }
	    public Hangban[] newArray(int size) {
	        return new Hangban[size];  
	    }  
	};  
	
	public Hangban(Parcel source) {  
		// Reads in exactly the order writeToParcel wrote; mIcon stays null.
		mPlaneCode = source.readString();
		mPlaneType = source.readString();
		mCoFull = source.readString();
		mCoShort = source.readString();
		mSStation = source.readString();
		mAStation = source.readString();
		mSAirportFull = source.readString();
		mSAirportShort = source.readString();
		mAAirportFull = source.readString();
		mAAirportShort = source.readString();
		mSTime = source.readString();
		mATime = source.readString();
		mPrice = source.readString();
		mFn = source.readString();
		mDis = source.readString();
		mImage = source.readString();
    }
}
