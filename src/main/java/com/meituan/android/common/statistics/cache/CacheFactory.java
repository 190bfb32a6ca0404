/*
 * Lazily builds one process-wide SQLite event cache and hands it out. Every handler method is
 * synchronized on the handler, so reads, writes and deletes from different threads run one at a
 * time. Rows get an autoincrement id, are read oldest first in bounded batches, and are deleted by
 * that id.
 */
package com.meituan.android.common.statistics.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/** Makes the statistics event cache: a SQLite table "events" in "mt_statistics.db". */
public final class CacheFactory {
    private static ICacheHandler sDBCacheHandler;

    private CacheFactory() {
    }

    /**
     * Synchronized on the class so that two threads cannot create two handlers. The application
     * context is kept, so no Activity is held.
     */
    public static synchronized ICacheHandler getDBCacheHandler(Context context) {
        if (sDBCacheHandler == null) {
            sDBCacheHandler = new DBCacheHandler(context.getApplicationContext());
        }
        return sDBCacheHandler;
    }

    static class DBCacheHandler extends SQLiteOpenHelper implements ICacheHandler {
        private static final String TABLE = "events";

        DBCacheHandler(Context context) {
            super(context, "mt_statistics.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Each row stores the channel name, the environment and the event as text; _id gives
            // the report order.
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel TEXT, environment TEXT, evs TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        @Override
        public synchronized void writeEvent(Event event) {
            ContentValues values = new ContentValues();
            values.put("channel", event.getChannel());
            values.put("environment", event.getEnvironment());
            values.put("evs", event.getEvs());
            getWritableDatabase().insert(TABLE, null, values);
        }

        @Override
        public synchronized void writeEvent(List<Event> events) {
            SQLiteDatabase db = getWritableDatabase();
            // The whole batch runs in one transaction, so either all rows commit or none do. The
            // nested synchronized writeEvent calls are allowed because Java monitors are
            // reentrant.
            db.beginTransaction();
            try {
                for (Event event : events) {
                    writeEvent(event);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        @Override
        public synchronized List<Event> getEvent(int reportLimit) {
            List<Event> events = new ArrayList<Event>();
            // Ordered by _id ascending, with reportLimit as the SQL LIMIT, so a limit of 100
            // returns the 100 oldest rows.
            Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"_id", "channel", "environment", "evs"},
                    null, null, null, null, "_id", String.valueOf(reportLimit));
            try {
                while (cursor.moveToNext()) {
                    Event event = new Event(cursor.getString(1), cursor.getString(2), cursor.getString(3));
                    // The id is kept so that removeEvent can later delete exactly this row.
                    event.setId(cursor.getInt(0));
                    events.add(event);
                }
            } finally {
                cursor.close();
            }
            return events;
        }

        @Override
        public synchronized void removeEvent(Event event) {
            getWritableDatabase().delete(TABLE, "_id=?", new String[]{String.valueOf(event.getId())});
        }

        @Override
        public synchronized void removeEvent(List<Event> events) {
            // Deletes row by row without a transaction; an id that matches no row simply deletes
            // nothing.
            for (Event event : events) {
                removeEvent(event);
            }
        }

        @Override
        public synchronized int getCount() {
            Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE, null);
            try {
                // COUNT(*) on an empty table still returns one row, holding 0.
                return cursor.moveToFirst() ? cursor.getInt(0) : 0;
            } finally {
                cursor.close();
            }
        }
    }
}
