/*
 * Keeps a city lookup database as two SQLite files in Tools.getDatabasePath(): every query uses
 * one file opened read-only, and every change goes to a second file opened read-write. Both files
 * are seeded from the bundled asset of the same name. The single instance from
 * getCitiesDatabaseHelper runs checkDatabase once; it copies the asset into any missing file or,
 * when the write copy already exists, copies that file over the read copy. Server city-code
 * updates and search counts go to the write copy, and updateDataByCityCodeResult then closes both
 * handles and copies the write file over the read file. The read methods reopen the read file
 * lazily, and the static handles are guarded by two lock objects plus the instance monitor.
 */
package com.quavitia.dalritec.plane.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.quavitia.dalritec.plane.bean.City;
import com.quavitia.dalritec.plane.model.http.CityCodeResult;
import com.quavitia.dalritec.plane.util.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 常用城市与热门关注城市SQLite数据库读写封装
 */
public class CitiesDatabaseHelper {
	/**
	 * Read-only handle on the DATABASE_NAME file; null until a read method opens it and again
	 * after close(), so each query method reopens it on demand.
	 */
	private static SQLiteDatabase rdb;
	/**
	 * Read-write handle on the DATABASE_NAME_NEW file, the only copy this class ever modifies.
	 */
	private static SQLiteDatabase wdb;
	/**
	 * Zero-length arrays used only as monitors: sync_read guards rdb and sync_write guards wdb.
	 */
	private static byte[] sync_read = new byte[0];
	private static byte[] sync_write = new byte[0];
	
	public static final String DATABASE_NAME = "kxcities4.1.db";
	/**
	 * Name of the writable copy; DATABASE_NAME itself is both the asset name and the read copy's
	 * file name.
	 */
	public static final String DATABASE_NAME_NEW = DATABASE_NAME + ".new.db";
	public static final int DATABASE_VERSION = 1;
	
	public static final String TABLE_VERSION = "version";
	public static final String TABLE_CITIES = "cities";
	
	/**
	 * Replaces the read copy with a byte-for-byte copy of the write copy, in 8 KB chunks. The
	 * target is deleted and recreated first, so if the source cannot be opened the read copy is
	 * left as an empty file. updateDataByCityCodeResult closes both handles before calling it.
	 */
	public void useNewDbFile() {
    	File f = new File(Tools.getDatabasePath() + "/" + DATABASE_NAME);
    	if (f.exists()) {
    		f.delete();
    	}
    	FileOutputStream out = null;
    	try {
    		f.createNewFile();
    		out = new FileOutputStream(f);
    		
    		//从新建立的db文件拷贝数据
    		InputStream in = new FileInputStream(Tools.getDatabasePath() + "/" + DATABASE_NAME_NEW);
    		if (in != null) {
    			byte[] buffer = new byte[1024*8];
    			
    			int len;
    			while ((len = in.read(buffer)) > 0) {
    				out.write(buffer, 0, len);
    			}
    			out.flush();
    			out.close();
    			in.close();
    		}
    		
    	} catch (IOException ioe) {
    		ioe.printStackTrace();
    	} finally {
    		if (out != null) {
    			try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
    		}
    	}
	}
	
	
	private static CitiesDatabaseHelper me = null;
	/**
	 * Creates the shared instance on the first call only, so the constructor, and with it
	 * checkDatabase and any file copying, runs once with that call's context.
	 */
	public static CitiesDatabaseHelper getCitiesDatabaseHelper(Context context) {
		if (me == null) {
			me = new CitiesDatabaseHelper(context);
		}
		return me;
	}
	private CitiesDatabaseHelper(Context context) {
    	checkDatabase(context);
    }
    
