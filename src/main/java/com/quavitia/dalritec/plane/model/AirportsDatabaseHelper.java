/*
 * Keeps one shared handle to the airports SQLite database. The first getInstance copies the
 * bundled asset into the app's database directory when no copy exists yet. After that, open and
 * close are counted so that several users can share one connection. The query methods return 0,
 * null or an empty list while the database is not open. updateDataByAirportCodeResult applies a
 * server answer inside one transaction, so the airport rows and the stored version change
 * together.
 */
package com.quavitia.dalritec.plane.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.quavitia.dalritec.plane.bean.Airport;
import com.quavitia.dalritec.plane.model.http.AirportCodeResult;
import com.quavitia.dalritec.plane.util.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONObject;

/**
 * The airports database (asset kxairports4.1.db: tables airports(code, name, city) and
 * version(version)), copied to Tools.getDatabasePath() on first use and updated from the
 * server's getairportthreeactercode answers.
 */
public class AirportsDatabaseHelper {
	public static final String DATABASE_NAME = "kxairports4.1.db";
	public static final String TABLE_AIRPORTS = "airports";
	public static final String TABLE_VERSION = "version";

	/**
	 * Built from the context of the first getInstance call; later calls return it and ignore their
	 * context.
	 */
	private static AirportsDatabaseHelper me = null;

	private SQLiteDatabase db = null;
	/**
	 * Counts open calls that have no matching close yet; the connection is closed only when this
	 * drops back to zero.
	 */
	private int openCount = 0;

	public static synchronized AirportsDatabaseHelper getInstance(Context context) {
		if (me == null) {
			me = new AirportsDatabaseHelper(context);
		}
		return me;
	}

	private AirportsDatabaseHelper(Context context) {
		Tools.init(context);
		Tools.createPath();
		File f = new File(Tools.getDatabasePath(), DATABASE_NAME);
		// The asset is copied only when the file is missing. After an IOException the partial file
		// is deleted, so the next construction tries the copy again instead of opening a truncated
		// database.
		if (!f.exists()) {
			try {
				InputStream in = context.getAssets().open(DATABASE_NAME);
				FileOutputStream fos = new FileOutputStream(f);
				byte[] buff = new byte[8192];
				int len;
				while ((len = in.read(buff)) > 0) {
					fos.write(buff, 0, len);
				}
				fos.close();
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
				f.delete();
			}
		}
	}

	public synchronized void open() {
		// The count goes up even when the file is missing or opening fails and db stays null, so
		// every open still needs its own close.
		openCount++;
		if (db == null) {
			try {
				File f = new File(Tools.getDatabasePath(), DATABASE_NAME);
				if (f.exists()) {
					db = SQLiteDatabase.openDatabase(f.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	public synchronized void close() {
		// A close with no open left does not push the count below zero.
		if (openCount > 0) {
			openCount--;
		}
		if (openCount == 0 && db != null) {
			db.close();
			db = null;
		}
	}

	public synchronized int getDataVersion() {
		if (db == null) {
			return 0;
		}
		Cursor c = null;
		try {
			// The limit "1" reads only the first row of the version table.
			c = db.query(TABLE_VERSION, new String[] { "version" }, null, null, null, null, null, "1");
			if (c.moveToFirst()) {
				return c.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		// 0 stands both for "not open" and for "no version row", so callers cannot tell these two
		// cases apart.
		return 0;
	}

	/** Upserts each airport by code and stores the new version. */
	public synchronized void updateDataByAirportCodeResult(AirportCodeResult result) {
		if (db == null || result == null || !result.hasNewData()) {
			return;
		}
		// If any update or insert throws, setTransactionSuccessful is never reached and
		// endTransaction rolls back every row of this answer. The exception still reaches the
		// caller.
		db.beginTransaction();
		try {
			for (JSONObject obj : result.getCodeJsonList()) {
				if (obj == null) {
					continue;
				}
				String code = obj.optString("airport_code");
				if (Tools.isEmpty(code)) {
					continue;
				}
				ContentValues values = new ContentValues();
				values.put("code", code);
				values.put("name", obj.optString("airport_name"));
				values.put("city", obj.optString("city_name"));
				// Update first, insert only when no row matched. For example, a code that already
				// exists makes update return 1, so no second row with that code is added.
				if (db.update(TABLE_AIRPORTS, values, "code = ?", new String[] { code }) <= 0) {
					db.insert(TABLE_AIRPORTS, null, values);
				}
			}
			ContentValues values = new ContentValues();
			values.put("version", result.getVersion());
			// With no where clause the update rewrites every version row; an insert happens only
			// when the table is empty.
			if (db.update(TABLE_VERSION, values, null, null) <= 0) {
				db.insert(TABLE_VERSION, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public synchronized Airport getAirportByCode(String code) {
		if (db == null || Tools.isEmpty(code)) {
			return null;
		}
		Cursor c = null;
		try {
			// Unlike getDataVersion, a query failure here is not caught and goes to the caller;
			// the cursor is still closed by the finally block.
			c = db.query(TABLE_AIRPORTS, null, "code = ?", new String[] { code }, null, null, null);
			if (c.moveToFirst()) {
				return fromCursor(c);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	public synchronized Collection<Airport> getAllAirports() {
		ArrayList<Airport> list = new ArrayList<Airport>();
		if (db == null) {
			return list;
		}
		Cursor c = null;
		try {
			// Sorted by code, so the list comes back in code order.
			c = db.query(TABLE_AIRPORTS, null, null, null, null, null, "code");
			while (c.moveToNext()) {
				list.add(fromCursor(c));
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	/** The airport's name, or the code itself when the database does not know it. */
	public synchronized String getNameByCode(String code) {
		Airport a = getAirportByCode(code);
		// An unknown "XYZ" gives "XYZ", and a null code gives "" rather than null.
		return a == null ? (code == null ? "" : code) : a.getName();
	}

	/**
	 * Both callers query with a null projection, so all columns are present and the three lookups
	 * by name succeed.
	 */
	private static Airport fromCursor(Cursor c) {
		Airport a = new Airport();
		a.setCode(c.getString(c.getColumnIndex("code")));
		a.setName(c.getString(c.getColumnIndex("name")));
		a.setCity(c.getString(c.getColumnIndex("city")));
		return a;
	}
}
