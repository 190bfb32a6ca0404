/*
 * Holds one passenger, which is read from server JSON, built empty and filled through setters, or
 * rebuilt from a Parcel when passed between Android components. getJSONObject writes it back under
 * the same keys the JSON constructor reads, except that insurance comes from the caller.
 */
package com.quavitia.model.huoche.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A passenger kept on the server: its id (sid), name, ID card type (1 ID card, 3 Hong Kong/Macau pass,
 * 4 Taiwan pass, 5 passport) and card number.
 */
public class HuochePassenger implements Parcelable {
	private String sid = "";
	private String name = "";
	/**
	 * Defaults to 1 both here and when cardtype is missing from the JSON, so an unset passenger
	 * shows the first card type.
	 */
	private int cardType = 1;
	private String number = "";
	/** On an order: 1 when this passenger's ticket is insured. */
	private int insurance;

	public HuochePassenger() {
	}

	public HuochePassenger(JSONObject obj) {
		if (obj != null) {
			sid = obj.optString("sid");
			name = obj.optString("name");
			cardType = obj.optInt("cardtype", 1);
			number = obj.optString("cardnum");
			insurance = obj.optInt("insurance");
		}
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them, so adding a field means
	 * changing both methods in step.
	 */
	private HuochePassenger(Parcel in) {
		sid = in.readString();
		name = in.readString();
		cardType = in.readInt();
		number = in.readString();
		insurance = in.readInt();
	}

	/** The passenger as the order request lists it, with the insurance chosen (HuocheInsurance). */
	public JSONObject getJSONObject(int insuranceType) {
		JSONObject o = new JSONObject();
		try {
			o.put("sid", sid);
			o.put("name", name);
			o.put("cardtype", cardType);
			o.put("cardnum", number);
			// Writes the argument, not the stored insurance field, so a passenger can be sent with
			// a different choice than the one read.
			o.put("insurance", insuranceType);
		} catch (JSONException e) {
		}
		return o;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCardType() {
		return cardType;
	}

	public void setCardType(int cardType) {
		this.cardType = cardType;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public int getInsurance() {
		return insurance;
	}

	/**
	 * Card types not listed, such as 2, give an empty label.
	 */
	public String getCardtypeString() {
		switch (cardType) {
		case 1:
			return "二代身份证";
		case 3:
			return "港澳通行证";
		case 4:
			return "台湾通行证";
		case 5:
			return "护照";
		default:
			return "";
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(sid);
		dest.writeString(name);
		dest.writeInt(cardType);
		dest.writeString(number);
		dest.writeInt(insurance);
	}

	public static final Parcelable.Creator<HuochePassenger> CREATOR = new Parcelable.Creator<HuochePassenger>() {
		@Override
		public HuochePassenger createFromParcel(Parcel in) {
			return new HuochePassenger(in);
		}

		@Override
		public HuochePassenger[] newArray(int size) {
			return new HuochePassenger[size];
		}
	};
}