    /**
     * Builds a quoted SQL LIKE literal that matches text starting with the keyword's first
     * character and containing each following character in order, with anything in between. A
     * keyword whose first character is a lower-case ASCII letter is upper-cased as a whole; any
     * other keyword keeps its case. Example: "bj" becomes "BJ" and then 'B%J%'. Null or empty
     * input yields an empty string.
     */
    private String makeLikeSelection(String v) {
    	String s = "";
    	if (v != null && v.length()> 0) {
    		if (v.charAt(0) >= 'A' && v.charAt(0) <= 'Z' || v.charAt(0) >= 'a' && v.charAt(0) <= 'z') {
    			if (v.charAt(0) >= 'a' && v.charAt(0) <= 'z') {
    				v = v.toUpperCase();
    			}
    		}
    		// Quoting is done by hand because the result is spliced into the selection text, not
    		// passed as a bound argument.
    		s = "\'";
    		for(int i = 0; i < v.length(); i++) {
    			char ch = v.charAt(i);
    			// 单引号转义，避免破坏SQL语句
    			s += (ch == '\'' ? "''" : String.valueOf(ch)) + "%";
    		}
    		s += "\'";
    	}
    	return s;
    }
    
    /**
     * 检测数据库文件是否存在，如果不存在，则从assets拷贝新建，创建构造函数的时候执行构建操作
     * @param context
     */
    public void checkDatabase(Context context) {
    	// When the write copy is missing, both files are seeded from the asset: the write copy
    	// always, the read copy only if it is also absent. When the write copy exists, it is
    	// copied over the read copy so reads see earlier changes.
    	File f = new File(Tools.getDatabasePath() + "/" + DATABASE_NAME_NEW);
    	if (!f.exists()) {
    		FileOutputStream out = null;
    		
    		try {
	    		//第一步，先复制一份，作为更新备胎
	    		f.createNewFile();
	    		out = new FileOutputStream(f);
	    		
		    	//从assets拷贝数据库文件
		    	AssetManager am = context.getAssets();
				if (am != null) {
					InputStream is = am.open(DATABASE_NAME);
					if (is != null) {
						byte[] buffer = new byte[1024*8];
						
						int len;
						while ((len = is.read(buffer)) > 0) {
							out.write(buffer, 0, len);
						}
						out.flush();
						out.close();
						is.close();
					}
				}
				
	    	} catch (IOException ioe) {
	    		ioe.printStackTrace();
	    		// Removes a partial copy so the next start seeds it again instead of treating the
	    		// file as present.
	    		f.delete();
    		} finally {
        		if (out != null) {
        			try {
    					out.close();
    				} catch (IOException e) {
    					e.printStackTrace();
    				}
        		}
        	}
    		
    		File f1 = new File(Tools.getDatabasePath() + "/" + DATABASE_NAME);
    		// An existing read copy is kept even though the write copy was just seeded from the
    		// asset, so the two files can differ until the next useNewDbFile.
    		if (!f1.exists()) {
    			out = null;
    			
    			try {
    				f1.createNewFile();
    				out = new FileOutputStream(f1);
    				
    				//从assets拷贝数据库文件
    				AssetManager am = context.getAssets();
    				if (am != null) {
    					InputStream is = am.open(DATABASE_NAME);
    					if (is != null) {
    						byte[] buffer = new byte[1024*8];
    						
    						int len;
    						while ((len = is.read(buffer)) > 0) {
    							out.write(buffer, 0, len);
    						}
    						out.flush();
    						out.close();
    						is.close();
    					}
    				}
    				
    			} catch (IOException ioe) {
    				ioe.printStackTrace();
    				f1.delete();
    			} finally {
    				if (out != null) {
    					try {
    						out.close();
    					} catch (IOException e) {
    						e.printStackTrace();
    					}
    				}
    			}
    		}
    	} else {
    		useNewDbFile();
    	}
    }
    
