/*
 * Place marker with name, latitude, longitude, phone, ext and address, passed between Android
 * components as a Parcelable. The Parcel constructor used by CREATOR fills the fields through
 * readFromParcel.
 */
package com.quavitia.dalritec.huoche.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MapFlagOverlayItem implements Parcelable {
	public String mName;
	public double mLa;
	public double mLo;
	public String mPhone;
	public String mExt;
	public String mAddress;
	
	public MapFlagOverlayItem() { }
	public MapFlagOverlayItem(Parcel dest) {
		readFromParcel(dest);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Must read strings and doubles in exactly the order writeToParcel writes them. Otherwise
	 * values land in the wrong fields or the parcel is misread.
	 */
	private void readFromParcel(Parcel src) { 
        mName = src.readString();
        mLa = src.readDouble();
        mLo = src.readDouble();
        mPhone = src.readString();
        mExt = src.readString();
        mAddress = src.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mName);
		dest.writeDouble(mLa);
		dest.writeDouble(mLo);
		dest.writeString(mPhone);
		dest.writeString(mExt);
		dest.writeString(mAddress);
	}

	public static final Parcelable.Creator<MapFlagOverlayItem> CREATOR =
			new Parcelable.Creator<MapFlagOverlayItem>() {
        @Override
		public MapFlagOverlayItem createFromParcel(Parcel source) { 
            return new MapFlagOverlayItem(source); 
        } 

        @Override
		public MapFlagOverlayItem[] newArray(int size) { 
            return new MapFlagOverlayItem[size]; 
        } 
    };
}
