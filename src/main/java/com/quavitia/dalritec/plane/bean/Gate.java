/*
 * Parcelable airport gate holding a name and two image URLs, filled from a JSON object whose URLs
 * sit in a nested "images" object. hasImage reports whether either URL is an http link.
 */
package com.quavitia.dalritec.plane.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavitia.dalritec.plane.util.Tools;

import org.json.JSONObject;

public class Gate implements Parcelable {

	public String mName = "";
	public String mGlobal = "";
	public String mDetail = "";

	public Gate() {
	}

	public Gate(Parcel p) {
		readFromParcel(p);
	}

	public void setJSONObject(JSONObject obj) {
		if (obj != null) {
			mName = obj.optString("name");
			// Without an "images" object, mGlobal and mDetail keep their previous values, "" for a
			// new Gate.
			JSONObject iobj = obj.optJSONObject("images");
			if (iobj != null) {
				mGlobal = iobj.optString("global");
				mDetail = iobj.optString("detail");
			}
		}
	}

	public boolean hasImage() {
		boolean t1 = !Tools.isEmpty(mGlobal) && mGlobal.startsWith("http");
		boolean t2 = !Tools.isEmpty(mDetail) && mDetail.startsWith("http");
		return t1 || t2;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public void readFromParcel(Parcel src) {
		if (src != null) {
			mName = src.readString();
			mGlobal = src.readString();
			mDetail = src.readString();
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		// A null destination writes nothing, and readFromParcel likewise skips a null source.
		if (dest != null) {
			dest.writeString(mName);
			dest.writeString(mGlobal);
			dest.writeString(mDetail);
		}
	}

	public static final Parcelable.Creator<Gate> CREATOR = new Parcelable.Creator<Gate>() {
		@Override
		public Gate createFromParcel(Parcel in) {
			return new Gate(in);
		}

		@Override
		public Gate[] newArray(int size) {
			return new Gate[size];
		}
	};
}