    /**
     * Opens the handle only when none is open and the file exists; a SQLException is logged and
     * leaves rdb null, which every read method answers with its default result.
     */
    private synchronized void openReadDb() {
    	synchronized(sync_read) {
	    	try {
	    		File f = new File(Tools.getDatabasePath() + "/" + DATABASE_NAME);
	    		if (rdb == null && f.exists()) {
	    			rdb = SQLiteDatabase.openDatabase(f.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
	    		}
	    	} catch (SQLException se) {
	    		se.printStackTrace();
	    	}
    	}
    }
    
    /**
     * Resetting rdb to null makes the next read reopen the file, for example after useNewDbFile
     * has replaced it.
     */
    private synchronized void closeReadDb() {
    	synchronized(sync_read) {
    		if (rdb != null) {
				rdb.close();
			}
			rdb = null;
    	}
    }
    
    /**
     * Same pattern as openReadDb, but on the write copy with read-write access.
     */
    private synchronized void openWriteDb() {
    	synchronized(sync_write) {
	    	try {
	    		File f = new File(Tools.getDatabasePath() + "/" + DATABASE_NAME_NEW);
	    		if (wdb == null && f.exists()) {
	        		wdb = SQLiteDatabase.openDatabase(f.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
	    		}
	    	} catch (SQLException se) {
	    		se.printStackTrace();
	    	}
    	}
    }
    
    private synchronized void closeWriteDb() {
    	synchronized(sync_write) {
    		if (wdb != null) {
				wdb.close();
			}
			wdb = null;
    	}
    }
    
    /**
     * Each opener does nothing when its handle is already open.
     */
    public synchronized void open() {
    	openReadDb();
    	openWriteDb();
    }
    
    /**
     * Both handles are closed before useNewDbFile rewrites the read file; later calls reopen
     * lazily.
     */
    public synchronized void close() {
    	closeReadDb();
    	closeWriteDb();
    }
    
    /**
     * 更新所有数据，停止查询的同时更新数据
     * @param result
     */
    public synchronized void updateDataByCityCodeResult(CityCodeResult result) {
    	// wdb stays null when the write file is missing or fails to open; then the whole update is
    	// skipped and the stored version stays unchanged.
    	if (wdb == null) {
    		openWriteDb();
    	}
    	
    	if (result != null && wdb != null) {
	    	synchronized(sync_write) {
		    	// Only a result that carries new data updates the table. Otherwise nothing is
		    	// written.
		    	if (result.hasNewData()) {
		    		// Rows of listed codes are updated below, so their cy, hot and ly values are
		    		// kept. Rows inserted here set no cy, hot or ly.
		    		ArrayList<JSONObject> codes = result.getCodeJsonList();
		    		// Each entry runs in its own try, so a malformed entry or failing query is
		    		// logged and only that code is skipped; the others still apply and the version
		    		// is still written.
		    		for (int i = 0; i < codes.size(); i++) {
		    			Cursor cur = null;
		    			try {
		    				JSONObject json = codes.get(i);
			    			String code = json.optString("city_code");
			    			String name = json.optString("city_name");
			    			// Pinyin is stored upper-case, in line with the upper-casing in
			    			// makeLikeSelection.
			    			String pinyin = json.optString("city_pinyin").toUpperCase();
			    			
			    			// Existing rows for this code, one per alias; the cursor stays open
			    			// through the alias loop so its rows can be compared with the new
			    			// alias list afterwards.
			    			cur = wdb.query(TABLE_CITIES, null, "code = ?", new String[] { code }, null, null, null);
			    			if (cur != null && cur.getCount() > 0) {
			    				if (Tools.DEBUG) {
			    					Log.i("CitiesDatabaseHelper", "Update Cities Data : code = " + code + ", name = " + name);
			    				}
			    				
			    				//************ 处理转义的情况 ************//
		    					JSONArray alias = json.optJSONArray("city_alias");
		    					// A code with aliases is stored as one row per alias, keyed by
		    					// code together with zhuanyi.
		    					if (alias != null && alias.length() > 0) {
		    						ArrayList<String> aliasnames = new ArrayList<String>();
		    						
		    						for (int j = 0; j < alias.length(); j++) {
		    							JSONObject johj = alias.optJSONObject(j);
		    							String zhuanyi = johj.optString("city_name");
		    							String zypinyin = johj.optString("city_pinyin").toUpperCase();
		    							
		    							aliasnames.add(zhuanyi);
		    							
		    							// Upsert per alias: the row with this code and alias name
		    							// is updated if present, otherwise inserted.
		    							Cursor curzy = wdb.query(TABLE_CITIES, null, "code = ? and zhuanyi = ?", new String[] { code, zhuanyi }, null, null, null);
		    							if (curzy != null && curzy.getCount() > 0) {
		    								ContentValues values = new ContentValues();
			    							values.put("code", code);
			    							values.put("city", name);
			    							values.put("pinyin", pinyin);
			    							values.put("zhuanyi", zhuanyi);
			    							values.put("zypinyin", zypinyin);
			    							wdb.update(TABLE_CITIES, values, "code = ? and zhuanyi = ?", new String[]{code, zhuanyi});
		    							} else {
		    								ContentValues values = new ContentValues();
			    							values.put("code", code);
			    							values.put("city", name);
			    							values.put("pinyin", pinyin);
			    							values.put("zhuanyi", zhuanyi);
			    							values.put("zypinyin", zypinyin);
			    							wdb.insert(TABLE_CITIES, null, values);
		    							}
		    							
		    						}
		    						
		    						
		    						//拿到之前保存过的数据，前后比较
		    						while(cur.moveToNext()) {
			    						// Prunes rows whose alias is no longer listed. Example:
			    						// old rows with zhuanyi A and B, new aliases A and C: A is
			    						// updated, C inserted, B deleted. An old row with an empty
			    						// zhuanyi is deleted here too, unless some alias name is
			    						// itself empty.
			    						String zhuanyi = cur.getString(cur.getColumnIndex("zhuanyi"));
			    						
			    						if (!aliasnames.contains(zhuanyi)) {
			    							wdb.delete(TABLE_CITIES, "code = ? and zhuanyi = ?", new String[]{code, zhuanyi});
			    						}
			    					}
		    					} else {
		    						// Without aliases, every row of this code is kept and
		    						// rewritten with the new name and pinyin and empty alias
		    						// columns.
		    						ContentValues values = new ContentValues();
									values.put("code", code);
									values.put("city", name);
									values.put("pinyin", pinyin);
									values.put("zhuanyi", "");
									values.put("zypinyin", "");
									wdb.update(TABLE_CITIES, values, "code = ?", new String[]{code});
		    					}
		    					//************ 处理转义的情况 end ************//
			    				
			    			} else {
			    				
			    				//************ 处理转义的情况 ************//
		    					JSONArray alias = json.optJSONArray("city_alias");
		    					
		    					// A code not yet in the table gets one row per alias, or a single
		    					// row with empty alias columns.
		    					if (alias != null && alias.length() > 0) {
		    						for (int j = 0; j < alias.length(); j++) {
		    							JSONObject johj = alias.optJSONObject(j);
		    							String zhuanyi = johj.optString("city_name");
		    							String zypinyin = johj.optString("city_pinyin").toUpperCase();
		    							
		    							ContentValues values = new ContentValues();
		    							values.put("code", code);
		    							values.put("city", name);
		    							values.put("pinyin", pinyin);
		    							values.put("zhuanyi", zhuanyi);
		    							values.put("zypinyin", zypinyin);
		    							wdb.insert(TABLE_CITIES, null, values);
		    						}
		    					} else {
		    						ContentValues values = new ContentValues();
									values.put("code", code);
									values.put("city", name);
									values.put("pinyin", pinyin);
									values.put("zhuanyi", "");
									values.put("zypinyin", "");
									wdb.insert(TABLE_CITIES, null, values);
		    					}
		    					//************ 处理转义的情况 end ************//
			    				
			    			}
		    			} catch (Exception e) {
		    				e.printStackTrace();
		    			} finally {
		    				if (cur != null) {
		    					cur.close();
		    				}
		    			}
		    		}
		    		
		    		// All version rows are updated; a row is inserted only when the update changed
		    		// none.
		    		ContentValues vs = new ContentValues();
		    		vs.put("version", result.getVersion());
		    		int c = wdb.update(TABLE_VERSION, vs, null, null);
		    		if (c <= 0) {
		    			wdb.insert(TABLE_VERSION, null, vs);
		    		}
		    		
		    		// Closes both handles and then copies the write file over the read file, so
		    		// later reads reopen it and see the new data.
		    		close();
		    		useNewDbFile();
		    	}
	    	}
    	}
    	return;
    }
    
    /**
     * 获取城市中转义的数据版本号
     * @return
     */
    public int getDataVersion() {
    	// Reads the version from the read copy but seeds a missing row in the write copy, so a 0
    	// row written here reaches reads only after the next useNewDbFile. Returns 0 when there is
    	// no row, no handle or an error.
    	if (rdb == null) {
    		openReadDb();
    	}
    	if (wdb == null) {
    		openWriteDb();
    	}
    	
    	if (rdb != null) {
	    	synchronized(sync_read) {
	    		Cursor cur = null;
	    		try {
	    			// The limit of 1 means only the first version row is read.
	    			cur = rdb.query(CitiesDatabaseHelper.TABLE_VERSION, null, null, null, null, null, null, "1");
	    			if (cur != null && cur.getCount() > 0) {
	    				if (cur.moveToFirst()) {
	    					return cur.getInt(cur.getColumnIndex("version"));   
	    				}
	    			} else {
	    				ContentValues c = new ContentValues();
	    				c.put("version", 0);
	    				if (wdb != null)  {
	    					wdb.insert(CitiesDatabaseHelper.TABLE_VERSION, null, c);
	    				}
	    			}
	    		} catch (Exception e) {
	    			e.printStackTrace();
	    		} finally {
	    			if (cur != null) {
	    				cur.close();
	    			}
	    		}
	    	}
    	}
    	return 0;
    }
    
    /**
     * 更新最近查询的机票查询中的出发或者到达城市的查询次数的检索值
     * @param departname
     * @param arrivename
     */
    public synchronized void updateRecentCities(String departname, String arrivename) {
    	// Counts go to the write copy only; the read methods see them once useNewDbFile copies
    	// that file over the read copy, at the next checkDatabase or data update.
    	if (wdb == null) {
    		openWriteDb();
    	}
    	if (wdb != null) {
    		synchronized(sync_write) {
	    		Cursor cur = null;
	    		// Raises the search count cy of both cities. Each matching row reads its own cy
	    		// and then sets cy+1 on every row with that city name, so a city stored as several
	    		// rows with equal counts ends one higher, not one per row. Example: two rows of
	    		// one city at cy 2 both write 3.
	    		cur = wdb.query(TABLE_CITIES, null, "city=? or city=?", new String[]{departname, arrivename}, null, null, null);
				if (cur != null && cur.getCount() > 0) {
					while (cur.moveToNext()) {
						String name = cur.getString(cur.getColumnIndex("city"));
						int cy = cur.getInt(cur.getColumnIndex("cy"));
						cy = cy + 1;
						ContentValues cv = new ContentValues();
						cv.put("cy", cy);
						wdb.update(TABLE_CITIES, cv, "city=?", new String[]{name});
					}
				}
				if (cur != null) {
					cur.close();
				}
	    	}
    	}
    }
    
    
    /**
     * 获取取城市名字获取城市CODE
     * @param name
     * @return
     */
    public String getCodeByName(String name) {
    	if (rdb == null) {
    		openReadDb();
    	}
    	
    	if (rdb != null) {
	    	synchronized(sync_read) {
	    		Cursor cur = null;
	    		try {
	    			// Returns the code of the first row with this city name, or an empty string
	    			// when none matches, the file cannot be opened or the query fails.
	    			cur = rdb.query(TABLE_CITIES, new String[]{"code"}, "city = ?", new String[]{name}, null, null, null);
					if (cur != null && cur.getCount() > 0) {
						if (cur.moveToFirst()) {
							return cur.getString(cur.getColumnIndex("code"));
						}
					}
	    		} catch (Exception e) {
	    			e.printStackTrace();
	    		} finally {
	    			if (cur != null) {
	    				cur.close();
	    			}
	    		}
	    	}
    	}
    	return "";
    }
    
    /**
     * 根据CODE获取城市中文名称
     * @param code
     * @return
     */
    public String getNameByCode(String code) {
    	if (rdb == null) {
    		openReadDb();
    	}
    	
    	if (rdb != null) {
	    	synchronized(sync_read) {
	    		Cursor cur = null;
	    		try {
	    			// Returns the city of the first row with this code, with the same empty-string
	    			// fallbacks as getCodeByName.
	    			cur = rdb.query(TABLE_CITIES, new String[]{"city"}, "code = ?", new String[]{code}, null, null, null);
					if (cur != null && cur.getCount() > 0) {
						if (cur.moveToFirst()) {
							return cur.getString(cur.getColumnIndex("city"));
						}
					}
	    		} catch (Exception e) {
	    			e.printStackTrace();
	    		} finally {
	    			if (cur != null) {
	    				cur.close();
	    			}
	    		}
	    	}
    	}
    	return "";
    }
    
    /**
     * 获取历史查询的纪录——最多10
     * @return
     */
    public ArrayList<City> getRecentCities() {
    	if (rdb == null) {
    		openReadDb();
    	}
    	
    	ArrayList<City> list = new ArrayList<City>();
    	
    	if (rdb != null) {
	    	synchronized(sync_read) {
	    		Cursor cur = null;
	    		try {
	    			// Grouping by city yields one row per city name even when it has several alias
	    			// rows; the ten most searched come first. The title entry is added even when
	    			// no city matches, so the list holds at most eleven items.
	    			cur = rdb.query(TABLE_CITIES, null, "cy > 0", null, "city", null, "cy DESC", "10");
					if (cur != null) {
						City city = new City();
						city.setIstitle(true);
						city.setTitle("最近的查询");
						list.add(city);
						
						while (cur.moveToNext()) {
							City c = new City();
							c.setValuesWithCursor(cur);
							list.add(c);
						}
					}
	    		} catch (Exception e) {
	    			e.printStackTrace();
	    		} finally {
	    			if (cur != null) {
	    				cur.close();
	    			}
	    		}
	    	}
    	}
    	return list;
    }
    
    /**
     * 常用城市，搜索程度高的城市
     * @return
     */
    public ArrayList<City> getChangyongCities() {
    	if (rdb == null) {
    		openReadDb();
    	}
    	
    	ArrayList<City> list = new ArrayList<City>();
    	
    	if (rdb != null) {
	    	synchronized(sync_read) {
	    		Cursor cur = null;
	    		try {
					// Same as getRecentCities without the limit: every city searched at least
					// once, most searched first.
					cur = rdb.query(TABLE_CITIES, null, "cy > 0", null, "city", null, "cy DESC");
					if (cur != null) {
						City city = new City();
						city.setIstitle(true);
						city.setTitle("常用城市");
						list.add(city);
						
						while (cur.moveToNext()) {
							City c = new City();
							c.setValuesWithCursor(cur);
							list.add(c);
						}
					}
	    		} catch (Exception e) {
	    			e.printStackTrace();
	    		} finally {
	    			if (cur != null) {
	    				cur.close();
	    			}
	    		}
	    	}
    	}
    	return list;
    }
    
    /**
     * 获取热门城市
     * @return
     */
    public ArrayList<City> getHotCities() {
    	if (rdb == null) {
    		openReadDb();
    	}
    	
    	ArrayList<City> list = new ArrayList<City>();
    	
    	if (rdb != null) {
	    	synchronized(sync_read) {
	    		Cursor cur = null;
	    		try {
		    		// Cities with a positive hot value, one per name, in pinyin order, after a
		    		// title entry.
		    		cur = rdb.query(TABLE_CITIES, null, "hot > 0", null, "city", null, "pinyin ASC");
					if (cur != null) {
						City city = new City();
						city.setIstitle(true);
						city.setTitle("热门城市");
						list.add(city);
						
						while (cur.moveToNext()) {
							City c = new City();
							c.setValuesWithCursor(cur);
							list.add(c);
						}
					}
	    		} catch (Exception e) {
	    			e.printStackTrace();
	    		} finally {
	    			if (cur != null) {
	    				cur.close();
	    			}
	    		}
	    	}
    	}
    	return list;
    }
    
    /**
     * 获取旅游城市
     * @return
     */
    public ArrayList<City> getLvyouCities() {
    	if (rdb == null) {
    		openReadDb();
    	}
    	
    	ArrayList<City> list = new ArrayList<City>();
    	
    	if (rdb != null) {
	    	synchronized(sync_read) {
	    		Cursor cur = null;
	    		try {
		    		// As getHotCities, but selected on the ly column.
		    		cur = rdb.query(TABLE_CITIES, null, "ly > 0", null, "city", null, "pinyin ASC");
					if (cur != null) {
						City city = new City();
						city.setIstitle(true);
						city.setTitle("旅游城市");
						list.add(city);
						
						while (cur.moveToNext()) {
							City c = new City();
							c.setValuesWithCursor(cur);
							list.add(c);
						}
					}
	    		} catch (Exception e) {
	    			e.printStackTrace();
	    		} finally {
	    			if (cur != null) {
	    				cur.close();
	    			}
	    		}
	    	}
    	}
    	return list;
    }
    
    /**
     * 全部城市查询
     * @return
     */
    public ArrayList<City> getAllCities() {
    	if (rdb == null) {
    		openReadDb();
    	}
    	
    	ArrayList<City> list = new ArrayList<City>();
    	
    	if (rdb != null) {
	    	synchronized(sync_read) {
	    		Cursor cur = null;
	    		try {
		    		// Every city once, sorted by pinyin, with a title entry inserted before each
		    		// run of equal getFchar values. Example: values A, A, B give title A, city,
		    		// city, title B, city. tc starts as "#", so the first city gets a title unless
		    		// its value is "#".
		    		cur = rdb.query(TABLE_CITIES, null, null, null, "city", null, "pinyin ASC");
					if (cur != null) {
						String tc = "#";
						
						while (cur.moveToNext()) {
							City c = new City();
							c.setValuesWithCursor(cur);
							
							if (!tc.equals(c.getFchar())) {
								tc = c.getFchar();
								City _c = new City();
								_c.setIstitle(true);
								_c.setTitle(tc);
								
								list.add(_c);
							}
							list.add(c);
						}
					}
	    		} catch (Exception e) {
	    			e.printStackTrace();
	    		} finally {
	    			if (cur != null) {
	    				cur.close();
	    			}
	    		}
	    	}
    	}
    	
    	return list;
    }
    
    /**
     * 机票查询，输入的实时查询
     * @param list
     * @param keywords
     * @return
     */
    public ArrayList<City> getSearchInputCities(ArrayList<City> list, String keywords) {
    	if (rdb == null) {
    		openReadDb();
    	}
    	
    	if (rdb != null && list != null) {
	    	synchronized(sync_read) {
	    		Cursor cur = null;
	    		try {
	    			// The same pattern is spliced in for each of the four columns, so a row
	    			// matches when its city name, pinyin or either alias column fits.
	    			String words = makeLikeSelection(keywords);
	    			cur = rdb.query(TABLE_CITIES, null, "city like " + words + 
	    			" or pinyin like " + words +
	    			" or zhuanyi like " + words +
	    			" or zypinyin like " + words, null, "city", null, "pinyin ASC");
					if (cur != null) {
						// The caller's list is cleared only after the query succeeds, so on an
						// exception it is returned unchanged; with a null list nothing runs and
						// null is returned.
						list.clear();
						
						City sort = new City();
						sort.setIstitle(true);
						sort.setTitle("搜索结果");
						list.add(sort);
						
						while (cur.moveToNext()) {
							City c = new City();
							c.setValuesWithCursor(cur);
							list.add(c);
						}
					}
	    		} catch (Exception e) {
	    			e.printStackTrace();
	    		} finally {
	    			if (cur != null) {
	    				cur.close();
	    			}
	    		}
	    	}
    	}
    	return list;
    }
}
