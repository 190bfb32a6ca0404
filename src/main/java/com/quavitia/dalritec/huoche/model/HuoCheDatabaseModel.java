/*
 * Wraps one SQLite database of travel lookup data: cities, hotel cities, "F" cities, stations,
 * train numbers (checi) and search keys, each row carrying a quan weight. checkDb opens the file
 * into the shared mDb field, and most methods do nothing while mDb is null, so checkDb has to run
 * first. Lookups turn a typed prefix into a LIKE pattern, match it against name or pinyin columns,
 * sort by quan descending and append "name pinyin" strings to a list the caller passes in. The
 * AddOne methods raise quan on each use so that chosen entries rank higher, and three AsyncTask
 * inner classes bulk-load rows from asset text files inside a transaction.
 */
package com.quavitia.dalritec.huoche.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.quavitia.dalritec.huoche.HuocheTheApplication;
import com.quavitia.dalritec.huoche.util.Tools;
import com.dalritec.libs.activity.SclInputSearchActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 数据库辅助类
 *
 */
public class HuoCheDatabaseModel {
	/**
	 * Log tag for the row counts and load timings, which are written only when Tools.DEBUG is set.
	 */
	private static final String DEBUG_TAG = "DatabaseModel";
	
	/**
	 * Source of the cache directory used by the constructor and of the AssetManager used by the
	 * loader tasks.
	 */
	private HuocheTheApplication mApplication;
	/**
	 * Public handle that checkDb replaces. It stays null when the database file is absent, which
	 * is why most methods test it before use.
	 */
	public SQLiteDatabase mDb;
	
	/**
	 * checkDb builds its File from an identical literal rather than from this field, so changing
	 * this field alone does not change which file checkDb opens.
	 */
	public static String DB_MULU = "/data/data/com.quavitia.dalritec.huoche/files/db";
	/**
	 * File name that checkDb looks for inside the db directory.
	 */
	public static String DB_NAME_NEW = "quavitia.huoche.city.db";
	
	/**
	 * Full path set by the constructor from the cache path and QUAVITIA_DB_NAME5. Because it is
	 * static, it is shared by all instances.
	 */
	private static String DBNAME;
	/**
	 * DBNAME is built from QUAVITIA_DB_NAME5, not from this name.
	 */
	public static String QUAVITIA_DB_NAME = "quavitia.huoche_v4.db";
	// 表
	private static final String TABLE_HOTEL_CHENGSHINAME = "table_hotel_chengshiname";
	// 建表
	private static final String CREATE_TABLE_HOTEL_CHENGSHINAME = "CREATE TABLE " + TABLE_HOTEL_CHENGSHINAME + " " + 
			"(name TEXT, pinyin TEXT, quan INTEGER);";
	
	/**
	 * Cache-directory path built from QUAVITIA_DB_DELOLE by the constructor.
	 */
	private static String DBNAME_DELOLE;
	public static String QUAVITIA_DB_DELOLE = "quavitia.huoche2.db";
	
	/**
	 * Cache-directory path built from QUAVITIA_DB_VERSION by the constructor.
	 */
	private static String DBNAME_DELE_VERSIONF;
	public static String QUAVITIA_DB_VERSION = "quavitia.huoche3.db";
	
	/**
	 * The name the constructor joins to the cache path to form DBNAME.
	 */
	public static String QUAVITIA_DB_NAME5 = "quavitia.huoche_v5.db";
	// 表
	private static final String TABLE_F_CHENGSHINAME = "table_f_chengshiname";
	// 建表
	private static final String CREATE_TABLE_F_CHENGSHINAME = "CREATE TABLE " + TABLE_F_CHENGSHINAME + " " + 
			"(name TEXT, pinyin TEXT, quan INTEGER);";
	
	
	/**
	 * Cache-directory path for QUAVITIA_DB_NAME_OLD, set in the constructor.
	 */
	private static String DBNAME_OLD;
	/**
	 * Cache-directory path for QUAVITIA_DB_NAME_DEL, set in the constructor.
	 */
	private static String DBNAME_OLD_DEL;
	public static String QUAVITIA_DB_NAME_OLD = "quavitia.travel.db.v3";
	public static String QUAVITIA_DB_NAME_DEL = "quavitia.huoche.db";
	
	// 表	
	private static final String TABLE_CHECINAME = "table_checiname";
	/**
	 * Holds search keys; getKeyNames, keyQuanAddOne and insertNewKeyName all use its key and quan
	 * columns.
	 */
	private static final String TABLE_KEYNAME = "table_keyname";
	/**
	 * Read by getChengshiNameForABC, getHotCity, getChengshiNames, getChengshiNamesAll and
	 * getFront50ChengshiNames, and written by chengshiQuanAddOne.
	 */
	private static final String TABLE_CHENGSHINAME = "table_chengshiname";
	/**
	 * Station rows keep their name in a column called zhan, not name, so station queries read
	 * "zhan" where city queries read "name".
	 */
	private static final String TABLE_ZHANNAME = "table_zhanname";
	
