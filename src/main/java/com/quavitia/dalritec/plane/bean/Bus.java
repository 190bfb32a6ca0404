/*
 * Holds one airport bus line read from JSON and passes it between screens as a Parcelable.
 * setJSONObject fills every field from the matching key. writeToParcel and createFromParcel write
 * and read the same eight strings in the same order.
 */
package com.quavitia.dalritec.plane.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/** An airport bus (or fast-track) line; path "1" runs from the city to the airport, "0" back. */
public class Bus implements Parcelable {
	/**
	 * Public for direct reads by screens; only the direction is behind a getter.
	 */
	public String mName = "";
	public String mDepart = "";
	public String mArrive = "";
	public String mPrice = "";
	public String mWorkingTime = "";
	public String mPeriod = "";
	public String mStops = "";
	private String mPath = "";

	public Bus() {
	}

	public void setJSONObject(JSONObject obj) {
		// A null object leaves the defaults; missing keys become "".
		if (obj != null) {
			mName = obj.optString("name");
			mDepart = obj.optString("depart");
			mArrive = obj.optString("arrive");
			mPrice = obj.optString("price");
			mWorkingTime = obj.optString("working_time");
			mPeriod = obj.optString("period");
			mStops = obj.optString("stops");
			mPath = obj.optString("path");
		}
	}

	public String getPath() {
		return mPath;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mName);
		dest.writeString(mDepart);
		dest.writeString(mArrive);
		dest.writeString(mPrice);
		dest.writeString(mWorkingTime);
		dest.writeString(mPeriod);
		dest.writeString(mStops);
		dest.writeString(mPath);
	}

	public static final Parcelable.Creator<Bus> CREATOR = new Parcelable.Creator<Bus>() {
		@Override
		public Bus createFromParcel(Parcel in) {
			// Reads follow the write order, name first and path last.
			Bus b = new Bus();
			b.mName = in.readString();
			b.mDepart = in.readString();
			b.mArrive = in.readString();
			b.mPrice = in.readString();
			b.mWorkingTime = in.readString();
			b.mPeriod = in.readString();
			b.mStops = in.readString();
			b.mPath = in.readString();
			return b;
		}

		@Override
		public Bus[] newArray(int size) {
			return new Bus[size];
		}
	};
}
