/*
 * Keeps a searchhistory table of depart and arrive pairs with a search count, stored in
 * searchhistory.db through SQLiteOpenHelper. open() caches a writable handle. Until open() has
 * run, and after close(), every other method does nothing or returns an empty result. Recording a
 * search increments the count of an existing pair or inserts a new row, and the history is read
 * back as the ten most counted pairs.
 */
package com.quavitia.dalritec.plane.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quavitia.dalritec.plane.bean.SearchHistory;

import java.util.ArrayList;

/**
 * 搜索历史记录数据库  
 */
public class SearchHistoryDatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "searchhistory.db";
	/**
	 * At version 1, onUpgrade has nothing to migrate. Raising this number would call its empty
	 * body and leave the table unchanged.
	 */
	private static final int DATABASE_VERSION = 1;
	
	private SQLiteDatabase db;
	
	public SearchHistoryDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "create table searchhistory ( depart text default '', arrive text default '', date text default '', count integer default 0 );";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	public void open() {
		if (db == null) {
			db = this.getWritableDatabase();
		}
	}
	
	/**
	 * Overrides SQLiteOpenHelper.close to also drop the cached handle, so a later open() fetches a
	 * new one.
	 */
	@Override
	public void close() {
		if (db != null) {
			db.close();
		}
		db = null;
	}
	
	public void updateSearchHistory(SearchHistory item) {
		if (db != null) {
			if (item != null) {
				Cursor cur = null;
				try {
					// 没有就添加，有了就更新
					cur = db.query("searchhistory", null, 
							"depart=? and arrive=?", 
							new String[] {item.getDepart(), item.getArrive()},
							null, null, null);
					// A pair is matched on depart and arrive only; date takes no part in the
					// lookup.
					if (cur != null && cur.getCount() > 0) {
						cur.moveToFirst();
						int count =  cur.getInt(cur.getColumnIndex("count"));
						count += 1;
						// The stored count plus one is written into the caller's item, so
						// getContentValues carries the new count into the update; for example, a
						// stored 3 becomes 4.
						item.setCount(count); // 增加搜索次数
						db.update("searchhistory", 
								item.getContentValues(),
								"depart=? and arrive=?", 
								new String[] {item.getDepart(), item.getArrive()});
					}
					else {
						db.insert("searchhistory", null, item.getContentValues());
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				finally {
					if (cur != null) cur.close();
				}
			}
		}
	}
	
	public void deleteSearch(SearchHistory item) {
		if (db != null) {
			if (item != null) {
				// Removes every row with this depart and arrive pair.
				db.delete("searchhistory", 
						"depart=? and arrive=?", 
						new String[] {item.getDepart(), item.getArrive()});
			}
		}
	}
	
	/**
	 * 获取最常使用的10条搜索记录. 返回十条按出现频率由高到低排序的items
	 * @return list of SearchHistory 
	 */
	public ArrayList<SearchHistory> getLimit10SearchHistory() {
		ArrayList<SearchHistory> items = new ArrayList<SearchHistory>();
		if (db != null) {
			Cursor cur = null;
			try {
				// Rows are ordered by count descending with limit "10", so at most ten come back.
				// Rows with equal counts have no fixed order among them.
				cur = db.query("searchhistory", null, 
						null, 
						null, 
						null, null,
						"count desc",
						"10");
				if (cur != null) {
					while(cur.moveToNext()) {
						SearchHistory item = new SearchHistory();
						item.setValuesWithCursor(cur);
						items.add(item);
					}
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			finally {
				if (cur != null) cur.close();
			}
		}
		return items;
	}
	
	// 是否存在搜索历史记录
	public boolean hasSearchHistory() {
		// Loads up to ten rows just to test for at least one. Returns false when the database is
		// not open.
		ArrayList<SearchHistory> items = getLimit10SearchHistory();
		return items.size() > 0;
	}
}
