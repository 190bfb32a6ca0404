/*
 * Holds one hotel ota entry: its prices, source id, room data, booking state, booking link and the
 * cpc and cpcall texts and telephone. An instance is filled from a JSON object through
 * setJSONObject or from a Parcel through readFromParcel, and is written out by writeToParcel. The
 * write order must match the read order exactly. equals and hashCode cover all fourteen fields.
 */
package com.quavitia.model.hotel.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class HotelOta implements Parcelable {

	// ota的ID 和 价格
	private int priceNowDay = 0;
	private int prize = 0;
	private int priceNowDayWithDiscount = 0;
	private int sourceId = 0;

	// 房型信息
	private String fangXing = "";
	private String name = "";

	// 预订信息
	private String bookinfo = "";
	private int bookingState = 0;
	private String bookingUrl = "";
	private int bookingCpc = 0;

	// 电话通预定
	private int bookingCpcall = 0;
	
	private String cpcText = "";
	private String cpcallText = "";
	private String telephone = "";

	public HotelOta() {
	}

	public int getPriceNowDay() {
		return priceNowDay;
	}

	public void setPriceNowDay(int priceNowDay) {
		this.priceNowDay = priceNowDay;
	}

	public int getPrize() {
		return prize;
	}

	public void setPrize(int prize) {
		this.prize = prize;
	}

	public int getPriceNowDayWithDiscount() {
		return priceNowDayWithDiscount;
	}

	public void setPriceNowDayWithDiscount(int priceNowDayWithDiscount) {
		this.priceNowDayWithDiscount = priceNowDayWithDiscount;
	}

	public int getSourceId() {
		return sourceId;
	}

	public void setSourceId(int sourceId) {
		this.sourceId = sourceId;
	}

	public String getFangXing() {
		return fangXing;
	}

	public void setFangXing(String fangXing) {
		this.fangXing = fangXing;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBookinfo() {
		return bookinfo;
	}

	public void setBookinfo(String bookinfo) {
		this.bookinfo = bookinfo;
	}

	public int getBookingState() {
		return bookingState;
	}

	public void setBookingState(int bookingState) {
		this.bookingState = bookingState;
	}

	/**
	 * Only a bookingState of 1 counts as bookable, so the default 0 and any other value return
	 * false.
	 */
	public boolean canBooking() {
		return bookingState == 1;
	}

	public String getBookingUrl() {
		return bookingUrl;
	}

	public void setBookingUrl(String bookingUrl) {
		this.bookingUrl = bookingUrl;
	}

	public int getBookingCpc() {
		return bookingCpc;
	}

	public void setBookingCpc(int bookingCpc) {
		this.bookingCpc = bookingCpc;
	}

	public int getBookingCpcall() {
		return bookingCpcall;
	}

	public void setBookingCpcall(int bookingCpcall) {
		this.bookingCpcall = bookingCpcall;
	}
	
	/**
	 * @return 该ota是否支持电话通预定
	 *
	 */
	public boolean canBookingCpcall() {
		// As with canBooking, only the exact value 1 returns true, so the default 0 returns false.
		return bookingCpcall == 1;
	}

	public String getCpcText() {
		return cpcText;
	}

	public void setCpcText(String cpcText) {
		this.cpcText = cpcText;
	} 
	
	public String getCpcallText() {
		return cpcallText;
	}

	public void setCpcallText(String cpcallText) {
		this.cpcallText = cpcallText;
	}
	
	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	/**
	 * this() sets every field to its default first, so a null Parcel leaves a blank entry rather
	 * than a half-read one.
	 */
	public HotelOta(Parcel p) {
		this();
		readFromParcel(p);
	}

	/**
	 * A null obj is ignored by setJSONObject, so the defaults of 0 and "" stay in place.
	 */
	public HotelOta(JSONObject obj) {
		this();
		setJSONObject(obj);
	}

	/**
	 * Android's optInt gives 0 and optString gives "" for a missing key, so absent keys reset
	 * fields to their defaults instead of throwing. Some JSON keys differ from the field names:
	 * sourceid, bookstate, bookurl and otatelephone.
	 */
	public void setJSONObject(JSONObject obj) {
		if (obj != null) {
			setPriceNowDay(obj.optInt("priceNowDay"));
			setPrize(obj.optInt("prize"));
			setPriceNowDayWithDiscount(obj
					.optInt("priceNowDayWithDiscount"));
			setSourceId(obj.optInt("sourceid"));
			setFangXing(obj.optString("fangxing"));
			setName(obj.optString("name"));
			setBookinfo(obj.optString("bookinfo"));
			setBookingState(obj.optInt("bookstate"));
			setBookingUrl(obj.optString("bookurl"));
			setBookingCpc(obj.optInt("booking_cpc"));
			setBookingCpcall(obj.optInt("booking_cpcall"));
			setCpcText(obj.optString("cpc_text"));
			setCpcallText(obj.optString("cpcall_text"));
			setTelephone(obj.optString("otatelephone"));
		}
	}

	/**
	 * Two entries are equal only when all fourteen fields match, with the int fields compared by
	 * value and the String fields by content.
	 */
	public boolean equals(Object o) {
		boolean r = false;
		if (o == null) {
			return false;
		} else if (o instanceof HotelOta) {
			HotelOta c = (HotelOta) o;
			r = this.getPriceNowDay() == c.getPriceNowDay()
					&& this.getPrize() == c.getPrize()
					&& this.getPriceNowDayWithDiscount() == c
							.getPriceNowDayWithDiscount()
					&& this.getSourceId() == c.getSourceId()
					&& this.getFangXing().equals(c.getFangXing())
					&& this.getName().equals(c.getName())
					&& this.getBookinfo().equals(c.getBookinfo())
					&& this.getBookingState() == c.getBookingState()
					&& this.getBookingUrl().equals(c.getBookingUrl())
					&& this.getBookingCpc() == c.getBookingCpc()
					&& this.getBookingCpcall() == c.getBookingCpcall()
					&& this.getCpcText().equals(c.getCpcText())
					&& this.getCpcallText().equals(c.getCpcallText())
					&& this.getTelephone().equals(c.getTelephone());
		}
		return r;
	}

	/**
	 * The result is 37 plus 17 times each field's int value or String hash, so equal entries
	 * always get equal hashes. For example, an entry with every field at its default gives 37, and
	 * one with only priceNowDay set to 100 gives 37 + 1700 = 1737. Large values wrap around under
	 * int overflow, which still keeps the result consistent.
	 */
	public int hashCode() {
		int r = 37;
		r = r + this.getPriceNowDay() * 17;
		r = r + this.getPrize() * 17;
		r = r + this.getPriceNowDayWithDiscount() * 17;
		r = r + this.getSourceId() * 17;
		r = r + this.getFangXing().hashCode() * 17;
		r = r + this.getName().hashCode() * 17;
		r = r + this.getBookinfo().hashCode() * 17;
		r = r + this.getBookingState() * 17;
		r = r + this.getBookingUrl().hashCode() * 17;
		r = r + this.getBookingCpc() * 17;
		r = r + this.getBookingCpcall() * 17;
		r = r + this.getCpcText().hashCode() * 17;
		r = r + this.getCpcallText().hashCode() * 17;
		r = r + this.getTelephone().hashCode() * 17;
		return r;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Android rebuilds entries through this creator, which delegates to the Parcel constructor.
	 */
	public static final Parcelable.Creator<HotelOta> CREATOR = new Parcelable.Creator<HotelOta>() {
		public HotelOta createFromParcel(Parcel in) {
			return new HotelOta(in);
		}

		public HotelOta[] newArray(int size) {
			return new HotelOta[size];
		}
	};

	/**
	 * Fields are read in the same order writeToParcel writes them: four ints, three Strings, one
	 * int, one String, two ints, then three Strings. A field added or moved in only one of the two
	 * methods would shift every later value.
	 */
	public void readFromParcel(Parcel src) {

		if (src != null) {
			setPriceNowDay(src.readInt());
			setPrize(src.readInt());
			setPriceNowDayWithDiscount(src.readInt());
			setSourceId(src.readInt());
			setFangXing(src.readString());
			setName(src.readString());
			setBookinfo(src.readString());
			setBookingState(src.readInt());
			setBookingUrl(src.readString());
			setBookingCpc(src.readInt());
			setBookingCpcall(src.readInt());
			setCpcText(src.readString());
			setCpcallText(src.readString());
			setTelephone(src.readString());
		}
	}

	/**
	 * The flags argument is not used. Each field is written through its getter, in the order
	 * readFromParcel expects.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.getPriceNowDay());
		dest.writeInt(this.getPrize());
		dest.writeInt(this.getPriceNowDayWithDiscount());
		dest.writeInt(this.getSourceId());
		dest.writeString(this.getFangXing());
		dest.writeString(this.getName());
		dest.writeString(this.getBookinfo());
		dest.writeInt(this.getBookingState());
		dest.writeString(this.getBookingUrl());
		dest.writeInt(this.getBookingCpc());
		dest.writeInt(this.getBookingCpcall());
		dest.writeString(this.getCpcText());
		dest.writeString(this.getCpcallText());
		dest.writeString(this.getTelephone());
	}
}
