/*
 * Keeps one helper per database name in a static map guarded by the class lock, so every caller
 * that opens the same name shares one helper and its connection. onCreate makes the event table at
 * schema version 1.
 */
package com.meituan.android.common.analyse.mtanalyse;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/** Opens the analyzer's database; its "event" table's columns are in DbController's read order. */
class DbOpenHelper extends SQLiteOpenHelper {
    private static final Map<String, DbOpenHelper> sInstances = new HashMap<String, DbOpenHelper>();

    private DbOpenHelper(Context context, String name) {
        super(context, name, null, 1);
    }

    static synchronized DbOpenHelper getInstance(Context context, String name) {
        DbOpenHelper helper = sInstances.get(name);
        if (helper == null) {
            // The application context is stored, so a cached helper never pins an Activity.
            helper = new DbOpenHelper(context.getApplicationContext(), name);
            sInstances.put(name, helper);
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id autoincrements, so rows keep their insertion order; tm is an INTEGER column to match
        // Event's Integer time.
        db.execSQL("CREATE TABLE " + DbController.TABLENAME
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, nm TEXT, val TEXT, loc TEXT, tm INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