	// 建表
	private static final String CREATE_TABLE_CHECINAME = "CREATE TABLE " + TABLE_CHECINAME + " " + 
			"(checi TEXT, quan INTEGER);";
	/**
	 * Schema for search keys: the text and its weight.
	 */
	private static final String CREATE_TABLE_KEYNAME = "CREATE TABLE " + TABLE_KEYNAME + " " + 
			"(key TEXT, quan INTEGER);";
	/**
	 * Schema for cities: display name, pinyin and weight.
	 */
	private static final String CREATE_TABLE_CHENGSHINAME = "CREATE TABLE " + TABLE_CHENGSHINAME + " " + 
			"(name TEXT, pinyin TEXT, quan INTEGER);";
	/**
	 * Schema for stations, matching the city schema except that the name column is zhan.
	 */
	private static final String CREATE_TABLE_ZHANNAME = "CREATE TABLE " + TABLE_ZHANNAME + " " + 
			"(zhan TEXT, pinyin TEXT, quan INTEGER);";
	
	
	
	/**
	 * Rebuilds every static path from the application's cache path. For a cache path "/c", DBNAME
	 * becomes "/c/quavitia.huoche_v5.db". Since the fields are static, the most recently
	 * constructed instance decides their values.
	 */
	public HuoCheDatabaseModel(HuocheTheApplication application) {
		mApplication = application;
		DBNAME = mApplication.getCachePath() + "/" + QUAVITIA_DB_NAME5;
		DBNAME_OLD = mApplication.getCachePath() + "/" + QUAVITIA_DB_NAME_OLD;
		DBNAME_OLD_DEL = mApplication.getCachePath() + "/" + QUAVITIA_DB_NAME_DEL;
		DBNAME_DELOLE = mApplication.getCachePath() + "/" + QUAVITIA_DB_DELOLE;
		DBNAME_DELE_VERSIONF = mApplication.getCachePath() + "/" + QUAVITIA_DB_VERSION;
	}

	/**
	 * Any earlier handle is closed and cleared first, so calling this again does not leave the old
	 * connection open. If the file is missing, mDb stays null and the guarded methods become
	 * no-ops.
	 */
	public void checkDb(Context con){
		if (mDb != null) {
			mDb.close();
			mDb = null;
		}
		File cityDb = new File("/data/data/com.quavitia.dalritec.huoche/files/db/",DB_NAME_NEW);
		// openOrCreateDatabase would create an empty file, so the existence check keeps a missing
		// file from being replaced by an empty database.
		if(cityDb.exists()){
			mDb = SQLiteDatabase.openOrCreateDatabase(cityDb, null);
		}
	}
	
	/**
	 * 插入酒店城市名字
	 * 
	 * @param name
	 * @param pinyin
	 * @param q
	 */
	public void insertNewHotelChengshiName(String name, String pinyin, int q) {
		// The name argument is not a value but the tail of the statement: a "select ... union all
		// select ..." chain built by InsertHotelChengshiNameTask. Only name is used here. For
		// example, name " select 'A','a',0" produces "insert into
		// table_hotel_chengshiname(name,pinyin,quan)  select 'A','a',0".
		if (mDb != null) {
			String sql = "insert into " + TABLE_HOTEL_CHENGSHINAME + "(name,pinyin,quan) " + name;
			
			if (Tools.DEBUG) {
				Log.i("test", "sql =" + sql);
			}

			mDb.execSQL(sql);
		}
	}
	
	/**
	 * 插入新的F城市名字
	 * 
	 * @param name
	 * @param pinyin
	 * @param q
	 */
	public void insertNewFChengshiName(String name, String pinyin, int q) {
		// Works the same way as insertNewHotelChengshiName, but for the F city table. The name
		// argument carries the whole compound SELECT built by InsertFChengshiNameTask.
		if (mDb != null) {
			String sql = "insert into " + TABLE_F_CHENGSHINAME + "(name,pinyin,quan) " + name;
			
			if (Tools.DEBUG) {
				Log.i("test", "sql =" + sql);
			}

			mDb.execSQL(sql);
		}
	}
	
