/*
 * Keeps a bank list in two SQLite copies under Tools.getDatabasePath(): a read-only copy that the
 * name queries use, and a writable copy that updates and counters change. On construction, the
 * asset database seeds both files when the writable copy is missing; otherwise the writable copy
 * is copied over the read copy. Writes reach readers only after useNewDbFile copies the writable
 * file over the read file, which updateDataByLdysBankResult does after closing both connections.
 * The two connections are static and guarded by separate lock objects, and each query method opens
 * its connection on demand, returning an empty or zero result when the file is absent.
 */
package com.quavitia.dalritec.plane.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.quavitia.dalritec.plane.model.http.LdysBankResult;
import com.quavitia.dalritec.plane.util.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class LdysBankDatabaseHelper {
	public static final String TABLE_LDYSBANK = "ldysbank";
	public static final String TABLE_VERSION = "version";
	/**
	 * Single-element arrays used only as monitors: sync_read guards the read-only connection rdb
	 * and sync_write guards the writable one wdb, so reads and writes lock separately.
	 */
	private static byte[] sync_read = { 0 };
	private static byte[] sync_write = { 0 };
	/**
	 * Shared by all callers; each is null until opened on demand and is reset to null on close,
	 * which the null checks before every query rely on.
	 */
	private static SQLiteDatabase rdb, wdb;
	private static LdysBankDatabaseHelper me = null;
	public static final String DATABASE_NAME_NEW = "kxldysbank4.3.db.new.db";
	public static final String DATABASE_NAME = "kxldysbank4.3.db";
	public static final int DATABASE_VERSION = 1;

	/**
	 * Lazily creates the single instance; the Context is used only on the first call, to seed or
	 * refresh the database files.
	 */
	public static LdysBankDatabaseHelper getLdysBankDatabaseHelper(Context ctx) {
		if (me == null) {
			me = new LdysBankDatabaseHelper(ctx);
		}
		return me;
	}

	/**
	 * Replaces the read copy with a byte copy of the writable copy, in 8 KB chunks. An open read
	 * connection is not closed here, so updateDataByLdysBankResult calls close() first. On an
	 * IOException the error is only printed.
	 */
	public void useNewDbFile() {
		File dbFile = new File(Tools.getDatabasePath() + "/" + DATABASE_NAME);
		if (dbFile.exists()) {
			dbFile.delete();
		}
		
		FileOutputStream fos = null;
		try {
			dbFile.createNewFile();
			fos = new FileOutputStream(dbFile);
			InputStream fis = new FileInputStream(Tools.getDatabasePath() + "/" + DATABASE_NAME_NEW);

			if (fis != null) {
				byte[] buf = new byte[8 * 1024];
				int len = 0;
				while ((len = fis.read(buf)) > 0)
					fos.write(buf, 0, len);
				fos.flush();
				fos.close();
				fis.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private LdysBankDatabaseHelper(Context ctx) {
		checkDatabase(ctx);
	}

	/**
	 * Two cases: if the writable copy does not exist, both copies are seeded from the asset of the
	 * same name, each only if its file is missing; if it exists, the read copy is refreshed from
	 * it through useNewDbFile.
	 */
	public void checkDatabase(Context ctx) {
		File dbFile = null;
		FileOutputStream fos = null;
		dbFile = new File(Tools.getDatabasePath() + "/" + DATABASE_NAME_NEW);
		if (!dbFile.exists()) {
			try {
				dbFile.createNewFile();
				fos = new FileOutputStream(dbFile);
				AssetManager am = ctx.getAssets();
				if (am != null) {
					InputStream is = am.open(DATABASE_NAME);
					if (is != null) {
						byte[] buf = new byte[8 * 1024];
						int len = 0;
						while ((len = is.read(buf)) > 0)
							fos.write(buf, 0, len);
						fos.flush();
						fos.close();
						is.close();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				// A failed copy removes the partial file, so the exists check seeds it again on
				// the next start.
				dbFile.delete();
			} finally {
				try {
					if (fos != null)
						fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			fos = null;
			dbFile = new File(Tools.getDatabasePath() + "/" + DATABASE_NAME);
			if (!dbFile.exists()) {
				try {
					dbFile.createNewFile();
					fos = new FileOutputStream(dbFile);
					AssetManager am = ctx.getAssets();
					if (am != null) {
						InputStream is = am.open(DATABASE_NAME);
						if (is != null) {
							byte[] buf = new byte[8 * 1024];
							int len = 0;
							while ((len = is.read(buf)) > 0)
								fos.write(buf, 0, len);
							fos.flush();
							fos.close();
							is.close();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
					dbFile.delete();
				} finally {
					try {
						if (fos != null)
							fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}else {
			useNewDbFile();
		}
	}

	/**
	 * Opens the read copy read-only, but only when no connection exists and the file is present;
	 * on failure rdb stays null, which callers treat as no data.
	 */
	private synchronized void openReadDb() {
		synchronized (sync_read) {
			try {
				File dbFile = new File(Tools.getDatabasePath() + "/" + DATABASE_NAME);
				if (rdb == null && dbFile.exists()) {
					rdb = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	private synchronized void closeReadDb() {
		synchronized (sync_read) {
			if (rdb != null)
				rdb.close();
			rdb = null;
		}
	}

	/**
	 * Opens the writable copy read-write under the same rules as openReadDb, so wdb stays null
	 * until the writable file exists.
	 */
	private synchronized void openWriteDb() {
		synchronized (sync_write) {
			try {
				File dbFile = new File(Tools.getDatabasePath() + "/" + DATABASE_NAME_NEW);
				if (wdb == null && dbFile.exists()) {
					wdb = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	private synchronized void closeWriteDb() {
		synchronized (sync_write) {
			if (wdb != null)
				wdb.close();
			wdb = null;
		}
	}

	public synchronized void open() {
		openReadDb();
		openWriteDb();
	}

	public synchronized void close() {
		closeReadDb();
		closeWriteDb();
	}

	/**
	 * Upserts the bank entries from the result into the writable copy, marks the hot ones, stores
	 * the result version, then publishes by closing both connections and copying the writable file
	 * over the read file. Nothing is written when the result reports no new data.
	 */
	public synchronized void updateDataByLdysBankResult(LdysBankResult result) {
		if(wdb == null)
			openWriteDb();
			
		if (result == null || wdb == null)
			return;
		synchronized (sync_write) {
			if (result.hasNewData()) {
				ArrayList<JSONObject> list = result.getList();
				// Each entry is matched by code: an existing row gets code and name rewritten,
				// otherwise a new row is inserted. A failing entry is printed and skipped, so the
				// rest of the list is still applied.
				for (int i = 0; i < list.size(); i++) {
					Cursor c = null;
					try {
						JSONObject jo = list.get(i);
						String code = jo.optString("code");
						String name = jo.optString("name");
						c = wdb.query(TABLE_LDYSBANK, null, "code = ?", new String[] { code },
								null, null, null);
						if (c != null && c.getCount() > 0) {
							if (Tools.DEBUG)
								Log.i("LdysBankDatabaseHelper", "Update LdysBank Data : code = " + code + ", name = "
										+ name);
							ContentValues cvs = new ContentValues();
							cvs.put("code", code);
							cvs.put("name", name);
							wdb.update(TABLE_LDYSBANK, cvs, "code = ?", new String[] { code });
						} else {
							ContentValues cvs = new ContentValues();
							cvs.put("code", code);
							cvs.put("name", name);
							wdb.insert(TABLE_LDYSBANK, null, cvs);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (c != null)
							c.close();
					}
				}
				ArrayList<JSONObject> hots = result.getHots();
				// For a code already in the table only hot is set to 1, leaving the stored name
				// unchanged; a hot entry not yet present is inserted with its code, name and hot
				// flag.
				for (int i = 0; i < hots.size(); i++) {
					Cursor c = null;
					try {
						JSONObject jo = hots.get(i);
						String code = jo.optString("code");
						String name = jo.optString("name");
						c = wdb.query(TABLE_LDYSBANK, null, "code = ?", new String[] { code },
								null, null, null);
						if (c != null && c.getCount() > 0) {
							if (Tools.DEBUG)
								Log.i("LdysBankDatabaseHelper", "Update LdysBank Data : code = " + code + ", name = "
										+ name);
							ContentValues cvs = new ContentValues();
							cvs.put("hot", 1);
							wdb.update(TABLE_LDYSBANK, cvs, "code = ?", new String[] { code });
						} else {
							ContentValues cvs = new ContentValues();
							cvs.put("code", code);
							cvs.put("name", name);
							cvs.put("hot", 1);
							wdb.insert(TABLE_LDYSBANK, null, cvs);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (c != null)
							c.close();
					}
				}

				ContentValues cvs = new ContentValues();
				cvs.put("version", result.getVersion());
				// The version table holds one value: every row is updated, and a row is inserted
				// only when the update changed zero rows, meaning the table was empty.
				int ret = wdb.update(TABLE_VERSION, cvs, null, null);
				if(ret <= 0){
					wdb.insert(TABLE_VERSION, null, cvs);
				}
				// close() resets rdb and wdb to null, so the next query reopens the read copy and
				// sees the data copied by useNewDbFile.
				close();
				useNewDbFile();
			}
		}
	}
	
	/**
	 * Returns the version from the first row of the read copy's version table, or 0 when the read
	 * file is missing, the table is empty or the query fails. An empty table also gets a version 0
	 * row inserted into the writable copy, which readers see only after the next useNewDbFile.
	 */
	public int getDataVersion(){
		if(rdb == null)
			openReadDb();
		if(wdb == null)
			openWriteDb();
		if (rdb == null)
			return 0;
		synchronized (sync_read) {
			Cursor c = null;
			try {
				c = rdb.query(TABLE_VERSION, null, null, null, null, null, null, "1");
				if (c != null && c.getCount() > 0) {
					if (c.moveToFirst()) {
						return c.getInt(c.getColumnIndex("version"));
					}
				} else {
					ContentValues cvs = new ContentValues();
					cvs.put("version", 0);
					if (wdb != null)
						wdb.insert(TABLE_VERSION, null, cvs);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null)
					c.close();
			}
		}
		return 0;
	}
	
	/**
	 * Increments the cy counter of the bank with this name: the current value comes from the read
	 * copy and that value plus one is written to every matching row of the writable copy, e.g. cy
	 * 3 read gives 4 written. Unknown names and a missing read file change nothing.
	 */
	public void addCyBankNameCyCount(String name) {
		if(rdb == null)
			openReadDb();
		if(wdb == null)
			openWriteDb();
		if (rdb == null)
			return;
		synchronized (sync_read) {
			Cursor c = null;
			try {
				c = rdb.query(TABLE_LDYSBANK, null, "name=?", new String[]{name}, null, null, null, "1");
				if (c != null && c.getCount() > 0) {
					if(wdb != null){
						c.moveToFirst();
						ContentValues cvs = new ContentValues();
						cvs.put("cy", c.getInt(c.getColumnIndex("cy")) + 1);
						wdb.update(TABLE_LDYSBANK, cvs, "name=?", new String[]{name});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null)
					c.close();
			}
		}
	}
	
	/**
	 * Returns at most two names with cy above zero, highest count first; e.g. counts A=5, B=2, C=1
	 * give [A, B]. The list is empty when the read copy is missing or the query fails.
	 */
	public ArrayList<String> getCyBankNames() {
		if(rdb == null)
			openReadDb();
		ArrayList<String> result = new ArrayList<String>();

		if (rdb == null)
			return result;
		synchronized (sync_read) {
			Cursor c = null;
			try {
				c = rdb.query(TABLE_LDYSBANK, null, "cy>0", null, null, null, "cy DESC", "2");
				if (c != null) {
					while (c.moveToNext()) {
						result.add(c.getString(c.getColumnIndex("name")));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null)
					c.close();
			}
		}
		return result;
	}
	
	/**
	 * Returns names of rows flagged hot=1, sorted with the device locale's collation; empty when
	 * the read copy is missing.
	 */
	public ArrayList<String> getHotBankNames() {
		if(rdb == null)
			openReadDb();
		ArrayList<String> result = new ArrayList<String>();

		if (rdb == null)
			return result;
		synchronized (sync_read) {
			Cursor c = null;
			try {
				c = rdb.query(TABLE_LDYSBANK, null, "hot=1", null, null, null, "name COLLATE LOCALIZED ASC");
				if (c != null) {
					while (c.moveToNext()) {
						result.add(c.getString(c.getColumnIndex("name")));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null)
					c.close();
			}
		}
		return result;
	}

	/**
	 * Returns every bank name in the read copy in locale-collated order, or an empty list when the
	 * file is missing or the query fails.
	 */
	public ArrayList<String> getAllBankNames() {
		if(rdb == null)
			openReadDb();
		ArrayList<String> result = new ArrayList<String>();

		if (rdb == null)
			return result;
		synchronized (sync_read) {
			Cursor c = null;
			try {
				c = rdb.query(TABLE_LDYSBANK, null, null, null, null, null, "name COLLATE LOCALIZED ASC");
				if (c != null) {
					while (c.moveToNext()) {
						result.add(c.getString(c.getColumnIndex("name")));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null)
					c.close();
			}
		}
		return result;
	}
}
