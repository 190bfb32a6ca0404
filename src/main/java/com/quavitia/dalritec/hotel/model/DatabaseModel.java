/*
 * Wraps one SQLite database of city names, pinyin spellings, search keys and city landmarks that
 * feeds search suggestions. checkDb must run first: it opens the database, copying a bundled asset
 * into the cache directory when no copy exists there, or else building empty tables and filling
 * two of them from text assets on background tasks. Lookups append rows to a list the caller
 * passes in, or return a new list, ordered mostly by the quan column, which the QuanAddOne methods
 * raise by one per use. Every query catches its own exceptions, so a failure yields fewer or no
 * results instead of a thrown error.
 */
package com.quavitia.dalritec.hotel.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.quavitia.dalritec.hotel.TheApplication;
import com.quavitia.dalritec.hotel.bean.ChengshiName;
import com.quavitia.dalritec.hotel.bean.City;
import com.quavitia.dalritec.hotel.util.Tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class DatabaseModel {
	private static final String DEBUG_TAG = "DatabaseModel";
	private static final String TABLE_F_CHENGSHINAME = "table_f_chengshiname";
	private static final String TABLE_CHENGSHINAME = "table_chengshiname";
	private static final String TABLE_HOTEL_CHENGSHINAME = "table_hotel_chengshiname";
	private static final String TABLE_KEYNAME = "table_keyname";
	private final static String TABLE_CITY_LANDMARK = "table_city_landmark";
	/**
	 * These four statements run only on checkDb's fallback path; none creates table_f_chengshiname
	 * or newcity5, so those tables exist only if the copied asset file has them.
	 */
	private static final String CREATE_TABLE_HOTEL_CHENGSHINAME = "CREATE TABLE "+TABLE_HOTEL_CHENGSHINAME+" (chengshi TEXT, pinyin TEXT, quan INTEGER);";
	private static final String CREATE_TABLE_CHENGSHINAME = "CREATE TABLE "+TABLE_CHENGSHINAME+" (chengshi TEXT, pinyin TEXT, quan INTEGER);";
	private static final String CREATE_TABLE_KEYNAME = "CREATE TABLE "+TABLE_KEYNAME+" (key TEXT, quan INTEGER);";
	private static final String CREATE_TABLE_CITYLANDMARK = "CREATE TABLE " + TABLE_CITY_LANDMARK + "(city TEXT, landmark TEXT, quan INTEGER);";
	
	/**
	 * Static, so each new DatabaseModel overwrites both paths for every instance; both sit under
	 * the application's cache path.
	 */
	private static String DBNAME_DEL;
	private static String DBNAME;
	
	private TheApplication mApplication;
	/**
	 * Null until checkDb runs; every public method checks it and does nothing, or returns an empty
	 * or null result, while it is null. The background insert tasks write through this same
	 * handle.
	 */
	private SQLiteDatabase mDb;
	public DatabaseModel(TheApplication application) {
		mApplication = application;
		DBNAME_DEL = mApplication.getCachePath() + "/quavitia.hotel.db";
		DBNAME = mApplication.getCachePath() + "/quavitia.hotel2.db";
	}
	
	public void checkDb(Context context) {
		// Closing the earlier handle first lets checkDb be called again without leaving the
		// previous connection open.
		if(mDb != null) {
			mDb.close();
			mDb = null;
		}
		// The file at DBNAME_DEL is removed on every call, so only the DBNAME file is kept in the
		// cache directory.
		File delFile = new File(DBNAME_DEL);
		if(delFile.exists()) {
			delFile.delete();
		}
		File file = new File(DBNAME);
		// The asset is copied only when no file exists yet; a file left by an earlier run is
		// reused as is.
		if(!file.exists()) {
			FileOutputStream fos = null;
			try {
				file.createNewFile();
				fos = new FileOutputStream(file);
				final AssetManager am = context.getAssets();
				if(am != null) {
					final InputStream is = am.open("quavitia.hotel2.db");
					if(is != null) {
						byte[] buffer = new byte[8192];
						int len;
						// Copies in 8 KB chunks; read returns -1 at end of stream, which ends the
						// loop.
						while((len = is.read(buffer)) > 0) {
							fos.write(buffer, 0, len);
						}
						fos.flush();
						fos.close();
						is.close();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				file.delete();
			} finally {
				if(fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		// A copy that fails with an IOException removes the partial file, so in that case the
		// tables below are built instead of opening an incomplete file.
		if(file != null && file.exists()) {
			mDb = SQLiteDatabase.openOrCreateDatabase(file, null);
		} else {
			// This database lives in the app's private database directory, not the cache path, so
			// it is a different file from the one checked above.
			mDb = context.openOrCreateDatabase("quavitia.hotel2.db", Context.MODE_PRIVATE, null);
			try {
				mDb.execSQL(CREATE_TABLE_HOTEL_CHENGSHINAME);
				mDb.execSQL(CREATE_TABLE_CHENGSHINAME);
				mDb.execSQL(CREATE_TABLE_KEYNAME);
				mDb.execSQL(CREATE_TABLE_CITYLANDMARK);
				// Both tasks fill their tables in the background after checkDb returns, so lookups
				// made soon after may see only part of the rows.
				new InsertCityLandmarkTask().execute();
				new InsertHotelChengshiNameTask().execute();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * quan is stored as given and rows are never merged, so inserting the same name twice yields
	 * two rows; the row id that insert returns is not used.
	 */
	public void insertNewHotelChengshiName(String chengshi, String pinyin, int quan) {
		if(mDb != null) {
			ContentValues cv = new ContentValues();
			cv.put("chengshi", chengshi);
			cv.put("pinyin", pinyin);
			cv.put("quan", quan);
			mDb.insert(TABLE_HOTEL_CHENGSHINAME, "", cv);
		}
	}
	
	/**
	 * Called only by keyQuanAddOne when a key has no row yet.
	 */
	private void insertNewKeyName(String key, int quan) {
		if(mDb != null) {
			ContentValues cv = new ContentValues();
			cv.put("key", key);
			cv.put("quan", quan);
			mDb.insert(TABLE_KEYNAME, "", cv);
		}
	}
	
	// Builds a LIKE pattern matching the characters of the key in order, e.g. "bj" -> "B%J%"
	private String makeLikeTiaojian(String keys) {
		String tiaojian = "";
		// Null or empty input returns an empty pattern; every caller checks for an empty key
		// before calling.
		if(keys != null && keys.length() > 0) {
			char first = keys.charAt(0);
			// Only a lowercase ASCII first letter uppercases the whole key: "bJ" becomes "BJ",
			// while "Bj" and "1a" stay as they are. The pattern has no leading %, so a match must
			// begin with the key's first character: "B%J%" matches "Beijing" but not "XBJ".
			if(((first >= 'A' && first <= 'Z') || (first >= 'a' && first <= 'z')) && (first >= 'a' && first <= 'z')) {
				keys = keys.toUpperCase();
			}
			for(int i = 0; i < keys.length(); i++) {
				tiaojian += keys.charAt(i) + "%";
			}
		}
		return tiaojian;
	}
	
	/**
	 * Appends "chengshi pinyin" for each row whose name or pinyin matches the key's pattern,
	 * highest quan first. The list is not cleared, and an exception mid-read keeps the rows added
	 * so far.
	 */
	public void getHotelChengshiNames(String key, List<String> chengshinames) {
		if(mDb != null && key != null && key.length() > 0 && chengshinames != null) {
			Cursor cursor = null;
			try {
				String tiaojian = makeLikeTiaojian(key);
				cursor = mDb.query(TABLE_HOTEL_CHENGSHINAME, null, "chengshi like ? or pinyin like ?", new String[]{tiaojian, tiaojian}, null, null, "quan DESC");
				if(cursor != null) {
					while(cursor.moveToNext()) {
						final String chengshi = cursor.getString(cursor.getColumnIndex("chengshi"));
						final String pinyin = cursor.getString(cursor.getColumnIndex("pinyin"));
						chengshinames.add(chengshi + " " + pinyin);
					}
				}
			} catch(Exception e) {
			} finally {
				if(cursor != null) {
					cursor.close();
				}	
			}
		}
	}
	
	/**
	 * Same search against table_f_chengshiname; when that table is absent, the caught exception
	 * leaves the list unchanged.
	 */
	public void getFChengshiNames(String key, List<String> chengshinames) {
		if(mDb != null && key != null && key.length() > 0 && chengshinames != null) {
			Cursor cursor = null;
			try {
				String tiaojian = makeLikeTiaojian(key);
				cursor = mDb.query(TABLE_F_CHENGSHINAME, null, "chengshi like ? or pinyin like ?", new String[]{tiaojian, tiaojian}, null, null, "quan DESC");
				if(cursor != null) {
					while(cursor.moveToNext()) {
						final String chengshi = cursor.getString(cursor.getColumnIndex("chengshi"));
						final String pinyin = cursor.getString(cursor.getColumnIndex("pinyin"));
						chengshinames.add(chengshi + " " + pinyin);
					}
				}
			} catch(Exception e) {
			} finally {
				if(cursor != null) {
					cursor.close();
				}	
			}
		}
	}
	
	/**
	 * Fills table_city_landmark from the cl.txt asset, one row per line. The reader is opened in
	 * the constructor, so an asset error leaves it null and doInBackground does nothing.
	 */
	private class InsertCityLandmarkTask extends AsyncTask<String, Integer, String> {
		private AssetManager am = mApplication.getAssets();
		private BufferedReader reader = null;
		
		private InsertCityLandmarkTask() {
			try {
				reader = new BufferedReader(new InputStreamReader(am.open("cl.txt")));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			if(reader != null) {
				int quan = 0;
				String str = null;
				try {
					str = reader.readLine();
					// Reading stops at the first line Tools.isEmpty rejects. A line "X_Y " gives
					// city X and landmark Y; parts after the second are dropped, and lines without
					// "_" are skipped.
					while(!Tools.isEmpty(str)) {
						String[] temp = str.split("_");
						if(temp.length >= 2) {
							String city = temp[0];
							String landmark = temp[1].trim();
							// Every imported row gets quan 0, so rows sorted by quan alone are
							// tied until the counters change.
							insertCityLandmark(city, landmark, quan);
						}
						str = reader.readLine();
						
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						// Runs after success or an IOException, so the asset stream is closed
						// either way.
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}
	}
	
	//查找指定城市的所有地标，并且将结果存放到结果集之中.
	public void getLandmark(List<String> mResults, String city) {
		// No sort order is given, so landmarks come back in whatever order SQLite returns them.
		if(mDb != null && mResults != null && city != null && city.length() > 0) {
			Cursor mCursor = null;
			try {
				mCursor = mDb.query(TABLE_CITY_LANDMARK, new String[]{"landmark"}, "city=?", new String[]{city}, null, null, null);
				if(mCursor != null) {
					while(mCursor.moveToNext()) {
						String landmark = mCursor.getString(mCursor.getColumnIndex("landmark"));
						mResults.add(landmark);
					}
				}
				
			} catch(Exception e) {
			} finally {
				if(mCursor != null) {
					mCursor.close();
				}
			}
		}
	}
	//读取所有的城市名称字段
	public void getCityName(List<String> mResults) {
		if(mDb != null && mResults != null) {
			Cursor mCursor = null;
			try {
				// Every row is read, so a city stored with three landmarks is added three times,
				// sorted by quan descending and then city name.
				mCursor = mDb.query(TABLE_CITY_LANDMARK, null, null, null, null, null, "quan DESC, city ASC");
				if(mCursor != null) {
					while(mCursor.moveToNext()) {
						String name = mCursor.getString(mCursor.getColumnIndex("city"));
						mResults.add(name);
					}
				}
			} catch(Exception e) {
			} finally {
				if(mCursor != null) {
					mCursor.close();
				}
			}
		}
	}
	
	/**
	 * Public so the import task can call it; it writes through the same mDb as the queries.
	 */
	public void insertCityLandmark(String city, String landmark, int quan) {
		if(mDb != null) {
			ContentValues cv = new ContentValues();
			cv.put("city", city);
			cv.put("landmark", landmark);
			cv.put("quan", quan);
			mDb.insert(TABLE_CITY_LANDMARK, "", cv);
		}
	}
	
	/**
	 * Fills table_hotel_chengshiname from the hotel.txt asset in the same line format as the
	 * landmark task, with the pinyin in the second part.
	 */
	private class InsertHotelChengshiNameTask extends AsyncTask<String, Integer, String> {
		private long start_date;
		private BufferedReader reader = null;
		private AssetManager am = mApplication.getAssets();
		
		public InsertHotelChengshiNameTask() {
			try {
				reader = new BufferedReader(new InputStreamReader(am.open("hotel.txt")));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		protected String doInBackground(String... params) {
			if(reader != null) {
				try {
					int quan = 0;
					String str = reader.readLine();
					while(!Tools.isEmpty(str)) {
						String[] temp = str.split("_");
						if(temp.length >= 2) {
							String chengshi = temp[0];
							String pinyin = temp[1].trim();
							insertNewHotelChengshiName(chengshi, pinyin, quan);
						}
						str = reader.readLine();
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs before doInBackground, so the measured time covers the whole
			// import.
			start_date = System.currentTimeMillis();
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Integer division logs whole seconds: 2500 ms prints as 2 s.
			if(Tools.DEBUG) Log.i(DEBUG_TAG, "InsertHotelChengshiTask UseTime : " + (System.currentTimeMillis() - start_date) / 1000 + " s");
		
		}
	}

	public void getFront50HotelChengshiNames(List<String> chengshinames) {
		if(mDb != null && chengshinames != null) {
			Cursor cursor = null;
			try {
				// The limit string "50" caps the result at the 50 rows with the highest quan.
				cursor = mDb.query(TABLE_HOTEL_CHENGSHINAME, null, null, null, null, null, "quan DESC", "50");
				if(cursor != null) {
					if(Tools.DEBUG) Log.i(DEBUG_TAG, "TABLE_HOTEL_CHENGSHINAME Count : " + cursor.getCount());
					while(cursor.moveToNext()) {
						final String chengshi = cursor.getString(cursor.getColumnIndex("chengshi"));
						final String pinyin = cursor.getString(cursor.getColumnIndex("pinyin"));
						chengshinames.add(chengshi + " " + pinyin);
					}
				}
			} catch(Exception e) {
			} finally {
				if(cursor != null) {
					cursor.close();
				}	
			}
		}
	}
	
	public void getFront50FChengshiNames(List<String> chengshinames) {
		if(mDb != null && chengshinames != null) {
			Cursor cursor = null;
			try {
				cursor = mDb.query(TABLE_F_CHENGSHINAME, null, null, null, null, null, "quan DESC", "50");
				if(cursor != null) {
					if(Tools.DEBUG) Log.i(DEBUG_TAG, "TABLE_F_CHENGSHINAME Count : " + cursor.getCount());
					while(cursor.moveToNext()) {
						final String chengshi = cursor.getString(cursor.getColumnIndex("chengshi"));
						final String pinyin = cursor.getString(cursor.getColumnIndex("pinyin"));
						chengshinames.add(chengshi + " " + pinyin);
					}
				}
			} catch(Exception e) {
			} finally {
				if(cursor != null) {
					cursor.close();
				}	
			}
		}
	}
	
	public void getChengshiNames(String key, List<String> chengshinames) {
		if(mDb != null && key != null && key.length() > 0 && chengshinames != null) {
			Cursor cursor = null;
			try {
				String tiaojian = makeLikeTiaojian(key);
				// Unlike the hotel table search, ties in quan are broken by chengshi ascending.
				cursor = mDb.query(TABLE_CHENGSHINAME, null, "chengshi like ? or pinyin like ?", new String[]{tiaojian, tiaojian}, null, null, "quan DESC, chengshi ASC");
				if(cursor != null) {
					while(cursor.moveToNext()) {
						final String chengshi = cursor.getString(cursor.getColumnIndex("chengshi"));
						final String pinyin = cursor.getString(cursor.getColumnIndex("pinyin"));
						chengshinames.add(chengshi + " " + pinyin);
					}
				}
			} catch(Exception e) {
			} finally {
				if(cursor != null) {
					cursor.close();
				}	
			}
		}
	}
	
	/**
	 * Always returns a new list: empty when mDb is null, otherwise every row of
	 * table_hotel_chengshiname in no set order.
	 */
	public List<ChengshiName> getChengshiNameList() {
		List<ChengshiName> list = new ArrayList<ChengshiName>();
		if(mDb != null) {
			Cursor cursor = null;
			try {
				cursor = mDb.query(TABLE_HOTEL_CHENGSHINAME, null, null, null, null, null, null);
				if(cursor != null) {
					while(cursor.moveToNext()) {
						ChengshiName cn = new ChengshiName();
						cn.setName(cursor.getString(cursor.getColumnIndex("chengshi")));
						cn.setPinyin(cursor.getString(cursor.getColumnIndex("pinyin")));
						list.add(cn);
					}
				}
			} catch(Exception e) {
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}
		}
		return list;
	}
	
	public void getFront50ChengshiNames(List<String> chengshinames) {
		if(mDb != null && chengshinames != null) {
			Cursor cursor = null;
			try {
				cursor = mDb.query(TABLE_CHENGSHINAME, null, null, null, null, null, "quan DESC, chengshi ASC", "50");
				if(cursor != null) {
					while(cursor.moveToNext()) {
						final String chengshi = cursor.getString(cursor.getColumnIndex("chengshi"));
						final String pinyin = cursor.getString(cursor.getColumnIndex("pinyin"));
						chengshinames.add(chengshi + " " + pinyin);
					}
				}
			} catch(Exception e) {
			} finally {
				if(cursor != null) {
					cursor.close();
				}	
			}
		}
	}
	
	public void getKeyNames(String key, List<String> keyNames) {
		if(mDb != null && key != null && key.length() > 0 && keyNames != null) {
			Cursor cursor = null;
			try {
				String tiaojian = makeLikeTiaojian(key);
				cursor = mDb.query(TABLE_KEYNAME, null, "key like ?", new String[]{tiaojian}, null, null, "quan DESC");
				if(cursor != null) {
					while(cursor.moveToNext()) {
						final String name = cursor.getString(cursor.getColumnIndex("key"));
						// The key is written twice with a space, giving each entry the same
						// two-part shape as the city entries.
						keyNames.add(name + " " + name);
					}
				}
			} catch(Exception e) {
			} finally {
				if(cursor != null) {
					cursor.close();
				}	
			}
		}
	}
	
	public void getFront50KeyNames(List<String> keyNames) {
		if(mDb != null && keyNames != null) {
			Cursor cursor = null;
			try {
				cursor = mDb.query(TABLE_KEYNAME, null, null, null, null, null, "quan DESC", "50");
				if(cursor != null) {
					while(cursor.moveToNext()) {
						final String name = cursor.getString(cursor.getColumnIndex("key"));
						keyNames.add(name + " " + name);
					}
				}
			} catch(Exception e) {
			} finally {
				if(cursor != null) {
					cursor.close();
				}	
			}
		}
	}
	
	/**
	 * Reads quan from the first row with this name and writes quan + 1 to every row with that
	 * name, so 3 becomes 4. If no row matches, nothing changes.
	 */
	public void hotelChengshiQuanAddOne(String name) {
		if(mDb != null) {
			Cursor cursor = null;
			try {
				cursor = mDb.query(TABLE_HOTEL_CHENGSHINAME, null, "chengshi=?", new String[]{name}, null, null, null);
				if(cursor != null) {
					if(cursor.getCount() > 0) {
						cursor.moveToFirst();
						int quan = cursor.getInt(cursor.getColumnIndex("quan"));
						quan++;
						ContentValues cv = new ContentValues();
						cv.put("quan", quan);
						mDb.update(TABLE_HOTEL_CHENGSHINAME, cv, "chengshi=?", new String[]{name});
					}
				}
			} catch(Exception e) {
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}
		}
	}
	
	/**
	 * Same counter step for table_chengshiname; an unknown name is ignored, not inserted.
	 */
	public void chengshiQuanAddOne(String name) {
		if(mDb != null) {
			Cursor cursor = null;
			try {
				cursor = mDb.query(TABLE_CHENGSHINAME, null, "chengshi=?", new String[]{name}, null, null, null);
				if(cursor != null) {
					if(cursor.getCount() > 0) {
						cursor.moveToFirst();
						int quan = cursor.getInt(cursor.getColumnIndex("quan"));
						quan++;
						ContentValues cv = new ContentValues();
						cv.put("quan", quan);
						mDb.update(TABLE_CHENGSHINAME, cv, "chengshi=?", new String[]{name});
					}
				}
			} catch(Exception e) {
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}
		}
	}

	public void keyQuanAddOne(String key) {
		if(mDb != null) {
			Cursor cursor = null;
			try {
				cursor = mDb.query(TABLE_KEYNAME, null, "key=?", new String[]{key}, null, null, null);
				if(cursor != null) {
					if(cursor.getCount() > 0) {
						cursor.moveToFirst();
						int quan = cursor.getInt(cursor.getColumnIndex("quan"));
						quan++;
						ContentValues cv = new ContentValues();
						cv.put("quan", quan);
						mDb.update(TABLE_KEYNAME, cv, "key=?", new String[]{key});
					} else {
						// An unseen key is stored with quan 0, so it reaches 1 only on its second
						// use.
						insertNewKeyName(key, 0);
					}
				}
			} catch(Exception e) {
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}
		}
	}

	/**
	 * Read from the copied database only; queries use its shortcut, chengshi and pinyin columns.
	 */
	private static final String TABLE_CITY_CHENGSHINAME="newcity5";
		
	public List<City> getCityList(){
		List<City> list = new ArrayList<City>();
		if(mDb != null) {
			Cursor cursor = null;
			try {
				cursor = mDb.query(TABLE_CITY_CHENGSHINAME, null, null, null, null, null, null);
				if(cursor != null) {
					while(cursor.moveToNext()) {
						String shortcut=cursor.getString(cursor.getColumnIndex("shortcut"));
						String chengshi=cursor.getString(cursor.getColumnIndex("chengshi"));
						// Each City is built with the name, its shortcut and false as the third
						// argument.
						City city=new City(chengshi, shortcut, false);
						list.add(city);
					}
				}
			} catch(Exception e) {
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}
		}
		return list;
	}
	
	/**
	 * Returns null, not an empty list, when mDb is null or the key is empty, so callers must check
	 * for null. Otherwise it matches the pattern against name, pinyin or shortcut, in no set
	 * order.
	 */
	public List<City> getCitySearch(String key){
		List<City> list = null;
		if(mDb != null && key != null && key.length() > 0){
			list = new ArrayList<City>();
			Cursor cursor = null;
			try {
				String tiaojian = makeLikeTiaojian(key);
				cursor = mDb.query(TABLE_CITY_CHENGSHINAME, null, 
						"chengshi like ? or pinyin like ? or shortcut like ?", new String[]{tiaojian, tiaojian, tiaojian}, null, null, null);
				if(cursor != null) {
					while(cursor.moveToNext()) {
						String shortcut=cursor.getString(cursor.getColumnIndex("shortcut"));
						String chengshi=cursor.getString(cursor.getColumnIndex("chengshi"));
						City city=new City(chengshi, shortcut, false);
						list.add(city);
					}
				}
			} catch(Exception e) {
			} finally {
				if(cursor != null) {
					cursor.close();
				}	
			}
		}
		return list;
	}
}