	/**
	 * 插入新的城市名字
	 * 
	 * @param name
	 * @param pinyin
	 * @param q
	 */
	private void insertNewChengshiName(String name, String pinyin, int q) {
		if (mDb != null) {
			// Text values are wrapped in single quotes and q is left bare. For example, name "X",
			// pinyin "x y" and q 5 give "values('X','x y',5)".
			String sql = "insert into " + TABLE_CHENGSHINAME + "(name,pinyin,quan) "
					+ "values('" + name + "','" + pinyin + "'," + q + ")";
			
			if (Tools.DEBUG) {
				Log.i("test", "sql =" + sql);
			}

			mDb.execSQL(sql);
		}
	}
	
	/** 
	 * 插入新的车次
	 * @param checi
	 */
	private void insertNewCheciName(String checi, int q) {
		if (mDb != null) {
			// ContentValues passes checi and quan as bound values, so the text needs no quoting
			// here.
			ContentValues cv = new ContentValues();
			cv.put("checi", checi);
			cv.put("quan", q);
			
			// The empty nullColumnHack only matters when cv is empty, which never happens here
			// because both columns are always put.
			mDb.insert(TABLE_CHECINAME, "", cv);
		}
	}
	
	/**
	 * 添加新的key
	 * @param key
	 */
	private void insertNewKeyName(String key, int q) {
		if (mDb != null) {
			// Same insertion pattern as insertNewCheciName, applied to the key table.
			ContentValues cv = new ContentValues();
			cv.put("key", key);
			cv.put("quan", q);
			
			mDb.insert(TABLE_KEYNAME, "", cv);
		}
	}
	
	/**
	 * Issues one delete per list item, removing every row whose checi equals that item's text. An
	 * empty list deletes nothing, and a null list throws NullPointerException.
	 */
	public void deleteAllCheCiName(List<SclInputSearchActivity.ResultItem> list) {
		if (mDb != null) {
			for (int i = 0; i < list.size(); i++) {
				mDb.delete(TABLE_CHECINAME, "checi=?", new String[] { list.get(i).text });
			}
		}
	}
	
	public void deleteAllCheCiName() {
		if (mDb != null) {
			// A null where clause removes every row in the train-number table.
			mDb.delete(TABLE_CHECINAME, null, null);
		}
	}
	
	/**
	 * 制造like的条件
	 * 
	 * @param key
	 * @return
	 */
	private String makeLikeTiaojian(String key) {
		// Returns a quoted LIKE prefix pattern ready to paste into a selection, or "" for a null
		// or empty key. The callers check for a non-empty key first, so they always get a real
		// pattern. Examples: "bj" becomes "'BJ%'" and "o'h" becomes "'O''H%'".
		String re = "";
		
		if (key != null && key.length() > 0) {
			char first = key.charAt(0);
			
			// 仅当首字符为小写字母时转为大写
			if ((first >= 'A' && first <= 'Z') || (first >= 'a' && first <= 'z')) {
				if (first >= 'a' && first <= 'z') {
					key = key.toUpperCase();
				}
			}
			
			// 转义单引号，防止拼接到SQL中出错
			key = key.replace("'", "''");
			
			// The quotes are added here because the callers concatenate the result straight into
			// "name like ..." with no argument binding.
			re = "'";
			re += key;
			re += "%";
			re += "'";
		}
		
		return re;
	}
	
	/**
	 * 通过首字母查询城市拼音和名字
	 * @param abc
	 * @return
	 */
	public String[] getChengshiNameForABC(String abc) {
		// Unlike the list-filling lookups, this binds abc + "%" as a query argument. It returns
		// "name PINYIN" entries sorted by Tools.nameListSort. A row with name "X" and pinyin "bei
		// jing" gives "X BEI JING". With no handle or no match, the result is an empty array.
		List<String> list = new ArrayList<String>();
		
		if (mDb != null) {
			String sql = "select * from " + TABLE_CHENGSHINAME + " where pinyin like ?";
			
			Cursor cursor = mDb.rawQuery(sql, new String[] { abc + "%" });
			
			if (cursor != null && cursor.getCount() != 0) {
				while (cursor.moveToNext()) {
					String name = cursor.getString(cursor.getColumnIndex("name"));
					String pinyin = cursor.getString(cursor.getColumnIndex("pinyin"));
					
					list.add(name + " " + pinyin.toUpperCase());
				}
				
				cursor.close();
			}
		}

		// Sorting happens after reading because the query has no ORDER BY.
		Tools.nameListSort(list);

		// Copies the list into an array of the same length, one entry per matching row.
		String[] cs = new String[list.size()];
		for (int i = 0; i < cs.length; i++) {
			cs[i] = list.get(i);
		}

		return cs;
	}
	
