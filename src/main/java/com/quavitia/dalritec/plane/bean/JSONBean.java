/*
 * Contract for records synced with a server: each has server and client ids, a sync flag, a type
 * code, an owner and a sign. It converts to and from JSON, a database Cursor and ContentValues.
 * The constants give the shared JSON keys, the record type codes and the sync flag values.
 */
package com.quavitia.dalritec.plane.bean;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

public interface JSONBean {

	public static final String JSON_KEY_CID = "cid";
	public static final String JSON_KEY_SID = "sid";
	public static final String JSON_KEY_SYNCFLAG = "syncflag";
	// 同步关键字
	public static final String SYNC_KEY_DATA = "data";
	public static final String SYNC_KEY_TYPE = "type";

	public static final String JSON_KEY_OWNER = "owner";

	public static final String JSON_KEY_SIGN = "sign";

	/**
	 * Single-letter record type codes.
	 */
	public static final String TYPE_ORDER = "O";
	public static final String TYPE_ACCOUNT = "A";
	public static final String TYPE_CONTACTS = "C";
	public static final String TYPE_PASSENGER = "P";

	/**
	 * Values for the sync flag: synchronic, modified, delete and new.
	 */
	public static final String SYNC_SYNCHRONIC = "s";
	public static final String SYNC_MODIFIED = "m";
	public static final String SYNC_DELETE = "d";
	public static final String SYNC_NEW = "n";

	public String getClassType();

	public String getSid();

	public String getCid();

	public String getSign();

	public void setSyncflag(String flag);

	public String getSyncflag();

	public String getOwner();

	public void setJSONObject(JSONObject obj);

	public JSONObject getJSONObject();

	public JSONObject getSyncJSONObject();

	public void setCursor(Cursor cursor);

	public ContentValues getContentValues();
}
