/*
 * Stores analytics events in the "event" SQLite table and reads them back for upload. insert and
 * delete share mLockObj so writes do not interleave, while query and count take no lock. Every
 * method swallows database errors: writes are dropped, query returns the rows gathered so far, and
 * count falls back to 0.
 */
package com.meituan.android.common.analyse.mtanalyse;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.meituan.android.common.analyse.mtanalyse.dao.Event;

import java.util.ArrayList;
import java.util.List;

class DbController {
    public static final String TABLENAME = "event";
    /**
     * Guards only writes, so an insert from Analyzer and a batch delete from an EventReportTask
     * worker thread run one after the other.
     */
    private Object mLockObj = new Object();
    private SQLiteOpenHelper sqLiteOpenHelper;

    public DbController(SQLiteOpenHelper sqLiteOpenHelper) {
        this.sqLiteOpenHelper = sqLiteOpenHelper;
    }

    /**
     * A failed insert is ignored, so the event is lost without notice even though listeners and
     * strategies still receive it.
     */
    public void insert(Event event) {
        synchronized (mLockObj) {
            try {
                SQLiteDatabase database = sqLiteOpenHelper.getWritableDatabase();
                ContentValues contentValues = new ContentValues();
                contentValues.put("nm", event.getNm());
                contentValues.put("tm", event.getTm());
                contentValues.put("val", event.getVal());
                contentValues.put("loc", event.getLoc());
                database.insert(TABLENAME, null, contentValues);
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Passes count as the LIMIT with no selection or ordering, so SQLite decides which rows come
     * first. Columns are read by index 0 to 4 into the Event constructor, which relies on the
     * table's column order matching that argument order; NULL columns become null.
     */
    public List<Event> query(int count) {
        List<Event> entities = new ArrayList<Event>();
        Cursor cursor = null;
        try {
            SQLiteDatabase database = sqLiteOpenHelper.getReadableDatabase();
            cursor = database.query(TABLENAME, null, null,
                    null, null, null, null, String.valueOf(count));
            if (cursor == null || cursor.getCount() == 0) {
                return entities;
            }
            cursor.moveToFirst();
            do {
                Event entity = new Event(
                        (cursor.isNull(0) ? null : cursor.getLong(0)),
                        (cursor.isNull(1) ? null : cursor.getString(1)),
                        (cursor.isNull(2) ? null : cursor.getString(2)),
                        (cursor.isNull(3) ? null : cursor.getString(3)),
                        (cursor.isNull(4) ? null : cursor.getInt(4)));
                entities.add(entity);
            } while (cursor.moveToNext());
        } catch (Exception e) {

        } catch (Throwable e) {

        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return entities;
    }

    /**
     * COUNT(0) counts every row because the constant is never NULL; an error or an empty cursor
     * yields 0.
     */
    public int count() {
        int result = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase database = sqLiteOpenHelper.getReadableDatabase();
            cursor = database.rawQuery("SELECT COUNT(0) FROM " + TABLENAME, null);
            if (cursor == null || cursor.getCount() == 0) {
                return result;
            }
            cursor.moveToFirst();
            result = cursor.getInt(0);
        } catch (Exception e) {

        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * All deletes by _id run in one transaction. If any of them throws, setTransactionSuccessful
     * is skipped and endTransaction rolls back the whole batch, so the rows remain and are sent
     * again on a later upload.
     */
    public void delete(List<Event> events) {
        synchronized (mLockObj) {
            SQLiteDatabase database = null;
            try {
                database = sqLiteOpenHelper.getWritableDatabase();
                database.beginTransaction();
                for (Event event : events) {
                    database.delete(TABLENAME, "_id=?",
                            new String[]{String.valueOf(event.getId())});
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {

            } finally {
                if (null != database) {
                    try {
                        database.endTransaction();
                    } catch (Exception e) {

                    }
                }
            }
        }
    }
}
