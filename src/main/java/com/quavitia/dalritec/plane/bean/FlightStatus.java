/*
 * Parcelable flight-status record with planned, forecast and real times, airports, airline names,
 * state and follow flags, plus a list of status messages. writeToParcel and readFromParcel carry
 * the strings and the three flags in a fixed order. Messages, the new-message flag and the icon
 * are not parceled. getMessageArrayString turns the messages into a JSON array string.
 */
package com.quavitia.dalritec.plane.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import com.quavitia.dalritec.plane.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlightStatus implements Parcelable {

	public String mSid;
	public String mDate;
	public String mRealstarttime;
	public String mRealarrivetime;
	public String mPlanstarttime;
	public String mPlanarrivetime;
	public String mForecaststarttime;
	public String mForecastarrivetime;
	public String mFn;
	public String mStartairport;
	public String mArriveairport;
	public String mDepart;
	public String mArrive;
	public String mCoShort;
	public String mCoFull;
	public String mState;
	public String mImage;
	public boolean mCanFollow;
	public boolean mFollowed;
	/**
	 * Defaults to true for newly built objects; a parceled copy takes whatever value was written.
	 */
	public boolean mEnable = true;
	/**
	 * Neither this flag nor messages is written to the parcel, so both reset after a Parcel round
	 * trip.
	 */
	public boolean hasNewMessage;
	public List<Message> messages = new ArrayList<FlightStatus.Message>();
	public Bitmap mIcon;

	public FlightStatus() {
	}

	public FlightStatus(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Each message becomes an object with content, date and time keys; a message whose put throws
	 * is left out while the rest are kept.
	 */
	public String getMessageArrayString() {
		JSONArray array = new JSONArray();
		for (Message msg : messages) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("content", msg.content);
				obj.put("date", msg.date);
				obj.put("time", msg.time);
				array.put(obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return array.toString();
	}

	/**
	 * Decodes the cached airline icon named by the first two characters of mFn, with no scaling or
	 * download; a missing file leaves mIcon null.
	 */
	public void loadIcon() {
		if (mIcon == null && !Tools.isEmpty(mFn)) {
			String path = Tools.getIconsPath();
			String name = mFn.substring(0, 2);
			mIcon = BitmapFactory.decodeFile(path + "/" + name);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mSid);
		dest.writeString(mDate);
		dest.writeString(mRealstarttime);
		dest.writeString(mRealarrivetime);
		dest.writeString(mPlanstarttime);
		dest.writeString(mPlanarrivetime);
		dest.writeString(mForecaststarttime);
		dest.writeString(mForecastarrivetime);
		dest.writeString(mFn);
		dest.writeString(mStartairport);
		dest.writeString(mArriveairport);
		dest.writeString(mDepart);
		dest.writeString(mArrive);
		dest.writeString(mCoFull);
		dest.writeString(mCoShort);
		dest.writeString(mState);
		dest.writeString(mImage);
		// Packs the three flags in this order; readFromParcel unpacks the same positions.
		dest.writeBooleanArray(new boolean[] { mCanFollow, mFollowed, mEnable });
	}

	public void readFromParcel(Parcel src) {
		mSid = src.readString();
		mDate = src.readString();
		mRealstarttime = src.readString();
		mRealarrivetime = src.readString();
		mPlanstarttime = src.readString();
		mPlanarrivetime = src.readString();
		mForecaststarttime = src.readString();
		mForecastarrivetime = src.readString();
		mFn = src.readString();
		mStartairport = src.readString();
		mArriveairport = src.readString();
		mDepart = src.readString();
		mArrive = src.readString();
		// mCoFull comes before mCoShort to mirror the write order.
		mCoFull = src.readString();
		mCoShort = src.readString();
		mState = src.readString();
		mImage = src.readString();
		// The array must have the written length of 3, because Parcel.readBooleanArray throws when
		// the lengths differ.
		boolean[] bs = new boolean[3];
		src.readBooleanArray(bs);
		mCanFollow = bs[0];
		mFollowed = bs[1];
		mEnable = bs[2];
	}

	public static final Parcelable.Creator<FlightStatus> CREATOR = new Parcelable.Creator<FlightStatus>() {
		@Override
		public FlightStatus createFromParcel(Parcel in) {
			return new FlightStatus(in);
		}

		@Override
		public FlightStatus[] newArray(int size) {
			return new FlightStatus[size];
		}
	};

	/**
	 * One status message entry, serialised by getMessageArrayString.
	 */
	public static class Message {
		public String date;
		public String time;
		public String content;
	}
}
