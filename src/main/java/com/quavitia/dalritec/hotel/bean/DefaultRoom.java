/*
 * Carries a room's price, room type, name, booking and phone strings as a Parcelable, so it can be
 * passed between Android components. writeToParcel writes the thirteen fields in a fixed order,
 * and the Parcel constructor reads them back in that same order. The other members are plain
 * getters and setters.
 */
package com.quavitia.dalritec.hotel.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DefaultRoom implements Parcelable {
	
	/**
	 * Android rebuilds instances through this public static CREATOR; newArray gives a sized array
	 * of nulls, and createFromParcel delegates to the Parcel constructor.
	 */
	public static final Parcelable.Creator<DefaultRoom> CREATOR = new Creator<DefaultRoom>() {
		
		@Override
		public DefaultRoom createFromParcel(Parcel in) {
			return new DefaultRoom(in);
		}
		
		@Override
		public DefaultRoom[] newArray(int size) {
			return new DefaultRoom[size];
		}
	};
	private String mDefaultPriceNowDay; //当天价格
	private String mDefaultPrize; //有优惠前的价格
	private String mDefaultPriceNowDayWithDisCount; //有优惠是的价格
	private String mDefaultFangxing; //房型数据
	private String mDefaultName;
	private String mDefaultBookinfo;//预定信息
	private String mDefaultBookState; //预定信息情况
	private String mDefaultBookUrl; //预定链接
	private String mDefaultBookingCpc;
	private String mDefaultBookingCpcall;
	private String mDefaultCpcText;
	private String mDefautlCpcallText;
	private String mDefaultOtatelphone; //电话
	
	public String getmDefaultPriceNowDay() {
		return mDefaultPriceNowDay;
	}
	public void setmDefaultPriceNowDay(String mDefaultPriceNowDay) {
		this.mDefaultPriceNowDay = mDefaultPriceNowDay;
	}
	public String getmDefaultPrize() {
		return mDefaultPrize;
	}
	public void setmDefaultPrize(String mDefaultPrize) {
		this.mDefaultPrize = mDefaultPrize;
	}
	public String getmDefaultPriceNowDayWithDisCount() {
		return mDefaultPriceNowDayWithDisCount;
	}
	public void setmDefaultPriceNowDayWithDisCount(
			String mDefaultPriceNowDayWithDisCount) {
		this.mDefaultPriceNowDayWithDisCount = mDefaultPriceNowDayWithDisCount;
	}
	public String getmDefaultFangxing() {
		return mDefaultFangxing;
	}
	public void setmDefaultFangxing(String mDefaultFangxing) {
		this.mDefaultFangxing = mDefaultFangxing;
	}
	public String getmDefaultName() {
		return mDefaultName;
	}
	public void setmDefaultName(String mDefaultName) {
		this.mDefaultName = mDefaultName;
	}
	public String getmDefaultBookinfo() {
		return mDefaultBookinfo;
	}
	public void setmDefaultBookinfo(String mDefaultBookinfo) {
		this.mDefaultBookinfo = mDefaultBookinfo;
	}
	public String getmDefaultBookState() {
		return mDefaultBookState;
	}
	public void setmDefaultBookState(String mDefaultBookState) {
		this.mDefaultBookState = mDefaultBookState;
	}
	public String getmDefaultBookUrl() {
		return mDefaultBookUrl;
	}
	public void setmDefaultBookUrl(String mDefaultBookUrl) {
		this.mDefaultBookUrl = mDefaultBookUrl;
	}
	public String getmDefaultBookingCpc() {
		return mDefaultBookingCpc;
	}
	public void setmDefaultBookingCpc(String mDefaultBookingCpc) {
		this.mDefaultBookingCpc = mDefaultBookingCpc;
	}
	public String getmDefaultBookingCpcall() {
		return mDefaultBookingCpcall;
	}
	public void setmDefaultBookingCpcall(String mDefaultBookingCpcall) {
		this.mDefaultBookingCpcall = mDefaultBookingCpcall;
	}
	public String getmDefaultCpcText() {
		return mDefaultCpcText;
	}
	public void setmDefaultCpcText(String mDefaultCpcText) {
		this.mDefaultCpcText = mDefaultCpcText;
	}
	public String getmDefautlCpcallText() {
		return mDefautlCpcallText;
	}
	public void setmDefautlCpcallText(String mDefautlCpcallText) {
		this.mDefautlCpcallText = mDefautlCpcallText;
	}
	public String getmDefaultOtatelphone() {
		return mDefaultOtatelphone;
	}
	public void setmDefaultOtatelphone(String mDefaultOtatelphone) {
		this.mDefaultOtatelphone = mDefaultOtatelphone;
	}
	/**
	 * Returns the same CREATOR instance that Android reads directly from the static field.
	 */
	public static Parcelable.Creator<DefaultRoom> getCreator() {
		return CREATOR;
	}
	
	
	/**
	 * The reads must match writeToParcel one for one. A field added to one method but not the
	 * other, or at another position, shifts every later value into the wrong field.
	 */
	public DefaultRoom(Parcel in) {
		mDefaultPriceNowDay = in.readString();
		mDefaultPrize = in.readString();
		mDefaultPriceNowDayWithDisCount = in.readString();
		mDefaultFangxing = in.readString();
		mDefaultName = in.readString();
		mDefaultBookinfo = in.readString();
		mDefaultBookState = in.readString();
		mDefaultBookUrl = in.readString();
		mDefaultBookingCpc = in.readString();
		mDefaultBookingCpcall = in.readString();
		mDefaultCpcText = in.readString();
		mDefautlCpcallText = in.readString();
		mDefaultOtatelphone = in.readString();
	}
	
	/**
	 * Leaves every field null until the setters fill it.
	 */
	public DefaultRoom() {
		
	}

	/**
	 * 0 means the parcel holds no file descriptors or other special objects.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * writeString accepts null and readString gives it back as null, so unset fields survive the
	 * round trip.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mDefaultPriceNowDay);
		dest.writeString(mDefaultPrize);
		dest.writeString(mDefaultPriceNowDayWithDisCount);
		dest.writeString(mDefaultFangxing);
		dest.writeString(mDefaultName);
		dest.writeString(mDefaultBookinfo);
		dest.writeString(mDefaultBookState);
		dest.writeString(mDefaultBookUrl);
		dest.writeString(mDefaultBookingCpc);
		dest.writeString(mDefaultBookingCpcall);
		dest.writeString(mDefaultCpcText);
		dest.writeString(mDefautlCpcallText);
		dest.writeString(mDefaultOtatelphone);
	}

}
