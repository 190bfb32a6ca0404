/*
 * Opens a single SQLite database, UserLogData.db under Tools.getDatabasePath(), that holds one
 * table of log entries with a time and a content column. One shared helper and one writable handle
 * are kept in static fields.
 */
package com.quavitia.dalritec.plane.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quavitia.dalritec.plane.util.Tools;

public class UserLogHelper extends SQLiteOpenHelper {
	private static UserLogHelper me;
	private static SQLiteDatabase mDb;
	public static final int VERSION = 1;
	private static String DBNAME = Tools.getDatabasePath() + "/UserLogData.db";

	private static final String TABLE_USER_LOG = "table_user_log";
	private static final String CREATE_TABLE_USER_LOG = "CREATE TABLE " + TABLE_USER_LOG + " (time long, content TEXT );";;

	private UserLogHelper(Context context) {
		super(context, DBNAME, null, VERSION);
		mDb = null;
	}

	/**
	 * The helper is created lazily on first use from the first context passed in. Later calls
	 * return the same object, whatever context they pass.
	 */
	public static UserLogHelper getInstance(Context context) {
		if (me == null) {
			me = new UserLogHelper(context);
		}
		return me;
	}

	private static void openDb() {
		// Does nothing until getInstance has run, and keeps reusing the handle it has already
		// opened.
		if (me != null && mDb == null) {
			mDb = me.getWritableDatabase();
		}
	}

	private static void closeDb() {
		if (mDb != null) {
			mDb.close();
		}
		mDb = null;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_USER_LOG);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public static void log(Context context, String pid, String aid) {
		// Forwards to the varargs form with a single empty-string parameter.
		log(context, pid, aid, "");
	}

	public static void log(Context context, String pid, String aid, String... params) {
	}

}
