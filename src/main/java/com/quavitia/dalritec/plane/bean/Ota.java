/*
 * Holds one agent's offer for a flight, filled from JSON or copied from another offer. The string
 * fields are public for screens to read. The per-person prices, airport fees and fuel taxes are
 * read-only ints. copyFrom carries every field across, along with the flight the offer was listed
 * for.
 */
package com.quavitia.dalritec.plane.bean;

import org.json.JSONObject;

/** One ticket agent's offer for a flight (getOTA list rows, getOTADetail data). */
public class Ota {
	public String mOta = "";
	public String mPrice = "";
	public String mDis = "";
	public String mTel = "";
	public String mServerTime = "";
	public String mEmerTel = "";
	/**
	 * Loaded from the "ei" key.
	 */
	public String mPd = "";
	/**
	 * Loaded from the "seatspacecode" key.
	 */
	public String mCb = "";
	public String mSeatspace = "";
	public String mLeadsurl = "";
	public String mDm = "";
	public String mSiteno = "";
	public String mSign = "";
	/** The flight whose long press listed this offer. */
	public Flight longClickFlight;

	private String mAdultDescription = "";
	private String mChildDescription = "";
	private int mAdultPrice;
	private int mChildPrice;
	private int mAdultAirportFee;
	private int mChildAirportFee;
	private int mAdultFuelTax;
	private int mChildFuelTax;

	public void setJSONObject(JSONObject obj) {
		// A null object changes nothing; missing text keys become "" and missing or non-numeric
		// number keys become 0.
		if (obj != null) {
			mOta = obj.optString("ota");
			mPrice = obj.optString("price");
			mDis = obj.optString("dis");
			mTel = obj.optString("tel");
			// Loaded from "server_tel_time", not "server_time".
			mServerTime = obj.optString("server_tel_time");
			mEmerTel = obj.optString("emer_tel");
			mPd = obj.optString("ei");
			mCb = obj.optString("seatspacecode");
			mSeatspace = obj.optString("seatspace");
			mLeadsurl = obj.optString("leadsurl");
			mDm = obj.optString("dm");
			mSiteno = obj.optString("siteno");
			mSign = obj.optString("sign");
			mAdultDescription = obj.optString("adultdescription");
			mChildDescription = obj.optString("childdescription");
			mAdultPrice = obj.optInt("adultprice");
			mChildPrice = obj.optInt("childprice");
			mAdultAirportFee = obj.optInt("adultairportfee");
			mChildAirportFee = obj.optInt("childairportfee");
			mAdultFuelTax = obj.optInt("adultfueltax");
			mChildFuelTax = obj.optInt("childfueltax");
		}
	}

	/**
	 * A null argument changes nothing. The strings and ints are copied, but longClickFlight is the
	 * same Flight object, so both offers share it.
	 */
	public void copyFrom(Ota other) {
		if (other != null) {
			mOta = other.mOta;
			mPrice = other.mPrice;
			mDis = other.mDis;
			mTel = other.mTel;
			mServerTime = other.mServerTime;
			mEmerTel = other.mEmerTel;
			mPd = other.mPd;
			mCb = other.mCb;
			mSeatspace = other.mSeatspace;
			mLeadsurl = other.mLeadsurl;
			mDm = other.mDm;
			mSiteno = other.mSiteno;
			mSign = other.mSign;
			longClickFlight = other.longClickFlight;
			mAdultDescription = other.mAdultDescription;
			mChildDescription = other.mChildDescription;
			mAdultPrice = other.mAdultPrice;
			mChildPrice = other.mChildPrice;
			mAdultAirportFee = other.mAdultAirportFee;
			mChildAirportFee = other.mChildAirportFee;
			mAdultFuelTax = other.mAdultFuelTax;
			mChildFuelTax = other.mChildFuelTax;
		}
	}

	public String getAdultdescription() {
		return mAdultDescription;
	}

	public String getChilddescription() {
		return mChildDescription;
	}

	/**
	 * Amounts are whole numbers from optInt, so a value sent with a fraction is cut to its integer
	 * part.
	 */
	public int getAdultPrice() {
		return mAdultPrice;
	}

	public int getChildPrice() {
		return mChildPrice;
	}

	public int getAdultAirportFee() {
		return mAdultAirportFee;
	}

	public int getChildAirportFee() {
		return mChildAirportFee;
	}

	public int getAdultFuelTax() {
		return mAdultFuelTax;
	}

	public int getChildFuelTax() {
		return mChildFuelTax;
	}
}
