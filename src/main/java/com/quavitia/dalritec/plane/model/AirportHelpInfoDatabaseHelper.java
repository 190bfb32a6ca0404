/*
 * Caches airport help JSON in one SQLite table, one row per airport code, holding the raw JSON
 * text and a millisecond timestamp stored as text. Callers get the single instance from
 * getInstance and must call open first: while the handle is null, each query and write method
 * returns true, does nothing, or returns an empty list. updateAirportHelpInfo stores the content
 * and resets the timestamp that isAirportHelpInfoExpired checks against a one-week window. Each
 * getter queries the first row for the code and re-parses its JSON on every call, pulling out
 * buses, taxi, phones, terminals or gates.
 */
package com.quavitia.dalritec.plane.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quavitia.dalritec.plane.bean.Bus;
import com.quavitia.dalritec.plane.bean.Gate;
import com.quavitia.dalritec.plane.bean.Phone;
import com.quavitia.dalritec.plane.util.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AirportHelpInfoDatabaseHelper extends
        SQLiteOpenHelper {

    private static final String DATABASE_NAME = "AirportHelpInfo.db";
    private static final String TABLE_AIRPORT_HELP_INFO = "table_airport_help_info";
    private static final int VERSION = 1;


    /**
     * The content column is spelled "conent" here, and every read and write uses that same name.
     * The time default of '0' means a row with no time written parses as zero and counts as
     * expired.
     */
    private static final String CREATE_TABLE_AIRPORT_HELP_INFO = "CREATE TABLE " + TABLE_AIRPORT_HELP_INFO + " (code TEXT " +
            " default ''," +
            " conent TEXT " +
            " default ''," +
            " time TEXT " +
            " default '0');";

    /**
     * Shared handle. It stays null until open and is set back to null by close, and every data
     * method checks it before touching the table.
     */
    private SQLiteDatabase mDb = null;

    /**
     * Holds the one instance built by getInstance. Only the context from the first call is kept.
     */
    private static AirportHelpInfoDatabaseHelper me = null;

    private AirportHelpInfoDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    public static AirportHelpInfoDatabaseHelper getInstance(Context context) {
        if (me == null) {
            me = new AirportHelpInfoDatabaseHelper(context);
        }
        return me;
    }

    /**
     * Calling this repeatedly is harmless once open. The first getWritableDatabase call on a new
     * install runs onCreate to build the table.
     */
    public void open() {
        if (mDb == null)
            mDb = getWritableDatabase();
    }

    /**
     * Resetting mDb to null lets a later open get a fresh handle. Until then, getters return empty
     * results.
     */
    public void close() {
        if (mDb != null)
            mDb.close();
        mDb = null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_AIRPORT_HELP_INFO);
    }

    /**
     * VERSION is 1, so nothing has to migrate. A schema change here would need a version bump plus
     * upgrade logic.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Returns true when the code is empty, the database is not open, or no row exists, so callers
     * fetch fresh data in all of those cases.
     */
    public boolean isAirportHelpInfoExpired(String airportcode) {
        if (Tools.isEmpty(airportcode) || mDb == null)
            return true;

        Cursor c = mDb.query(TABLE_AIRPORT_HELP_INFO, null, "code=?", new String[]{airportcode}, null, null, null);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            String time = c.getString(c.getColumnIndex("time"));
            c.close();
            // The cursor is closed before parsing, so a non-numeric time throws
            // NumberFormatException out of this method without leaking the cursor.
            long st = Long.parseLong(time);
            // expires after one week (in milliseconds)
            return (System.currentTimeMillis() - st > 604800000L);
        } else if (c != null) {
            c.close();
        }

        return true;

    }

    public void updateAirportHelpInfo(String airportcode, String content) {
        if (Tools.isEmpty(airportcode) || Tools.isEmpty(content) || mDb == null)
            return;

        // The lookup only decides between update and insert. The update rewrites every row with
        // this code, and the cursor stays open until the close further down.
        Cursor c = mDb.query(TABLE_AIRPORT_HELP_INFO, null, "code=?", new String[]{airportcode}, null, null, null);
        if (c != null && c.getCount() > 0) {
            ContentValues cv = new ContentValues();
            cv.put("code", airportcode);
            cv.put("conent", content);
            cv.put("time", String.valueOf(System.currentTimeMillis()));
            mDb.update(TABLE_AIRPORT_HELP_INFO, cv, "code=?", new String[]{airportcode});
        } else {
            ContentValues cv = new ContentValues();
            cv.put("code", airportcode);
            cv.put("conent", content);
            cv.put("time", String.valueOf(System.currentTimeMillis()));
            mDb.insert(TABLE_AIRPORT_HELP_INFO, null, cv);
        }

        if (c != null)
            c.close();

    }

    /**
     * Reads the "fast_track" array when isFastTrack is set, otherwise "bus". Path "1" goes to s2j,
     * path "0" goes to j2s, and other paths are dropped.
     */
    public ArrayList<ArrayList<Bus>> getAirportHelpBusesWithCode(String airportcode, boolean isFastTrack) {

        ArrayList<Bus> s2j = new ArrayList<Bus>();
        ArrayList<Bus> j2s = new ArrayList<Bus>();

        if (!Tools.isEmpty(airportcode) && mDb != null) {

            Cursor c = mDb.query(TABLE_AIRPORT_HELP_INFO, null, "code=?", new String[]{airportcode}, null, null, null);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                String content = c.getString(c.getColumnIndex("conent"));

                JSONObject json;
                try {
                    json = new JSONObject(content);
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        JSONArray jsonArray = data.optJSONArray(isFastTrack ? "fast_track" : "bus");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject busobj = jsonArray.optJSONObject(i);
                                Bus bus = new Bus();
                                bus.setJSONObject(busobj);

                                if (bus.getPath().equals("0")) {
                                    j2s.add(bus);
                                } else if (bus.getPath().equals("1")) {
                                    s2j.add(bus);
                                }

                            }
                        }
                    }
                } catch (JSONException e) {
                    // If the stored text is not valid JSON, both lists stay empty. A failure
                    // partway through keeps the buses already sorted into the lists.
                    e.printStackTrace();
                }
            }

            if (c != null) {
                c.close();
            }
        }

        // s2j is added before j2s and empty lists are left out, so an index does not fix the
        // direction. With only path "0" buses, the result holds one list at index 0 containing
        // them.
        ArrayList<ArrayList<Bus>> res = new ArrayList<ArrayList<Bus>>();
        if (s2j.size() > 0)
            res.add(s2j);
        if (j2s.size() > 0)
            res.add(j2s);

        return res;
    }


    /**
     * Looks only at the first element of "taxi". The result is either empty or exactly two
     * strings, route then price, each of which is empty when its key is missing.
     */
    public ArrayList<String> getAirportHelpTaxiWithCode(String airportcode) {

        ArrayList<String> res = new ArrayList<String>();

        if (!Tools.isEmpty(airportcode) && mDb != null) {

            Cursor c = mDb.query(TABLE_AIRPORT_HELP_INFO, null, "code=?", new String[]{airportcode}, null, null, null);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                String content = c.getString(c.getColumnIndex("conent"));

                JSONObject json;
                try {
                    json = new JSONObject(content);
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        JSONArray jsonArray = data.optJSONArray("taxi");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            JSONObject taxiobj = jsonArray.optJSONObject(0);

                            res.add(taxiobj.optString("reference_route"));
                            res.add(taxiobj.optString("price"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (c != null) {
                c.close();
            }
        }


        return res;
    }

    /**
     * Builds phones from the "services" array and keeps only those whose number is non-empty.
     */
    public ArrayList<Phone> getAirportHelpAirportPhoneWithCode(String airportcode) {

        ArrayList<Phone> res = new ArrayList<Phone>();

        if (!Tools.isEmpty(airportcode) && mDb != null) {

            Cursor c = mDb.query(TABLE_AIRPORT_HELP_INFO, null, "code=?", new String[]{airportcode}, null, null, null);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                String content = c.getString(c.getColumnIndex("conent"));

                JSONObject json;
                try {
                    json = new JSONObject(content);
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        JSONArray jsonArray = data.optJSONArray("services");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject servicesobj = jsonArray.optJSONObject(i);

                                Phone phone = new Phone();
                                phone.setJSONObject(servicesobj);
                                if (!Tools.isEmpty(phone.mNumber))
                                    res.add(phone);

                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (c != null) {
                c.close();
            }
        }
        return res;
    }

    /**
     * Reads only carrier_info.domestic. As with airport phones, entries without a number are
     * skipped.
     */
    public ArrayList<Phone> getAirportHelpAirlinePhoneWithCode(String airportcode) {

        ArrayList<Phone> res = new ArrayList<Phone>();

        if (!Tools.isEmpty(airportcode) && mDb != null) {

            Cursor c = mDb.query(TABLE_AIRPORT_HELP_INFO, null, "code=?", new String[]{airportcode}, null, null, null);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                String content = c.getString(c.getColumnIndex("conent"));

                JSONObject json;
                try {
                    json = new JSONObject(content);
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        JSONObject carrier_info = data.optJSONObject("carrier_info");
                        if (carrier_info != null) {
                            JSONArray jsonArray = carrier_info.optJSONArray("domestic");
                            if (jsonArray != null) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject carrierobj = jsonArray.optJSONObject(i);

                                    Phone phone = new Phone();
                                    phone.setJSONObject(carrierobj);

                                    if (!Tools.isEmpty(phone.mNumber))
                                        res.add(phone);

                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (c != null) {
                c.close();
            }
        }
        return res;
    }


    /**
     * Collects each terminal_name from "carriedgate_router" in stored order, then sorts them with
     * the numeric-weight ordering below.
     */
    public ArrayList<String> getAirportHelpCarriedgateWithCode(String airportcode) {

        ArrayList<String> res = new ArrayList<String>();

        if (!Tools.isEmpty(airportcode) && mDb != null) {

            Cursor c = mDb.query(TABLE_AIRPORT_HELP_INFO, null, "code=?", new String[]{airportcode}, null, null, null);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                String content = c.getString(c.getColumnIndex("conent"));

                JSONObject json;
                try {
                    json = new JSONObject(content);
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        JSONArray jsonArray = data.optJSONArray("carriedgate_router");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject carriedgateobj = jsonArray.optJSONObject(i);
                                res.add(carriedgateobj.optString("terminal_name"));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (c != null) {
                c.close();
            }
        }

        Collections.sort(res, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {

                // Each character's code is weighted by a power of ten counted from the right. "T2"
                // gives 84*10+50 = 890 and "T10" gives 84*100+49*10+48 = 8938, so T2 sorts before
                // T10 and longer names usually sort later. The compound assignment narrows the
                // double sum to int, which saturates at the int maximum for names of about ten or
                // more characters.
                char[] lcs = lhs.toCharArray();
                int l = 0;
                for (int k = 0; k < lcs.length; k++)
                    l += lcs[lcs.length - k - 1] * Math.pow(10, k);

                char[] rcs = rhs.toCharArray();
                int r = 0;
                for (int k = 0; k < rcs.length; k++)
                    r += rcs[rcs.length - k - 1] * Math.pow(10, k);

                return l - r;
            }
        });


        return res;
    }

    /**
     * Returns gates only for the first terminal whose name equals carriedgate exactly. Gates
     * without an image are left out.
     */
    public ArrayList<Gate> getAirportHelpGateWithCode(String airportcode, String carriedgate) {

        ArrayList<Gate> res = new ArrayList<Gate>();

        if (!Tools.isEmpty(airportcode) && !Tools.isEmpty(carriedgate) && mDb != null) {

            Cursor c = mDb.query(TABLE_AIRPORT_HELP_INFO, null, "code=?", new String[]{airportcode}, null, null, null);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                String content = c.getString(c.getColumnIndex("conent"));

                JSONObject json;
                try {
                    json = new JSONObject(content);
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        JSONArray jsonArray = data.optJSONArray("carriedgate_router");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject carriedgateobj = jsonArray.optJSONObject(i);

                                String terminal_name = carriedgateobj.optString("terminal_name");
                                // Matching is case-sensitive. A terminal name missing from the
                                // JSON reads as empty, which can never equal the non-empty
                                // carriedgate checked above.
                                if (carriedgate.equals(terminal_name)) {
                                    JSONArray gates = carriedgateobj.optJSONArray("gates");
                                    if (gates != null && gates.length() > 0) {
                                        for (int k = 0; k < gates.length(); k++) {
                                            Gate gate = new Gate();
                                            gate.setJSONObject(gates.optJSONObject(k));
                                            if (gate.hasImage())
                                                res.add(gate);
                                        }
                                    }
                                    // Stops after the first matching terminal even when it has no
                                    // gates, so later entries with the same name are never read.
                                    break;
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (c != null) {
                c.close();
            }
        }

        // Orders gates by mName using the same character weighting as the terminal sort, so "5"
        // (53) comes before "12" (49*10+50 = 540).
        Collections.sort(res, new Comparator<Gate>() {
            @Override
            public int compare(Gate lhs, Gate rhs) {

                char[] lcs = lhs.mName.toCharArray();
                int l = 0;
                for (int k = 0; k < lcs.length; k++)
                    l += lcs[lcs.length - k - 1] * Math.pow(10, k);

                char[] rcs = rhs.mName.toCharArray();
                int r = 0;
                for (int k = 0; k < rcs.length; k++)
                    r += rcs[rcs.length - k - 1] * Math.pow(10, k);

                return l - r;
            }
        });

        return res;
    }

}
