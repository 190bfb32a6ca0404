/*
 * Converts a nested JSON asset of province, city, county and postal code into rows of a SQLite
 * table, all within the constructor. The asset is read line by line into one string, spaces are
 * stripped, and the string is parsed as a single JSON object. A database file on external storage
 * is opened or created, and the table creation is attempted. Three nested loops then insert one
 * row per county. The database is closed in finally whether the import succeeds or fails.
 */
package com.dalritec.libs.util.test;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dalritec.libs.util.SclTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SclMakeDatabaseUtil {
	/**
	 * These fields are used only during the constructor; no other method reads them.
	 */
	private Context mContext = null;
	private AssetManager mAm = null;
	private InputStream mIs = null;
	private BufferedReader mBr = null;
	private SQLiteDatabase mDb = null;
	
	public SclMakeDatabaseUtil(Context context) {
		mContext = context;
		mAm = mContext.getAssets();
		try {
			mIs = mAm.open("postal_code.json");
			if (mIs != null) {
				mBr = new BufferedReader(new InputStreamReader(mIs));
				if (mBr != null) {
					String res = null;
					// Lines are joined with no separator, so line breaks are dropped; tokens stay
					// apart only if they are divided by other characters.
					StringBuffer sb = new StringBuffer();
					while ((res = mBr.readLine()) != null) {
						sb.append(res);
					}
					
					res = sb.toString();
					// Removes every space, including spaces inside names and values; for example
					// "New Town" becomes "NewTown". Tabs are left unchanged.
					res = res.replaceAll(" ", "");
					
					if (!SclTools.isEmpty(res)) {
						JSONTokener jt = new JSONTokener(res);
						// Assumes the top-level value is an object; a top-level array throws
						// ClassCastException, which is not caught here.
						JSONObject jrObj = (JSONObject) jt.nextValue();
						if (jrObj != null) {
							File dbfile = new File("/sdcard/postal_code.db");
							if (!dbfile.exists()) {
								dbfile.createNewFile();
							}
							
							if (dbfile.exists()) {
								mDb = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
								if (mDb != null) {
									try {
										// Without IF NOT EXISTS, this fails on a later run when
										// the table already exists; the SQLException is caught, so
										// new rows go into the existing table.
										mDb.execSQL("CREATE TABLE postal_code (sheng text, shi text, xian text, code text)");
									} catch (SQLException e) {
										e.printStackTrace();
									}
								}
							}
							
							// province -> city -> county -> postal code
							JSONArray jShengs = jrObj.names();
							for (int i = 0 ; i < jShengs.length(); i ++) {
								String sheng = jShengs.optString(i);
								JSONObject shengObj = jrObj.optJSONObject(sheng);
								if (shengObj != null) {
									JSONArray jShis = shengObj.names();
									for (int j = 0; j < jShis.length(); j ++) {
										String shi = jShis.optString(j);
										JSONObject shiObj = shengObj.optJSONObject(shi);
										if (shiObj != null) {
											JSONArray jXians = shiObj.names();
											for (int z = 0; z < jXians.length(); z ++) {
												String xian = jXians.optString(z);
												// Each county maps directly to its code; a value
												// that is not a string is converted to its string
												// form, and a missing value gives "".
												String code = shiObj.optString(xian);
												
												ContentValues cv = new ContentValues();
												cv.put("sheng", sheng);
												cv.put("shi", shi);
												cv.put("xian", xian);
												cv.put("code", code);
												// insertOrThrow raises an unchecked SQLException
												// that is not caught here; finally still closes the
												// database.
												mDb.insertOrThrow("postal_code", null, cv);
												Log.i("Address", "" + sheng + shi + xian + " " + code);
											}
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (mDb != null) {
				mDb.close();
			}
		}
	}
}
