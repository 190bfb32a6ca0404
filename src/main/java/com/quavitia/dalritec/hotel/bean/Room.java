/*
 * Room record with public fields for name, price, status and OTA list, plus a private default
 * offer reached through its getter and setter.
 */
package com.quavitia.dalritec.hotel.bean;

import java.util.ArrayList;
import java.util.List;

/** A room type of a hotel: name, lowest price, status ("1" bookable), default offer and OTA prices. */
public class Room {

	public String mName;
	public String mPrice;
	public String mRoomstatus;
	/**
	 * The OTA list starts empty, not null, so getmOtas can be iterated at once.
	 */
	public List<HotelOta> mOtas = new ArrayList<HotelOta>();
	/**
	 * The default offer stays null until setmDefaultRoom is called.
	 */
	private DefaultRoom mDefaultRoom;

	public String getmPrice() {
		return mPrice;
	}

	public List<HotelOta> getmOtas() {
		return mOtas;
	}

	public DefaultRoom getmDefaultRoom() {
		return mDefaultRoom;
	}

	public void setmDefaultRoom(DefaultRoom defaultRoom) {
		this.mDefaultRoom = defaultRoom;
	}
}
