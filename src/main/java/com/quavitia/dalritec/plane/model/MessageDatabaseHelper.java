/*
 * Stores IDs of messages already read in a single-column SQLite table created on first open,
 * through one shared helper instance. open() must run before insertReadedMessageId or
 * getAllReadedMessageIds; until then mDb is null, inserts are dropped and the list comes back
 * empty.
 */
package com.quavitia.dalritec.plane.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quavitia.dalritec.plane.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class MessageDatabaseHelper extends SQLiteOpenHelper {

	private static MessageDatabaseHelper me;
	/** 数据库名 */
	private static String DBNAME = "MessageData.db";
	public static final int VERSION = 1;
	private SQLiteDatabase mDb = null;
	
	private static final String TABLE_READED_MESSAGE_LIST = "table_readed_message_list";
	private static final String CREATE_TABLE_READED_MESSAGE_LIST = "CREATE TABLE " + TABLE_READED_MESSAGE_LIST
			+ " (msg_id TEXT );";

	private MessageDatabaseHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	/**
	 * Lazily creates the shared instance; later calls ignore their Context.
	 */
	public static MessageDatabaseHelper getInstance(Context ctx) {
		if (me == null) {
			me = new MessageDatabaseHelper(ctx);
		}

		return me;
	}

	public void open() {
		if (mDb == null) {
			mDb = getWritableDatabase();
		}
	}

	@Override
	public void close() {
		if (mDb != null) {
			mDb.close();
		}
		mDb = null;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_READED_MESSAGE_LIST);
	}

	/**
	 * No migration is defined, so the schema stays as onCreate built it.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * Empty IDs are ignored. The table has no unique constraint, so inserting the same ID twice
	 * stores it twice.
	 */
	public void insertReadedMessageId(String msg_id){
		if(Tools.isEmpty(msg_id))
			return;
		if(mDb != null){
			ContentValues cvs = new ContentValues();
			cvs.put("msg_id", msg_id);
			mDb.insert(TABLE_READED_MESSAGE_LIST, null, cvs);
		}
	}
	
	/**
	 * Returns the IDs in the order the query yields them, including any duplicates.
	 */
	public List<String> getAllReadedMessageIds(){
		List<String> as = new ArrayList<String>();
		if(mDb != null){
			Cursor c = mDb.query(TABLE_READED_MESSAGE_LIST, null, null, null, null, null, null);
			if(c != null){
				while(c.moveToNext()){
					as.add(c.getString(c.getColumnIndex("msg_id")));
				}
				c.close();
			}
		}
		return as;
	}
}
