/*
 * Holds one seat class read from JSON or from a Parcel. It turns the ticket count into the booking
 * flag, label and colour the list shows.
 */
package com.quavitia.model.huoche.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/** One seat class of a train: its name, the tickets left (-1 not known yet) and its price. */
public class HuocheSeat implements Parcelable {
	private String name = "";
	private int count = -1;
	private String price = "";

	public HuocheSeat() {
	}

	public HuocheSeat(JSONObject obj) {
		if (obj != null) {
			name = obj.optString("name");
			count = obj.optInt("count", -1);
			price = obj.optString("price");
		}
	}

	private HuocheSeat(Parcel in) {
		name = in.readString();
		count = in.readInt();
		price = in.readString();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	/** Tickets can be booked while some are left. */
	public boolean canBooking() {
		// Both -1 (unknown) and 0 give false.
		return count > 0;
	}

	/**
	 * For example, -1 gives "--", 0 gives "无票" and 12 gives "12张".
	 */
	public String getCountString() {
		if (count < 0)
			return "--";
		if (count == 0)
			return "无票";
		return count + "张";
	}

	public int getCountColor() {
		// Uses one colour when count is above 0 and another for unknown or sold out, matching
		// canBooking.
		return count > 0 ? 0xff2aa274 : 0xff999999;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the order the Parcel constructor reads.
		dest.writeString(name);
		dest.writeInt(count);
		dest.writeString(price);
	}

	public static final Parcelable.Creator<HuocheSeat> CREATOR = new Parcelable.Creator<HuocheSeat>() {
		@Override
		public HuocheSeat createFromParcel(Parcel in) {
			return new HuocheSeat(in);
		}

		@Override
		public HuocheSeat[] newArray(int size) {
			return new HuocheSeat[size];
		}
	};
}
