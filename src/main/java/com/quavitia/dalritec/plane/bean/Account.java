/*
 * Holds one account record: five common fields (sid, cid, syncflag, owner, sign) plus uname and
 * pass. It moves that record between an Android ContentValues/Cursor row, a Parcel and JSON. Every
 * constructor runs the no-argument constructor first and then overwrites the defaults from its
 * source; a null source leaves the defaults in place. getSyncJSONObject wraps the fields in a
 * type/data envelope and adds uname and pass only when syncflag is n or m.
 */
package com.quavitia.dalritec.plane.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Account implements JSONBean, Parcelable {

    //
    // common item fields
    //
    private String sid;
    private String cid;
    private String syncflag;
    private String owner;
    private String sign;

    @Override
    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    @Override
    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    @Override
    public String getSyncflag() {
        return syncflag;
    }

    @Override
    public void setSyncflag(String syncflag) {
        this.syncflag = syncflag;
    }

    @Override
    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    @Override
    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    //
    // Account properties
    //
    private String uname;
    private String pass;

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    //
    // constructor
    //
    public Account() {
        // Defaults: cid gets a fresh random UUID string and syncflag starts as s. Every other text
        // field starts empty, so a default-built object has no null fields for getContentValues or
        // getJSONObject to write.
        setSid("");
        setCid(UUID.randomUUID().toString());
        setSyncflag("s");
        setOwner("");
        setSign("");

        setUname("");
        setPass("");
    }

    /**
     * this() sets the defaults first; setCursor then replaces them from the cursor's current row,
     * or leaves them when c is null.
     */
    public Account(Cursor c) {
        this();
        setCursor(c);
    }

    public Account(JSONObject obj) {
        this();
        setJSONObject(obj);
    }

    /**
     * Used by CREATOR: defaults first, then readFromParcel overwrites all seven fields in parcel
     * order.
     */
    public Account(Parcel p) {
        this();
        readFromParcel(p);
    }

    //
    // methods for constructors
    //
    @Override
    public ContentValues getContentValues() {
        // These keys are the same column names setCursor reads back, so renaming a key here needs
        // the matching change there.
        ContentValues cvs = new ContentValues();

        //
        // common item fields
        //
        cvs.put("sid", getSid());
        cvs.put("cid", getCid());
        cvs.put("syncflag", getSyncflag());
        cvs.put("owner", getOwner());
        cvs.put("sign", getSign());

        //
        // put account attr
        //
        cvs.put("uname", getUname());
        cvs.put("pass", getPass());

        return cvs;
    }

    @Override
    public void setCursor(Cursor c) {
        // Each column is found by name, so the cursor must already sit on a row whose projection
        // includes all seven columns.
        if (c != null) {

            //
            // common item fields
            //
            setSid(c.getString(c.getColumnIndex("sid")));
            setCid(c.getString(c.getColumnIndex("cid")));
            setSyncflag(c.getString(c.getColumnIndex("syncflag")));
            setOwner(c.getString(c.getColumnIndex("owner")));
            setSign(c.getString(c.getColumnIndex("sign")));

            //
            // put account attr
            //
            setUname(c.getString(c.getColumnIndex("uname")));
            setPass(c.getString(c.getColumnIndex("pass")));
        }
    }

    //
    // methods for Parcelable interface
    //
    @Override
    public int describeContents() {
        // No file descriptors are written into the parcel, so the content flags are 0.
        return 0;
    }

    /**
     * Strings are read in exactly the order writeToParcel writes them: sid, cid, syncflag, owner,
     * sign, uname, pass. Changing the order on one side only shifts every later field into the
     * wrong setter.
     */
    public void readFromParcel(Parcel src) {

        if (src != null) {
            setSid(src.readString());
            setCid(src.readString());
            setSyncflag(src.readString());
            setOwner(src.readString());
            setSign(src.readString());

            setUname(src.readString());
            setPass(src.readString());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        if (dest != null) {
            dest.writeString(getSid());
            dest.writeString(getCid());
            dest.writeString(getSyncflag());
            dest.writeString(getOwner());
            dest.writeString(getSign());

            dest.writeString(getUname());
            dest.writeString(getPass());
        }
    }

    /**
     * Android looks this static field up to rebuild Account objects from a Parcel.
     * createFromParcel goes through the Parcel constructor, and newArray only allocates an empty
     * array of the requested size.
     */
    public static final Parcelable.Creator<Account> CREATOR = new Creator<Account>() {

        @Override
        public Account createFromParcel(Parcel in) {
            return new Account(in);
        }

        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }
    };

    //
    // methods for JSONBean interface
    //
    public static final String JSON_KEY_UNAME = "uname";
    public static final String JSON_KEY_PASS = "pass";
    public static final String UNAME_NONE = "";

    @Override
    public String getClassType() {
        // Written under the type key of the getSyncJSONObject envelope.
        return "A";
    }

    @Override
    public void setJSONObject(JSONObject obj) {
        // optString returns an empty string for a missing key, so every field is replaced, cid
        // included. The constructor's random UUID survives only when obj is null.
        if (obj != null) {
            //
            // common item fields
            //
            setSid(obj.optString("sid"));
            setCid(obj.optString("cid"));
            setSyncflag(obj.optString("syncflag"));
            setOwner(obj.optString("owner"));
            setSign(obj.optString("sign"));

            //
            // put account attr
            //
            setUname(obj.optString(Account.JSON_KEY_UNAME));
            setPass(obj.optString(Account.JSON_KEY_PASS));
        }
    }

    @Override
    public JSONObject getJSONObject() {
        JSONObject obj = new JSONObject();
        // A JSONException from put is printed and swallowed, so the caller still receives the
        // object, possibly with fewer keys.
        try {
            //
            // common item fields
            //
            obj.put("sid", getSid());
            obj.put("cid", getCid());
            obj.put("syncflag", getSyncflag());
            obj.put("owner", getOwner());
            obj.put("sign", getSign());

            //
            // put account attr
            //
            obj.put(Account.JSON_KEY_UNAME, getUname());
            obj.put(Account.JSON_KEY_PASS, getPass());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public JSONObject getSyncJSONObject() {

        JSONObject obj = new JSONObject();
        try {
            //
            // common item fields
            //
            obj.put("sid", getSid());
            obj.put("cid", getCid());
            obj.put("syncflag", getSyncflag());
            obj.put("owner", getOwner());
            obj.put("sign", getSign());

            //
            // if syncflag is 'n' or 'm'
            // put account attr
            //
            if ("n".equals(getSyncflag()) || "m".equals(getSyncflag())) {
                obj.put(Account.JSON_KEY_UNAME, getUname());
                obj.put(Account.JSON_KEY_PASS, getPass());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        //
        // obj is the data attribute
        // we need a new JSONObject to contain 'data' - obj
        //
        JSONObject so = new JSONObject();
        try {
            // The outer object always has exactly two keys, type and data, even when building obj
            // failed partway.
            so.put("type", getClassType());
            so.put("data", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //
        // return so
        //
        return so;
    }

}
