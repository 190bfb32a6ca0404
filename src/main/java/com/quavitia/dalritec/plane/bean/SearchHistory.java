/*
 * Holds one row of the searchhistory table and converts it both ways: getContentValues builds the
 * values for an insert or update, and setValuesWithCursor fills the fields back from a query row
 * using the same four column names.
 */
package com.quavitia.dalritec.plane.bean;

import android.content.ContentValues;
import android.database.Cursor;

/** One row of the searchhistory table: a route, its last date and how often it was searched. */
public class SearchHistory {
	private String mDepart = "";
	private String mArrive = "";
	private String mDate = "";
	/**
	 * Starts at 1, so a record built for a new route already counts that first search.
	 */
	private int mCount = 1;

	public String getDepart() {
		return mDepart;
	}

	public void setDepart(String depart) {
		mDepart = depart;
	}

	public String getArrive() {
		return mArrive;
	}

	public void setArrive(String arrive) {
		mArrive = arrive;
	}

	public String getDate() {
		return mDate;
	}

	public void setDate(String date) {
		mDate = date;
	}

	public void setCount(int count) {
		mCount = count;
	}

	/**
	 * The keys are the table's column names and must stay the same as the names read back in
	 * setValuesWithCursor.
	 */
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put("depart", mDepart);
		values.put("arrive", mArrive);
		values.put("date", mDate);
		values.put("count", mCount);
		return values;
	}

	/**
	 * The cursor must already sit on a row and include all four columns, because each value is
	 * looked up by column name.
	 */
	public void setValuesWithCursor(Cursor cur) {
		mDepart = cur.getString(cur.getColumnIndex("depart"));
		mArrive = cur.getString(cur.getColumnIndex("arrive"));
		mDate = cur.getString(cur.getColumnIndex("date"));
		mCount = cur.getInt(cur.getColumnIndex("count"));
	}
}
