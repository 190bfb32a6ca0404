/*
 * Keeps one SQLite database file in the directory given by Tools.getDatabasePath(), copying it
 * from the app's assets when the single shared helper is first built. The handle mDb is opened
 * lazily: getCardtype and updataPassengerCardtype call openDB when it is null, and closeDB clears
 * it so the next call reopens the file. Reads turn the huoche_cardtype table into a
 * code-to-cardtype map, and writes add rows to that table.
 */
package com.quavitia.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class BaseDataDBHelper {
    /**
     * Used both as the asset name to copy from and as the file name on disk, so the two must
     * match.
     */
    private final static String DATABASE_NAME = "kxhuoche5.db";
    private final static String TABLE_HUOCHE_CONFIG_CARDTYPE = "huoche_cardtype";
    private final static int VERSION = 1;

    private SQLiteDatabase mDb;
    private static BaseDataDBHelper mBaseDataDBHelper;

    private BaseDataDBHelper(Context c) {
        checkDatabase(c);
    }

    /**
     * Only the Context of the first call is used, to copy the asset; later Contexts are ignored.
     */
    public static BaseDataDBHelper getInstance(Context c) {
        if (mBaseDataDBHelper == null) {
            mBaseDataDBHelper = new BaseDataDBHelper(c);
        }
        return mBaseDataDBHelper;
    }

    public void openDB() {
        try {
            File dbFile = new File(Tools.getDatabasePath() + "/" + DATABASE_NAME);
            // If the file is absent or opening throws, mDb stays null, and the callers below then
            // return an empty map or write nothing.
            if (mDb == null && dbFile.exists()) {
                mDb = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
            }
        } catch (Exception localException) {
        }
    }

    public void closeDB() {
        if (mDb != null) {
            mDb.close();
        }
        mDb = null;
    }

    /**
     * Copies the bundled database from the assets if it does not exist yet.
     */
    public void checkDatabase(Context c) {
        File dbFile = new File(Tools.getDatabasePath() + "/" + DATABASE_NAME);
        // An existing file is kept, so the asset is copied only once and is never recopied over
        // it.
        if (!dbFile.exists()) {
            FileOutputStream out = null;
            try {
                dbFile.createNewFile();
                out = new FileOutputStream(dbFile);
                AssetManager am = c.getAssets();
                if (am != null) {
                    InputStream is = am.open(DATABASE_NAME);
                    if (is != null) {
                        byte b[] = new byte[8192];
                        int len;
                        while ((len = is.read(b)) > 0) {
                            out.write(b, 0, len);
                        }
                        out.flush();
                        out.close();
                        is.close();
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            } catch (IOException e1) {
                e1.printStackTrace();
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
            } catch (Throwable th) {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e22) {
                        e22.printStackTrace();
                    }
                }
                // Non-IO errors close the stream and go on to the caller, while IOExceptions are
                // only printed.
                throw th;
            }
        }
    }

    public HashMap<String, String> getCardtype() {
        if (mDb == null) {
            openDB();
        }
        HashMap<String, String> cardMap = new HashMap<String, String>();
        if (mDb != null) {
            Cursor cur = mDb.query(TABLE_HUOCHE_CONFIG_CARDTYPE, null, null, null, null, null, null);
            if (cur != null) {
                while (cur.moveToNext()) {
                    String code = cur.getString(cur.getColumnIndex("code"));
                    String cardtype = cur.getString(cur.getColumnIndex("cardtype"));
                    // Rows with an empty code or cardtype are skipped; when two rows share a code,
                    // the one read later overwrites the earlier in the map.
                    if (Tools.isEmpty(code) || Tools.isEmpty(cardtype)) continue;
                    cardMap.put(code, cardtype);
                }
            }
        }
        return cardMap;
    }

    public void updataPassengerCardtype(String code, String cardtype) {
        if (mDb == null) {
            openDB();
        }
        // Checked after openDB, so a call with empty values can still open the database but writes
        // nothing.
        if (Tools.isEmpty(code) || Tools.isEmpty(cardtype)) return;
        if (mDb != null) {
            ContentValues values = new ContentValues();
            values.put("code", code);
            values.put("cardtype", cardtype);
            // Always adds a new row rather than changing one; whether a repeated code is accepted
            // depends on the table's own constraints.
            mDb.insert(TABLE_HUOCHE_CONFIG_CARDTYPE, null, values);
        }
    }
}
