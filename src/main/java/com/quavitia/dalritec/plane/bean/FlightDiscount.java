/*
 * Parcelable record of one discounted fare: route and airports, date as epoch milliseconds, price
 * string, flight number and airline. Its public fields default to empty strings and the current
 * time. Dates are shown through the calendar from Tools.getEast8CalendarTimeIs0. The parcel read
 * and write orders must stay identical.
 */
package com.quavitia.dalritec.plane.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import com.quavitia.dalritec.plane.util.Tools;

import java.util.Calendar;

public class FlightDiscount implements Parcelable {

	public String mQueryid = "";
	public String mDepart = "";
	public String mArrive = "";
	public String mDepartAirport = "";
	public String mArriveAirport = "";
	public long mDate = System.currentTimeMillis();
	public String mPrice = "";
	public String mDis = "";
	public String mFn = "";
	public String mCo = "";
	public String mImage = "";

	/**
	 * Not written to the parcel, so it is null after a Parcel round trip until loadIcon runs.
	 */
	public Bitmap mIcon;

	public FlightDiscount() {
	}

	public FlightDiscount(Parcel p) {
		this();
		readFromParcel(p);
	}

	public int getPrice() {
		int i = 0;
		try {
			i = Integer.parseInt(mPrice);
		} catch (NumberFormatException e) {
			// unparsable price counts as 0
		}
		return i;
	}

	/**
	 * Parts are not zero-padded and Calendar's zero-based month is shifted by one, so the fifth of
	 * March ends in "-3-5".
	 */
	public String getDateString() {
		Calendar calendar = Tools.getEast8CalendarTimeIs0();
		calendar.setTimeInMillis(mDate);
		return calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
	}

	public String getDateWeekString() {
		Calendar calendar = Tools.getEast8CalendarTimeIs0();
		calendar.setTimeInMillis(mDate);
		return (calendar.get(Calendar.MONTH) + 1) + "月" + (calendar.get(Calendar.DAY_OF_MONTH)) + "日 " + Tools.getWeekString(calendar.get(Calendar.DAY_OF_WEEK));
	}

	/**
	 * Decodes the cached airline icon named by the first two characters of mFn without scaling,
	 * and never queues a download; the icon stays null if the file is absent.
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

	/**
	 * Reads must follow writeToParcel's order exactly, since Parcel fields are positional.
	 */
	public void readFromParcel(Parcel src) {
		if (src != null) {
			mQueryid = src.readString();
			mDepart = src.readString();
			mArrive = src.readString();
			mDepartAirport = src.readString();
			mArriveAirport = src.readString();
			mDate = src.readLong();
			mPrice = src.readString();
			mDis = src.readString();
			mFn = src.readString();
			mCo = src.readString();
			mImage = src.readString();
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mQueryid);
		dest.writeString(mDepart);
		dest.writeString(mArrive);
		dest.writeString(mDepartAirport);
		dest.writeString(mArriveAirport);
		dest.writeLong(mDate);
		dest.writeString(mPrice);
		dest.writeString(mDis);
		dest.writeString(mFn);
		dest.writeString(mCo);
		dest.writeString(mImage);
	}

	public static final Parcelable.Creator<FlightDiscount> CREATOR = new Parcelable.Creator<FlightDiscount>() {
		@Override
		public FlightDiscount createFromParcel(Parcel in) {
			return new FlightDiscount(in);
		}

		@Override
		public FlightDiscount[] newArray(int size) {
			return new FlightDiscount[size];
		}
	};
}