	/**
	 * 获取热门城市简便方法
	 * @return
	 */
	public String[] getHotCity(){
		// Expects the opened city table to carry a hotflag column. The rows are returned in
		// whatever order the query yields, with no sorting, as "name PINYIN" strings.
		List<String> list = new ArrayList<String>();
		
		if (mDb != null) {
			String sql = "select * from " + TABLE_CHENGSHINAME + " where hotflag = 1";
			
			Cursor cursor = mDb.rawQuery(sql, null);
			
			if (cursor != null && cursor.getCount() != 0) {
				while (cursor.moveToNext()) {
					String name = cursor.getString(cursor.getColumnIndex("name"));
					String pinyin = cursor.getString(cursor.getColumnIndex("pinyin"));
					
					list.add(name + " " + pinyin.toUpperCase());
				}
				
				cursor.close();
			}
		}

		String[] cs = new String[list.size()];
		for (int i = 0; i < cs.length; i++) {
			cs[i] = list.get(i);
		}

		return cs;
	}
	
	/**
	 * 得到匹配的酒店城市
	 * 
	 * @param key
	 * @param hotel_citys
	 */
	public void getHotelChengshiNames(String key, List<String> hotel_citys) {
		// Appends matches to hotel_citys without clearing it, highest quan first, as "name pinyin"
		// with the pinyin as stored. An exception part-way through leaves any rows already
		// appended in the list.
		if (mDb != null && key != null && key.length() > 0 && hotel_citys != null) {
			Cursor cursor = null;
			
			try {
				String condition = makeLikeTiaojian(key);
				cursor = mDb.query(TABLE_HOTEL_CHENGSHINAME, null,
						"name like " + condition + " or pinyin like " + condition, 
						null, null, null, "quan DESC");

				if (cursor != null) {
					while (cursor.moveToNext()) {
						String chengshi = cursor.getString(cursor.getColumnIndex("name"));
						String pinyin = cursor.getString(cursor.getColumnIndex("pinyin"));
						hotel_citys.add(chengshi + " " + pinyin);
					}
				}
			} catch (Exception e) {
				// The finally block still closes the cursor after this return.
				return;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}
	
	/**
	 * 得到匹配的F城市
	 * @param key
	 * @param hotel_citys
	 */
	public void getFChengshiNames(String key, List<String> hotel_citys) {
		// Same matching and ordering as getHotelChengshiNames, but against the F city table.
		if (mDb != null && key != null && key.length() > 0 && hotel_citys != null) {
			Cursor cursor = null;
			
			try {
				String condition = makeLikeTiaojian(key);
				cursor = mDb.query(TABLE_F_CHENGSHINAME, null,
						"name like " + condition + " or pinyin like " + condition, 
						null, null, null, "quan DESC");

				if (cursor != null) {
					while (cursor.moveToNext()) {
						String chengshi = cursor.getString(cursor.getColumnIndex("name"));
						String pinyin = cursor.getString(cursor.getColumnIndex("pinyin"));
						hotel_citys.add(chengshi + " " + pinyin);
					}
				}
			} catch (Exception e) {
				return;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}
	
	/**
	 * 读取权重最高的50个酒店城市
	 */
	public void getFront50HotelChengshiNames(List<String> hotel_citys) {
		// The "50" limit keeps only the heaviest fifty rows. On an error the stack trace is
		// printed and the rows read so far remain in the list.
		if (mDb != null && hotel_citys != null) {
			Cursor cursor = null;
			
			try {
				cursor = mDb.query(TABLE_HOTEL_CHENGSHINAME, null, 
						null, null, null, null, 
						"quan DESC", "50");

				if (cursor != null) {
					if (Tools.DEBUG) {
						Log.i(DEBUG_TAG, "TABLE_HOTEL_CHENGSHINAME Count : " + cursor.getCount());
					}
					
					while (cursor.moveToNext()) {
						String chengshi = cursor.getString(cursor.getColumnIndex("name"));
						String pinyin = cursor.getString(cursor.getColumnIndex("pinyin"));
						hotel_citys.add(chengshi + " " + pinyin);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}
	
	/**
	 * 读取权重最高的50个F城市
	 */
	public void getFront50FChengshiNames(List<String> hotel_citys) {
		// Top fifty F cities by weight, appended in descending quan order.
		if (mDb != null && hotel_citys != null) {
			Cursor cursor = null;
			
			try {
				cursor = mDb.query(TABLE_F_CHENGSHINAME, null, 
						null, null, null, null, 
						"quan DESC", "50");

				if (cursor != null) {
					if (Tools.DEBUG) {
						Log.i(DEBUG_TAG, "TABLE_F_CHENGSHINAME Count : " + cursor.getCount());
					}
					
					while (cursor.moveToNext()) {
						String chengshi = cursor.getString(cursor.getColumnIndex("name"));
						String pinyin = cursor.getString(cursor.getColumnIndex("pinyin"));
						hotel_citys.add(chengshi + " " + pinyin);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}
	
	/**
	 * 查询匹配的城市
	 */
	public void getChengshiNames(String key, List<String> hotel_citys) {
		// Matches the prefix against three columns: name, pinyin and py. Equal weights are ordered
		// by name ascending, so the output is stable for ties.
		if (mDb != null && key != null && key.length() > 0 && hotel_citys != null) {
			Cursor cursor = null;

			try {
				String condition = makeLikeTiaojian(key);
				cursor = mDb.query(TABLE_CHENGSHINAME, null, "name like " + condition + " or pinyin like " + condition + " or py like" + condition, null, null, null, "quan DESC,name ASC");

				if (cursor != null) {
					while (cursor.moveToNext()) {
						String chengshi = cursor.getString(cursor.getColumnIndex("name"));
						String pinyin = cursor.getString(cursor.getColumnIndex("pinyin"));
						hotel_citys.add(chengshi + " " + pinyin);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}
	
	/**
	 * Looks up the city for an exact station name and returns null when there is no row or on any
	 * exception. There is no mDb guard, but a null mDb throws NullPointerException inside the try,
	 * which is caught, so the result is then null as well.
	 */
	public String getCityByTrainStation(String statiion) {
		Cursor cursor = null;

		try {
			cursor = mDb.rawQuery("select city from table_city_trainstation where trainstation=?", new String[]{statiion});

			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndex("city"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return null;
	}
	
	/**
	 * Returns a new list of every city as "name pinyin", heaviest first. It returns null on any
	 * failure, including a null mDb, and an empty list for an empty table, so callers can tell the
	 * two cases apart.
	 */
	public List<String> getChengshiNamesAll() {
		Cursor cursor = null;
		List<String> list = new ArrayList<String>();
		
		try {
			String[] columns = new String[] {
					"name", "pinyin", "quan"
			};
			
			cursor = mDb.query(TABLE_CHENGSHINAME, columns, null, null, null, null, "quan DESC,name ASC");

			if (cursor == null) {
				return null;
			}
			
			while (cursor.moveToNext()) {
				String chengshi = cursor.getString(cursor.getColumnIndex("name"));
				String pinyin = cursor.getString(cursor.getColumnIndex("pinyin"));
				list.add(chengshi + " " + pinyin);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return list;
	}
	
	/**
	 * 按名字排序读取前50个城市
	 */
	public void getFront50ChengshiNames(List<String> hotel_citys) {
		// Ordered purely by name ascending with no regard to quan, and capped at fifty rows.
		if (mDb != null && hotel_citys != null) {
			Cursor cursor = null;
			
			try {
				cursor = mDb.query(TABLE_CHENGSHINAME, null, 
						null, null, null, null, 
						"name ASC", "50");

				if (cursor != null) {
					while (cursor.moveToNext()) {
						String chengshi = cursor.getString(cursor.getColumnIndex("name"));
						String pinyin = cursor.getString(cursor.getColumnIndex("pinyin"));
						hotel_citys.add(chengshi + " " + pinyin);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}
	
	/**
	 * 搜索匹配的车站
	 */
	public void getZhanNames(String key, List<String> city_statios) {
		// Station lookups read the zhan column and match the prefix against zhan or pinyin.
		if (mDb != null && key != null && key.length() > 0 && city_statios != null) {
			Cursor cursor = null;
		
			try {
				String condition = makeLikeTiaojian(key);
				cursor = mDb.query(TABLE_ZHANNAME, null,
						"zhan like " + condition + " or pinyin like " + condition, 
						null, null, null, "quan DESC");

				if (cursor != null) {
					while (cursor.moveToNext()) {
						String zhan = cursor.getString(cursor.getColumnIndex("zhan"));
						String pinyin = cursor.getString(cursor.getColumnIndex("pinyin"));
						city_statios.add(zhan + " " + pinyin);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}
	
	/**
	 * 读取权重最高的50个车站
	 */
	public void getFront50ZhanNames(List<String> city_statios) {
		// Top fifty stations by weight, appended as "zhan pinyin".
		if (mDb != null && city_statios != null) {
			Cursor cursor = null;
		
			try {
				cursor = mDb.query(TABLE_ZHANNAME, null,
						null, null, null, null, "quan DESC", "50");

				if (cursor != null) {
					while (cursor.moveToNext()) {
						String zhan = cursor.getString(cursor.getColumnIndex("zhan"));
						String pinyin = cursor.getString(cursor.getColumnIndex("pinyin"));
						city_statios.add(zhan + " " + pinyin);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}
	
	/**
	 * 得到匹配的车次
	 * 
	 * @param key
	 * @param hotel_citys
	 */
	public void getCheciNames(String key, List<String> hotel_citys) {
		// Appends bare train numbers, with no pinyin part, whose text starts with the prefix,
		// heaviest first.
		if (mDb != null && key != null && key.length() > 0 && hotel_citys != null) {
			Cursor cursor = null;
			
			try {
				String condition = makeLikeTiaojian(key);
				cursor = mDb.query(TABLE_CHECINAME, null, "checi like " + condition, null, null, null, "quan DESC");

				if (cursor != null) {
					while (cursor.moveToNext()) {
						String chengshi = cursor.getString(cursor.getColumnIndex("checi"));
						hotel_citys.add(chengshi);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}
	
	/**
	 * 前50车次
	 * 
	 * @param hotel_citys
	 */
	public void getFront50CheciNames(List<String> hotel_citys) {
		// Up to fifty train numbers by descending weight.
		if (mDb != null && hotel_citys != null) {
			Cursor cursor = null;
			
			try {
				cursor = mDb.query(TABLE_CHECINAME, null, null, null, null, null, "quan DESC", "50");

				if (cursor != null) {
					while (cursor.moveToNext()) {
						String chengshi = cursor.getString(cursor.getColumnIndex("checi"));
						hotel_citys.add(chengshi);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}
	
	/**
	 * 获得匹配的key
	 * 
	 * @param key
	 * @param keys
	 */
	public void getKeyNames(String key, List<String> keys) {
		// Appends keys that start with the prefix, heaviest first.
		if (mDb != null && key != null && key.length() > 0 && keys != null) {
			Cursor cursor = null;
			
			try {
				String condition = makeLikeTiaojian(key);
				cursor = mDb.query(TABLE_KEYNAME, null, "key like " + condition, null, null, null, "quan DESC");

				if (cursor != null) {
					while (cursor.moveToNext()) {
						String k = cursor.getString(cursor.getColumnIndex("key"));
						keys.add(k);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}
	
	/**
	 * 获得推荐key
	 * 
	 * @param keys
	 */
	public void getFront50KeyNames(List<String> keys) {
		// Up to fifty keys by descending weight, used as suggestions.
		if (mDb != null && keys != null) {
			Cursor cursor = null;
			
			try {
				cursor = mDb.query(TABLE_KEYNAME, null, null, null, null, null, "quan DESC", "50");

				if (cursor != null) {
					while (cursor.moveToNext()) {
						String k = cursor.getString(cursor.getColumnIndex("key"));
						keys.add(k);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}
	
	
	/**
	 * Reads quan from the first row named chengshi and writes quan + 1 to every row with that
	 * name, so quan 3 becomes 4. If there are duplicate names, all of them get the first row's
	 * value plus one. An unknown name changes nothing.
	 */
	public void hotelChengshiQuanAddOne(String chengshi) {
		if (mDb != null) {
			Cursor cursor = null;
			
			try {
				cursor = mDb.query(TABLE_HOTEL_CHENGSHINAME, null, "name=?", new String[] { chengshi }, null, null, null);

				if (cursor != null) {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						int q = cursor.getInt(cursor.getColumnIndex("quan"));
						q += 1;
						
						ContentValues cv = new ContentValues();
						cv.put("quan", q);
						mDb.update(TABLE_HOTEL_CHENGSHINAME, cv, "name=?", new String[] { chengshi });
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}
	
	/**
	 * 让F城市权重+1
	 * @param chengshi
	 */
	public void fChengshiQuanAddOne(String chengshi) {
		if (mDb != null) {
			Cursor cursor = null;
			
			try {
				cursor = mDb.query(TABLE_F_CHENGSHINAME, null, "name=?", new String[] { chengshi }, null, null, null);

				if (cursor != null) {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						int q = cursor.getInt(cursor.getColumnIndex("quan"));
						q += 1;
						
						ContentValues cv = new ContentValues();
						cv.put("quan", q);
						mDb.update(TABLE_F_CHENGSHINAME, cv, "name=?", new String[] { chengshi });
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}
	
	/**
	 * 让城市权重+1
	 * @param chengshi
	 */
	public void chengshiQuanAddOne(String chengshi){
		if (mDb != null) {
			Cursor cursor = null;
			
			try {
				cursor = mDb.query(TABLE_CHENGSHINAME, null, "name=?", new String[] { chengshi }, null, null, null);

				if (cursor != null) {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						int q = cursor.getInt(cursor.getColumnIndex("quan"));
						q += 1;
						
						ContentValues cv = new ContentValues();
						cv.put("quan", q);
						mDb.update(TABLE_CHENGSHINAME, cv, "name=?", new String[] { chengshi });
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}
	
	/**
	 * 让车站权重+1
	 * @param chezhan
	 */
	public void chezhanQuanAddOne(String chezhan){
		if (mDb != null) {
			Cursor cursor = null;
			
			try {
				cursor = mDb.query(TABLE_ZHANNAME, null, "zhan=?", new String[] { chezhan }, null, null, null);

				if (cursor != null) {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						int q = cursor.getInt(cursor.getColumnIndex("quan"));
						q += 1;
						
						ContentValues cv = new ContentValues();
						cv.put("quan", q);
						mDb.update(TABLE_ZHANNAME, cv, "zhan=?", new String[] { chezhan });
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}
	
	/**
	 * Unlike the city variants, a missing train number is inserted with quan 0. Its first use
	 * therefore stores 0, and the second use raises it to 1.
	 */
	public void checiQuanAddOne(String c) {
		if (mDb != null) {
			Cursor cursor = null;
			
			try {
				cursor = mDb.query(TABLE_CHECINAME, null, "checi=?", new String[] { c }, null, null, null);

				if (cursor != null) {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						int q = cursor.getInt(cursor.getColumnIndex("quan"));
						q += 1;
						
						ContentValues cv = new ContentValues();
						cv.put("quan", q);
						mDb.update(TABLE_CHECINAME, cv, "checi=?", new String[] { c });
					} else {
						insertNewCheciName(c, 0);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}
	
	/**
	 * A missing key is inserted with quan 0; an existing key has its quan incremented by one.
	 */
	public void keyQuanAddOne(String key) {
		if (mDb != null) {
			Cursor cursor = null;
			try {
				cursor = mDb.query(TABLE_KEYNAME, null, "key=?", new String[] { key }, null, null, null);

				if (cursor != null) {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						int q = cursor.getInt(cursor.getColumnIndex("quan"));
						q += 1;
						
						ContentValues cv = new ContentValues();
						cv.put("quan", q);
						
						mDb.update(TABLE_KEYNAME, cv, "key=?", new String[] { key });
					} else {
						insertNewKeyName(key, 0);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}
	
	/**
	 * 插入酒店城市
	 */
	private class InsertHotelChengshiNameTask extends AsyncTask<String, Integer, String> {
		/**
		 * Field initialisers run before the constructor body, so am is already set when hotel.txt
		 * is opened. If opening fails, reader stays null and doInBackground does nothing.
		 */
		private AssetManager am = mApplication.getAssets();
		private BufferedReader reader;
		private long start_date;
		
		public InsertHotelChengshiNameTask() {
			try {
				reader = new BufferedReader(new InputStreamReader(am.open("hotel.txt")));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		protected String doInBackground(String... params) {
			// Each line is expected as "name_pinyin". Lines with fewer than two
			// underscore-separated parts are skipped and do not count toward the 500.
			if (reader != null) {
				try {
					String line = reader.readLine();
					
					// The transaction wraps the single compound insert built below.
					mDb.beginTransaction();
					int count = 0;
					
					Log.i("test", Calendar.getInstance().getTimeInMillis() + "第一");
					
					StringBuffer sql = new StringBuffer();
					int quan = 0;
					
					// 最多拼接500条记录，合成一条insert语句
					while (!Tools.isEmpty(line)) {
						String ss[] = line.split("_");
						
						if (ss.length >= 2) {
							String name = ss[0];
							String pinyin = ss[1].trim();
							count++;
							
							// The first row starts with "select" and later rows with "union all
							// select". For example, "A_a" and "B_b" give " select 'A','a',0 union
							// all select 'B','b',0", which feeds one INSERT.
							if (count == 1) {
								sql.append(" select '").append(name).append("','").append(pinyin).append("',").append(quan);
							} else {
								sql.append(" union all select '").append(name).append("','").append(pinyin).append("',").append(quan);
							}
						}
						
						line = reader.readLine();
						// Forcing line to "" ends the loop once 500 rows have been gathered.
						if (count == 500) {
							line = "";
						}
					}
					
					insertNewHotelChengshiName(sql.toString(), "", 0);
					
					// Marking the transaction successful before endTransaction makes it commit;
					// without that mark, endTransaction rolls the insert back.
					mDb.setTransactionSuccessful();
					mDb.endTransaction();
					
					Log.i("test", Calendar.getInstance().getTimeInMillis() + "第一");
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						// The reader is closed in every case, because it is opened once in the
						// constructor for this task.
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
			// Start time, set on the UI thread, for the elapsed-time log in onPostExecute.
			start_date = System.currentTimeMillis();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if (Tools.DEBUG) {
				// Integer division reports whole seconds, so 2500 ms is logged as 2 s.
				Log.i(DEBUG_TAG,"InsertHotelChengshiTask UseTime : " + (System.currentTimeMillis() - start_date)/1000 + " s");
			}
		}
	}
	
	/**
	 * 插入F城市
	 */
	private class InsertFChengshiNameTask extends AsyncTask<String, Integer, String> {
		/**
		 * Loads fcs.txt into the F city table, using the same 500-row compound insert as
		 * InsertHotelChengshiNameTask.
		 */
		private AssetManager am = mApplication.getAssets();
		private BufferedReader reader;
		private long start_date;
		
		public InsertFChengshiNameTask() {
			try {
				reader = new BufferedReader(new InputStreamReader(am.open("fcs.txt")));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		protected String doInBackground(String... params) {
			if (reader != null) {
				try {
					String line = reader.readLine();
					
					// Wraps the batched F city insert in one transaction.
					mDb.beginTransaction();
					int count = 0;
					
					Log.i("test", Calendar.getInstance().getTimeInMillis() + "第二");
					
					StringBuffer sql = new StringBuffer();
					int quan = 0;
					
					// 最多拼接500条记录，合成一条insert语句
					while (!Tools.isEmpty(line)) {
					
						String ss[] = line.split("_");
						
						if (ss.length >= 2) {
							String name = ss[0];
							String pinyin = ss[1].trim();
							count++;
							
							if (count == 1) {
								sql.append(" select '").append(name).append("','").append(pinyin).append("',").append(quan);
							} else {
								sql.append(" union all select '").append(name).append("','").append(pinyin).append("',").append(quan);
							}
						}
						
						line = reader.readLine();
						// Stops after 500 accepted rows by blanking line.
						if (count == 500) {
							line = "";
						}
					}
					
					// A single execSQL call inserts every gathered row.
					insertNewFChengshiName(sql.toString(), "", 0);
					
					mDb.setTransactionSuccessful();
					mDb.endTransaction();
					
					Log.i("test", Calendar.getInstance().getTimeInMillis() + "第二");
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
			start_date = System.currentTimeMillis();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (Tools.DEBUG) {
				Log.i(DEBUG_TAG,"InsertFChengshiTask UseTime : " + (System.currentTimeMillis() - start_date)/1000 + " s");
			}
		}
	}
	
	/**
	 * 插入城市
	 */
	private class InsertChengshiNameTask extends AsyncTask<String, Integer, String> {
		/**
		 * Loads cs.txt into the city table one row per line. There is no 500-row cap, and the
		 * pinyin is computed here rather than read from the file.
		 */
		private AssetManager am = mApplication.getAssets();
		private BufferedReader reader;
		private long start_date;
		
		public InsertChengshiNameTask() {
			try {
				reader = new BufferedReader(new InputStreamReader(am.open("cs.txt")));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		protected String doInBackground(String... params) {
			if (reader != null) {
				try {
					String line = reader.readLine();
					
					// A single transaction covers every per-line insert, so the rows are committed
					// together at the end.
					mDb.beginTransaction();
					
					Log.i("test", Calendar.getInstance().getTimeInMillis() + "第三");
					
					while (!Tools.isEmpty(line)) {
					
						// Each line is expected as "name weight", separated by a single space,
						// with the weight parsed as an int.
						String ss[] = line.split(" ");
						
						if (ss.length >= 2) {
							String name = ss[0];
							int quan = Integer.parseInt(ss[1]);
							
							// 逐字取第一个拼音，空格分隔
							String pinyin = "";
							// Takes pinyin4j's first reading of each character, in its default
							// format with tone numbers, and joins them with spaces. A
							// two-character name could thus yield "bei3 jing1". Characters with no
							// reading return null and are skipped.
							for (int i = 0; i < name.length(); i++) {
								String[] py = PinyinHelper.toHanyuPinyinStringArray(name.charAt(i));
								
								if (py != null && py.length > 0) {
									pinyin += py[0];
									pinyin += " ";
								}
							}
							// Trimming removes the trailing space added after the last syllable.
							pinyin = pinyin.trim();
							
							// Unlike the other two tasks, this issues a separate insert for each
							// line.
							insertNewChengshiName(name, pinyin, quan);
						}
						
						line = reader.readLine();
					}
					
					mDb.setTransactionSuccessful();
					mDb.endTransaction();
					
					Log.i("test", Calendar.getInstance().getTimeInMillis() + "第三");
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
			start_date = System.currentTimeMillis();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Logs the load time in whole seconds when Tools.DEBUG is set.
			if (Tools.DEBUG) {
				Log.i(DEBUG_TAG,"InsertChengshiTask UseTime : " + (System.currentTimeMillis() - start_date)/1000 + " s");
			}
		}
	}
}
