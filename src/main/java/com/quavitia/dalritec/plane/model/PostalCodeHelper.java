/*
 * Copies a bundled SQLite postal-code database from the app assets into the directory given by
 * Tools.getDatabasePath(), then answers lookups on its postal_code table. The constructor only
 * prepares the file. open() must be called before any query; until then every query method returns
 * an empty list or an empty string. Lookups narrow step by step: sheng values, then shi values for
 * a sheng, then xian values for a sheng and shi, and finally the code for all three. close()
 * releases the handle so that open() can reopen it.
 */
package com.quavitia.dalritec.plane.model;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavitia.dalritec.plane.util.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 邮政编码 SQLite 数据库管理助手
 */
public class PostalCodeHelper {
	private SQLiteDatabase mDb;
	private String DBNAME = "";
	private File mDbFile;
	
	/* 因为数据库文件在 assets 目录下，无法打开并操作。所以必须拷贝到能够打开并操作的目录 */
	public PostalCodeHelper(Context context) {
		DBNAME = Tools.getDatabasePath() + "/postal_code_v3.1.db";
		mDbFile = new File(DBNAME);
		// The copy runs only when the file is absent, so an existing copy is reused as it is and
		// is not refreshed from assets.
		if(!mDbFile.exists())
		{
			FileOutputStream fos = null;
			try {
				mDbFile.createNewFile();
				fos = new FileOutputStream(mDbFile);
				AssetManager am = context.getAssets();
				if(am != null)
				{
					InputStream is = am.open("postal_code_v3.1.db");
					if(is != null) // 将数据库从assets目录下 拷贝到手机中的约定目录中
					{
						byte [] buff  = new byte[1024];
						int len;
						// Copies in 1024-byte chunks until read returns 0 or less at the end of
						// the stream.
						while((len = is.read(buff)) > 0)
							fos.write(buff, 0, len);
						fos.flush();
						fos.close();
						is.close();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				// A copy that fails part way is removed, so the next construction retries instead
				// of keeping a truncated file.
				mDbFile.delete();
			}finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	public void open()
	{
		// Opening is skipped when the copy is missing or a handle is already held, so repeated
		// calls reuse the one handle.
		if (mDbFile != null && mDbFile.exists() && mDb == null) {
			mDb = SQLiteDatabase.openOrCreateDatabase(mDbFile, null);
		}
	}
	
	public void close() {
		if (mDb != null) {
			mDb.close();
		}
		// Reset to null so that a later open() creates a fresh handle.
		mDb = null;
	}
	
	public List<String> getAllSheng() {
		List<String> shengs = new ArrayList<String>();
		
		if (mDb != null) {
			// Grouping by sheng makes each value appear once, and COLLATE LOCALIZED sorts the
			// values by the device locale.
			Cursor cur = mDb.query("postal_code", 
					new String[] { "sheng" }, 
					null, null,
					"sheng",
					null,
					"sheng COLLATE LOCALIZED");
			while(cur.moveToNext()) {
				shengs.add(cur.getString(cur.getColumnIndex("sheng")));
			}
			cur.close();
		}
		return shengs;
	}
	
	public List<String> getAllShiBySheng(String sheng) {
		List<String> shis = new ArrayList<String>();
		
		if (mDb != null) {
			Cursor cur = mDb.query("postal_code",
					new String [] { "shi" },
					"sheng=?",
					new String[] {sheng},
					"shi",
					null,
					"shi COLLATE LOCALIZED");
			while(cur.moveToNext()) {
				shis.add(cur.getString(cur.getColumnIndex("shi")));
			}
			cur.close();
		}
		return shis;
	}
	
	public List<String> getAllXianByShengAndShi(String sheng, String shi) {
		List<String> xians = new ArrayList<String>();
		
		if (mDb != null) {
			Cursor cur = mDb.query("postal_code", 
					new String [] { "xian" },
					"sheng=? and shi=?",
					new String [] {sheng, shi},
					"xian",
					null,
					"xian COLLATE LOCALIZED");
			while(cur.moveToNext()) {
				String xian = cur.getString(cur.getColumnIndex("xian"));
				// Values that Tools.isEmpty rejects are left out of the list.
				if (!Tools.isEmpty(xian)) {
					xians.add(xian);
				}
			}
			cur.close();
		}
		return xians;
	}
	
	public String getCodeByShengShiXian(String sheng, String shi, String xian) {
		if (mDb != null) {
			Cursor cur = mDb.query("postal_code", 
					new String [] { "code" }, 
					"sheng=? and shi=? and xian=?", 
					new String[] { sheng, shi, xian }, 
					"code", 
					null, 
					null, "1");
			// Only the first row counts because the limit is "1". With no matching row, or with no
			// open database, the method falls through and returns "".
			if (cur.getCount() > 0) {
				cur.moveToNext();
				String code = cur.getString(cur.getColumnIndex("code"));
				cur.close();
				return code;
			}
			cur.close();
		}
		return "";
	}
}
