/*
 * Moves one depart/arrive pair between the database and memory. The Cursor constructor reads a
 * row, and getContentValues builds the values for writing one under the same column names.
 */
package com.quavitia.model.huoche.bean;

import android.content.ContentValues;
import android.database.Cursor;

/** One searched city pair, a row of the searchhistory table (depart, arrive). */
public class HuocheSearchHistory {
	private String depart = "";
	private String arrive = "";

	public HuocheSearchHistory() {
	}

	public HuocheSearchHistory(Cursor cur) {
		// Throws IllegalArgumentException when the cursor lacks either column.
		depart = cur.getString(cur.getColumnIndexOrThrow("depart"));
		arrive = cur.getString(cur.getColumnIndexOrThrow("arrive"));
	}

	public String getDepart() {
		return depart;
	}

	public void setDepart(String depart) {
		this.depart = depart;
	}

	public String getArrive() {
		return arrive;
	}

	public void setArrive(String arrive) {
		this.arrive = arrive;
	}

	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("depart", depart);
		cv.put("arrive", arrive);
		return cv;
	}
}
