/*
 * Keeps a local SQLite table of airline codes with short and full names, plus a version row, using
 * two copies of one database file. Reads go through a read-only handle on the main file. Updates
 * are written to a second file opened read-write. After an update both handles are closed and the
 * second file is copied over the main one, so readers see the changes only then. On first
 * construction the bundled asset fills in whichever files are missing; handles are static, opened
 * lazily by each query and guarded by separate read and write lock objects.
 */
package com.quavitia.dalritec.plane.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.quavitia.dalritec.plane.model.http.AirlineCodeResult;
import com.quavitia.dalritec.plane.util.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class AirlinesDatabaseHelper {
    public static final String DATABASE_NAME = "kxairlines4.1.db";
    public static final String DATABASE_NAME_NEW = "kxairlines4.1.db.new.db";
    public static final int DATABASE_VERSION = 1;
    public static final String TABLE_AIRLINES = "airlines";
    public static final String TABLE_VERSION = "version";
    /**
     * Used only as monitor objects: sync_read guards rdb and sync_write guards wdb, so readers and
     * the writer lock separately.
     */
    private static byte[] sync_read = {0};
    private static byte[] sync_write = {0};
    private static AirlinesDatabaseHelper me = null;

    /**
     * Static handles shared by every instance: wdb points at DATABASE_NAME_NEW and rdb at
     * DATABASE_NAME; null means closed, and callers reopen lazily.
     */
    private static SQLiteDatabase wdb = null;
    private static SQLiteDatabase rdb = null;

    /**
     * Lazy singleton; the context is used only on the first call, when the constructor prepares
     * the database files.
     */
    public static AirlinesDatabaseHelper getAirlinesDatabaseHelper(Context context) {

        if (me == null)
            me = new AirlinesDatabaseHelper(context);

        return me;
    }

    /**
     * Replaces the main (read) file with a byte copy of the write file, so changes made through
     * wdb become visible to readers. updateDataByAirlineCodeResult calls close() before this, so
     * rdb is not left pointing at the deleted file.
     */
    public void useNewDbFile() {
        File db = new File(Tools.getDatabasePath() + "/" + DATABASE_NAME);

        //! delete if exist.
        if (db.exists()) {
            db.delete();
        }

        //! do copy new db file to old db path.
        FileOutputStream fos = null;
        InputStream in = null;
        try {
            // The main file was just deleted, so an empty file is recreated and then filled in 8
            // KB chunks.
            db.createNewFile();

            fos = new FileOutputStream(db);
            in = new FileInputStream(Tools.getDatabasePath() + "/" + DATABASE_NAME_NEW);

            if (in != null) {
                int len = 0;
                byte[] buff = new byte[8192];
                while ((len = in.read(buff)) > 0) {
                    fos.write(buff, 0, len);
                }
                fos.flush();
                fos.close();
                in.close();
            }

        }
        catch (IOException ie) {
            ie.printStackTrace();
        }
        finally {
            // Closes the output again in case the copy threw before the explicit close; closing an
            // already closed FileOutputStream has no effect.
            if (fos != null) {
                try {
                    fos.close();
                }
                catch (IOException ie) {
                    ie.printStackTrace();
                }
            }
        }
    }

    /**
     * Private so instances come only from getAirlinesDatabaseHelper; preparing the files here
     * means they exist before any open call.
     */
    private AirlinesDatabaseHelper(Context context) {
        super();
        checkDatabase(context);
    }

    /**
     * Two cases. If the write file is absent, as on a first run, both files are filled from the
     * bundled asset, the main file only if it is also absent. If the write file exists, it holds
     * the latest data, so it is copied over the main file and the main file's contents are
     * discarded.
     */
    public void checkDatabase(Context context) {

        //! check if new db is exist.
        File newdb = new File(Tools.getDatabasePath() + "/" + DATABASE_NAME_NEW);
        if (!newdb.exists()) {
            FileOutputStream fos = null;
            try {
                newdb.createNewFile();

                fos = new FileOutputStream(newdb);

                AssetManager am = context.getAssets();
                if (am != null) {
                    InputStream in = am.open(DATABASE_NAME);

                    if (in != null) {
                        int len = 0;
                        byte[] buff = new byte[8192];
                        while ((len = in.read(buff)) > 0) {
                            fos.write(buff, 0, len);
                        }
                        fos.flush();
                        fos.close();
                        in.close();
                    }
                }

            }
            catch (IOException ie) {
                // A failed copy deletes the partial write file, so the next check sees it as
                // absent and copies from the asset again.
                ie.printStackTrace();
                newdb.delete();
            }
            finally {
                if (fos != null) {
                    try {
                        fos.close();
                    }
                    catch (IOException ie) {
                        ie.printStackTrace();
                    }
                }
            }

            //! check if old db is exist.
            File db = new File(Tools.getDatabasePath() + "/" + DATABASE_NAME);
            // The main file is filled from the same asset, so on a first run both files start
            // identical.
            if (!db.exists()) {
                fos = null;
                try {
                    db.createNewFile();

                    fos = new FileOutputStream(db);

                    AssetManager am = context.getAssets();
                    if (am != null) {
                        InputStream in = am.open(DATABASE_NAME);

                        if (in != null) {
                            int len = 0;
                            byte[] buff = new byte[8192];
                            while ((len = in.read(buff)) > 0) {
                                fos.write(buff, 0, len);
                            }
                            fos.flush();
                            fos.close();
                            in.close();
                        }
                    }

                }
                catch (IOException ie) {
                    // A partial main file is deleted, so openReadDb, which opens only an existing
                    // file, leaves rdb null instead of opening it.
                    ie.printStackTrace();
                    db.delete();
                }
                finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        }
                        catch (IOException ie) {
                            ie.printStackTrace();
                        }
                    }
                }
            }
        }
        else {
            useNewDbFile();
        }
    }

    /**
     * Opens the main file read-only once; rdb stays null when the file is missing or opening
     * throws, and every reader checks for that before querying.
     */
    private synchronized void openReadDb()
    {
        synchronized (sync_read) {
            try {
                File f = new File(Tools.getDatabasePath() + "/" + DATABASE_NAME);
                if (rdb == null && f.exists())
                    rdb = SQLiteDatabase.openDatabase(f.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized void closeReadDb()
    {
        synchronized (sync_read) {
            if (rdb != null)
                rdb.close();
            rdb = null;
        }
    }

    /**
     * Opens the write file read-write, leaving wdb null on a missing file or an error; writers
     * test for null afterwards.
     */
    private synchronized void openWriteDb()
    {
        synchronized (sync_write) {
            try {
                File f = new File(Tools.getDatabasePath() + "/" + DATABASE_NAME_NEW);
                if (wdb == null && f.exists())
                    wdb = SQLiteDatabase.openDatabase(f.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized void closeWriteDb()
    {
        synchronized (sync_write) {
            if (wdb != null)
                wdb.close();
            wdb = null;
        }
    }

    /**
     * open and close only bundle the two handles; queries reopen them on demand, so calling open
     * first is not required.
     */
    public synchronized void open() {
        openReadDb();
        openWriteDb();
    }

    public synchronized void close() {
        closeReadDb();
        closeWriteDb();
    }

    /**
     * Merges the result into the write file: each JSON object is upserted by airline code, then
     * the version row is set, all only when hasNewData is true. A failing row is logged and
     * skipped, leaving the other rows applied. Finally both handles are closed and the write file
     * is copied over the main one, so later reads reopen the updated data.
     */
    public synchronized void updateDataByAirlineCodeResult(AirlineCodeResult result) {
        if (wdb == null)
            openWriteDb();

        // Without a write handle, for example when the write file is missing, the result is
        // dropped.
        if (result == null || wdb == null) {
            return;
        }

        synchronized (sync_write) {
            if (result.hasNewData()) {

                ArrayList<JSONObject> list = result.getCodeJsonList();

                Cursor cursor = null;
                for (int i = 0; i < list.size(); i++) {
                    try {
                        JSONObject obj = list.get(i);
                        String airline_code = obj.optString("airline_code");
                        String airline_name_short = obj.optString("airline_name_short");
                        String airline_name_full = obj.optString("airline_name_full");

                        // Chooses update or insert by whether a row with this code exists: an
                        // incoming code already present gets its two names overwritten, while a
                        // new code gets a new row.
                        cursor = wdb.query(TABLE_AIRLINES, null, "code = ?", new String[]{airline_code}, null, null, null);
                        if (cursor != null && cursor.getCount() > 0) {
                            if (Tools.DEBUG)
                                Log.i("AirlinesDatabaseHelper", "Update Airlines Data : code = " + airline_code + ", name = " + airline_name_short);

                            ContentValues values = new ContentValues();
                            values.put("code", airline_code);
                            values.put("shortname", airline_name_short);
                            values.put("fullname", airline_name_full);
                            wdb.update(TABLE_AIRLINES, values, "code = ?", new String[]{airline_code});
                        }
                        else {
                            ContentValues values = new ContentValues();
                            values.put("code", airline_code);
                            values.put("shortname", airline_name_short);
                            values.put("fullname", airline_name_full);
                            wdb.insert(TABLE_AIRLINES, null, values);
                        }

                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    finally {
                        // cursor is reused across iterations, so it is closed in every pass,
                        // including when the row threw.
                        if (cursor != null)
                            cursor.close();
                    }
                }

                ContentValues values = new ContentValues();
                values.put("version", result.getVersion());

                // The version table is treated as one row: all rows get the new version, and a row
                // is inserted only when nothing was updated, meaning the table was empty.
                int count = wdb.update(TABLE_VERSION, values, null, null);
                if (count <= 0) {
                    wdb.insert(TABLE_VERSION, null, values);
                }

                // Closing first releases both files before useNewDbFile deletes and rewrites the
                // main one; closeWriteDb can take sync_write again because Java monitors are
                // reentrant.
                close();
                useNewDbFile();
            }
        }
    }

    /**
     * Returns the version stored in the main file, or 0 when it cannot be opened, the table is
     * empty or the query throws. On an empty table a 0 row is inserted into the write file only,
     * so the main file shows it after the next copy from the write file.
     */
    public int getDataVersion() {
        if (rdb == null)
            openReadDb();

        if (wdb == null)
            openWriteDb();

        // Only the read handle is required here; the write handle is needed only to add a missing
        // version row.
        if (rdb == null)
            return 0;

        synchronized (sync_read) {
            Cursor cursor = null;
            try {

                // The limit of "1" reads only the first row, matching the single-row use in
                // updateDataByAirlineCodeResult.
                cursor = rdb.query(TABLE_VERSION, null, null, null, null, null, null, "1");
                if (cursor == null || cursor.getCount() <= 0) {
                    ContentValues values = new ContentValues();
                    values.put("version", 0);

                    if (wdb != null)
                        wdb.insert(TABLE_VERSION, null, values);

                    return 0;
                }

                if (cursor.moveToFirst()) {
                    return cursor.getInt(cursor.getColumnIndex("version"));
                }

            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                if (cursor != null)
                    cursor.close();
            }
        }

        return 0;
    }

    /**
     * Reverse lookup by exact short name. Returns an empty string for empty input, an unopenable
     * database, no match or an error; when several rows match, the first row the query returns
     * wins.
     */
    public String getCodeWithShortName(String shortName) {

        String airlineCode = "";

        if (Tools.isEmpty(shortName)) {
            return airlineCode;
        }

        if (rdb == null)
            openReadDb();

        if (rdb == null)
            return airlineCode;

        synchronized (sync_read) {
            Cursor cursor = null;
            try {

                cursor = rdb.query(TABLE_AIRLINES, null, "shortname=?", new String[] {shortName}, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    airlineCode = cursor.getString(cursor.getColumnIndex("code"));
                }

            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                if (cursor != null)
                    cursor.close();
            }
        }

        return airlineCode;
    }

    /**
     * Same steps as getCodeWithShortName, but matches against the fullname column.
     */
    public String getCodeWithFullName(String fullName) {

        String airlineCode = "";

        if (Tools.isEmpty(fullName)) {
            return airlineCode;
        }

        if (rdb == null)
            openReadDb();

        if (rdb == null)
            return airlineCode;

        synchronized (sync_read) {
            Cursor cursor = null;
            try {

                cursor = rdb.query(TABLE_AIRLINES, null, "fullname=?", new String[] {fullName}, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    airlineCode = cursor.getString(cursor.getColumnIndex("code"));
                }

            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                if (cursor != null)
                    cursor.close();
            }
        }

        return airlineCode;
    }

    /**
     * Looks up the short name for an exact code, with the same empty-string fallbacks as the code
     * lookups.
     */
    public String getShortNameWithCode(String code) {

        String airlineShortName = "";

        if (Tools.isEmpty(code)) {
            return airlineShortName;
        }

        if (rdb == null)
            openReadDb();

        if (rdb == null)
            return airlineShortName;

        synchronized (sync_read) {
            Cursor cursor = null;
            try {

                cursor = rdb.query(TABLE_AIRLINES, null, "code=?", new String[] {code}, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    airlineShortName = cursor.getString(cursor.getColumnIndex("shortname"));
                }

            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                if (cursor != null)
                    cursor.close();
            }
        }

        return airlineShortName;
    }

    /**
     * Like getShortNameWithCode, but reads the fullname column of the first matching row.
     */
    public String getFullNameWithCode(String code) {

        String airlineFullName = "";

        if (Tools.isEmpty(code)) {
            return airlineFullName;
        }

        if (rdb == null)
            openReadDb();

        if (rdb == null)
            return airlineFullName;

        synchronized (sync_read) {
            Cursor cursor = null;
            try {

                cursor = rdb.query(TABLE_AIRLINES, null, "code=?", new String[] {code}, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    airlineFullName = cursor.getString(cursor.getColumnIndex("fullname"));
                }

            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                if (cursor != null)
                    cursor.close();
            }
        }

        return airlineFullName;
    }

}
