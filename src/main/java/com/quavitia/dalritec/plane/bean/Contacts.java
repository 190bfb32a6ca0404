/*
 * Holds one contact record: five common fields, name, phonenum, email, a list of Address entries
 * and a select flag. It converts that record to and from ContentValues/Cursor rows, a Parcel and
 * JSON. In every form the addresses travel as a JSON array of objects with the five Address keys.
 * The read paths parse that array and rebuild each Address through its setters, which recompute
 * the joined address text. The address list is created once in the constructor and afterwards only
 * cleared and refilled. The select flag travels only through the Parcel, and getSyncJSONObject
 * adds the contact fields only for syncflag n or m.
 */
package com.quavitia.dalritec.plane.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.quavitia.dalritec.plane.util.Tools;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Contacts implements JSONBean, Parcelable {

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
    // Contacts properties
    //

    // 乘客姓名
    private String name;
    // 乘客手机号
    private String phonenum;
    // 乘客邮箱
    private String email;
    // 乘客地址
    // sheng,shi,xian,other=address(string)
    // "address": [{
    // "addsheng": "",
    // "addshi": "",
    // "addxian": "",
    // "addother": "" ,
    // "postcode": ""
    // }]
    private ArrayList<Address> addresses;
    // 乘客客户端逻辑选择
    private boolean isSelect;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhonenum() {
        return phonenum;
    }

    public void setPhonenum(String phonenum) {
        this.phonenum = phonenum;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Returns the live list, not a copy, so changes made through it appear in every later
     * serialised form.
     */
    public ArrayList<Address> getAddresses() {
        return addresses;
    }

    /**
     * The list object is kept and refilled, so references taken from getAddresses stay valid.
     * Passing that same list here keeps its entries, as they are copied before the clear. A null
     * argument throws before the clear.
     */
    public void setAddresses(ArrayList<Address> addresses) {
        ArrayList<Address> copy = new ArrayList<Address>(addresses);
        // this.addresses will not be null
        this.addresses.clear();
        this.addresses.addAll(copy);
    }

    /**
     * Null entries are ignored here; the writers also skip any null entry they find.
     */
    public void addAddress(Address address) {
        // this.addresses will not be null
        if (address != null) {
            addresses.add(address);
        }
    }

    /**
     * ArrayList.remove compares with Address.equals, so it removes the first entry with the same
     * five parts even if that entry is a different object. If nothing matches, the list is
     * unchanged.
     */
    public void deleteAddress(Address address) {
        // this.addresses will not be null
        if (address != null) {
            addresses.remove(address);
        }
    }

    /**
     * dest goes to index 0 whether or not src was found. Example: for [A, B], updateAddress(B, C)
     * gives [C, A], while updateAddress(X, C) with no match gives [C, A, B].
     */
    public void updateAddress(Address src, Address dest) {
        deleteAddress(src);
        if (dest != null) {
            addresses.add(0, dest);
        }
    }

    public void clearAddress() {
        // this.addresses will not be null
        addresses.clear();
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    //
    // utilities methods
    public boolean isEffective() {
        // Only the name is checked, through Tools.isEmpty; phonenum, email and addresses do not
        // affect the result.
        return !Tools.isEmpty(getName());
    }

    @Override
    public boolean equals(Object o) {
        boolean res = false;
        // Two contacts are equal when name and phonenum match. The common fields, email, addresses
        // and select are ignored.
        if (o != null && o instanceof Contacts) {
            Contacts c = (Contacts) o;
            res = (c.getName().equals(getName()) && c.getPhonenum()
                    .equals(getPhonenum()));
        }
        return res;
    }

    // 保证contact中name及phone均不会为null,否则改成String.valueOf(i)的方式
    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal contacts hash alike. Example: name a (hash
        // 97) and phonenum b (hash 98) give 37 + 1649 + 1666 = 3352.
        int res = 37;
        res += getName().hashCode() * 17;
        res += getPhonenum().hashCode() * 17;
        return res;
    }

    //
    // constructor
    //
    public Contacts() {
        // 本地创建的数据sid为空,cid为UUID.randomUUID().toString()
        setSid("");
        setCid(UUID.randomUUID().toString());
        // syncflag starts as s. name, phonenum and email start empty, so equals and hashCode can
        // call methods on them for a newly built contact.
        setSyncflag("s");
        setOwner("");
        setSign("");

        setName("");
        setPhonenum("");
        setEmail("");

        // This is the only place the list is created. Every other method clears or appends to this
        // same instance, which is why they can assume it is not null.
        addresses = new ArrayList<Address>();
    }

    public Contacts(Cursor c) {
        this();
        // Defaults first, then setCursor replaces them from the current row. With a null cursor
        // the defaults, including an empty address list, remain.
        setCursor(c);
    }

    public Contacts(JSONObject obj) {
        this();
        // Defaults first, then setJSONObject. A null obj keeps them; otherwise missing keys
        // overwrite the defaults with empty strings.
        setJSONObject(obj);
    }

    public Contacts(Parcel p) {
        this();
        readFromParcel(p);
    }

    //
    // methods for constructors
    //
    @Override
    public ContentValues getContentValues() {
        // Column keys here match the names setCursor reads. The select flag has no column, so it
        // is not stored.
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
        // put contacts attr
        //
        cvs.put("name", getName());
        cvs.put("phonenum", getPhonenum());
        cvs.put("email", getEmail());

        //
        // address
        //
        JSONArray array = new JSONArray();
        // Each non-null Address becomes one object holding its five parts. The joined address text
        // is not written, because the readers rebuild it through the setters.
        for (Address add : getAddresses()) {
            if (add != null) {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put(Address.JSON_KEY_ADDSHENG, add.getSheng());
                    obj.put(Address.JSON_KEY_ADDSHI, add.getShi());
                    obj.put(Address.JSON_KEY_ADDXIAN, add.getXian());
                    obj.put(Address.JSON_KEY_ADDOTHER, add.getOther());
                    obj.put(Address.JSON_KEY_POSTCODE, add.getPostcode());
                    array.put(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // The column holds the array's text, for example [] when the list is empty.
        cvs.put("address", array.toString());

        return cvs;
    }

    @Override
    public void setCursor(Cursor c) {
        // Each column is looked up by name, so the row must include sid, cid, syncflag, owner,
        // sign, name, phonenum, email and address.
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
            // put contacts attr
            //
            setName(c.getString(c.getColumnIndex("name")));
            setPhonenum(c.getString(c.getColumnIndex("phonenum")));
            setEmail(c.getString(c.getColumnIndex("email")));

            //
            // put address attr
            //
            String address = c.getString(c.getColumnIndex("address"));
            // An empty or non-JSON column leaves the current addresses unchanged. new JSONArray
            // parses before the clear, so a JSONException also leaves the old list untouched. On
            // success the list is rebuilt in array order, and elements that are not objects are
            // skipped because optJSONObject gives null for them.
            if (!Tools.isEmpty(address) && Tools.isJsonString(address)) {
                try {
                    JSONArray array = new JSONArray(address);
                    if (array != null) {
                        // this.addresses will not be null
                        addresses.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.optJSONObject(i);
                            if (obj != null) {
                                Address add = new Address();

                                // Each of the four part setters recomputes the joined address
                                // text, so after setOther it reflects all four parts. setPostcode
                                // does not change it.
                                add.setSheng(
                                        obj.optString(Address.JSON_KEY_ADDSHENG));
                                add.setShi(
                                        obj.optString(Address.JSON_KEY_ADDSHI));
                                add.setXian(
                                        obj.optString(Address.JSON_KEY_ADDXIAN));
                                add.setOther(
                                        obj.optString(Address.JSON_KEY_ADDOTHER));
                                add.setPostcode(
                                        obj.optString(Address.JSON_KEY_POSTCODE));

                                addresses.add(add);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //
    // methods for Parcelable interface
    //
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Read order must mirror writeToParcel exactly. It is five common strings, then name, phonenum
     * and email, then an int for select, then the address array text.
     */
    public void readFromParcel(Parcel src) {
        if (src != null) {
            setSid(src.readString());
            setCid(src.readString());
            setSyncflag(src.readString());
            setOwner(src.readString());
            setSign(src.readString());

            setName(src.readString());
            setPhonenum(src.readString());
            setEmail(src.readString());
            // Only 1 gives true; any other int leaves the contact unselected.
            setSelect(src.readInt() == 1);

            //
            // put address attr
            //
            String address = src.readString();
            // The same parsing as in setCursor. If the string is empty or not JSON, the addresses
            // set by the constructor (an empty list) remain.
            if (!Tools.isEmpty(address) && Tools.isJsonString(address)) {
                try {
                    JSONArray array = new JSONArray(address);
                    if (array != null) {
                        // this.addresses will not be null
                        addresses.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.optJSONObject(i);
                            if (obj != null) {
                                Address add = new Address();

                                add.setSheng(
                                        obj.optString(Address.JSON_KEY_ADDSHENG));
                                add.setShi(
                                        obj.optString(Address.JSON_KEY_ADDSHI));
                                add.setXian(
                                        obj.optString(Address.JSON_KEY_ADDXIAN));
                                add.setOther(
                                        obj.optString(Address.JSON_KEY_ADDOTHER));
                                add.setPostcode(
                                        obj.optString(Address.JSON_KEY_POSTCODE));

                                addresses.add(add);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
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

            dest.writeString(getName());
            dest.writeString(getPhonenum());
            dest.writeString(getEmail());
            // The flag is written as 1 or 0, and readFromParcel compares it with 1.
            dest.writeInt(isSelect() ? 1 : 0);

            //
            // address
            //
            JSONArray array = new JSONArray();
            for (Address add : getAddresses()) {
                if (add != null) {
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put(Address.JSON_KEY_ADDSHENG, add.getSheng());
                        obj.put(Address.JSON_KEY_ADDSHI, add.getShi());
                        obj.put(Address.JSON_KEY_ADDXIAN, add.getXian());
                        obj.put(Address.JSON_KEY_ADDOTHER, add.getOther());
                        obj.put(Address.JSON_KEY_POSTCODE, add.getPostcode());
                        array.put(obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            dest.writeString(array.toString());
        }
    }

    //
    // methods for JSONBean interface
    //
    public static final String JSON_KEY_NAME = "name";
    public static final String JSON_KEY_PHONENUM = "phonenum";
    public static final String JSON_KEY_EMAIL = "email";
    public static final String JSON_KEY_ADDRESS = "address";

    /**
     * One postal address split into sheng, shi, xian, other and postcode. The field address holds
     * a joined text that the sheng, shi, xian and other setters refresh on every change.
     */
    public static class Address {

        public static final String JSON_KEY_ADDSHENG = "addsheng";
        public static final String JSON_KEY_ADDSHI = "addshi";
        public static final String JSON_KEY_ADDXIAN = "addxian";
        public static final String JSON_KEY_ADDOTHER = "addother";
        public static final String JSON_KEY_POSTCODE = "postcode";

        private String sheng;
        private String shi;
        private String xian;
        private String other;
        private String postcode;
        private String address;

        public Address() {
            sheng = "";
            shi = "";
            xian = "";
            other = "";
            postcode = "";
            address = "";
        }

        /**
         * Concatenates sheng, shi, xian and other with no separator, and drops shi when it equals
         * sheng. Example: sheng X, shi X, xian Y, other Z gives XYZ; with shi W it gives XWYZ.
         * Postcode is never included.
         */
        private String getAddressWith4Part() {
            // 如果shi和sheng是直辖市的情况,用第一个shi,避免重复显示
            return new StringBuilder(getSheng()).append(
                    getSheng().equals(getShi()) ? "" : getShi()).append(getXian())
                    .append(getOther()).toString();
        }

        public String getSheng() {
            return sheng;
        }

        public void setSheng(String sheng) {
            this.sheng = sheng;
            this.address = getAddressWith4Part();
        }

        public String getShi() {
            return shi;
        }

        public void setShi(String shi) {
            this.shi = shi;
            this.address = getAddressWith4Part();
        }

        public String getXian() {
            return xian;
        }

        public void setXian(String xian) {
            this.xian = xian;
            this.address = getAddressWith4Part();
        }

        public String getOther() {
            return other;
        }

        public void setOther(String other) {
            this.other = other;
            this.address = getAddressWith4Part();
        }

        public String getPostcode() {
            return postcode;
        }

        /**
         * Does not refresh address, because postcode is not part of the joined text.
         */
        public void setPostcode(String postcode) {
            this.postcode = postcode;
        }

        public String getAddress() {
            return address;
        }

        @Override
        public boolean equals(Object o) {
            // 在数据存储时，会保证地址不为null
            boolean res = false;
            // Compares the five stored parts directly. The derived address is left out, since it
            // follows from four of those parts.
            if (o != null && o instanceof Address) {
                Address io = (Address) o;
                res = (io.sheng.equals(this.sheng) && io.shi.equals(this.shi)
                        && io.xian.equals(this.xian)
                        && io.other.equals(this.other)
                        && io.postcode.equals(this.postcode));
            }

            return res;
        }

        @Override
        public int hashCode() {
            // Sums the hashes of the same five fields equals compares, so two equal addresses
            // always produce the same hash.
            int res = 37;

            res += sheng.hashCode() * 17;
            res += shi.hashCode() * 17;
            res += xian.hashCode() * 17;
            res += other.hashCode() * 17;
            res += postcode.hashCode() * 17;

            return res;
        }
    }

    @Override
    public String getClassType() {
        // Written under the type key of the getSyncJSONObject envelope.
        return "C";
    }

    @Override
    public void setJSONObject(JSONObject obj) {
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
            // put contacts attr
            //
            setName(obj.optString(Contacts.JSON_KEY_NAME));
            setPhonenum(obj.optString(Contacts.JSON_KEY_PHONENUM));
            setEmail(obj.optString(Contacts.JSON_KEY_EMAIL));

            //
            // put address attr
            //
            String address = obj.optString(Contacts.JSON_KEY_ADDRESS);
            // getJSONObject stores addresses as a nested JSONArray. optString returns that array's
            // JSON text, which is parsed back here, so the two methods round-trip. A missing key
            // gives an empty string and leaves the list unchanged.
            if (!Tools.isEmpty(address) && Tools.isJsonString(address)) {
                try {
                    JSONArray array = new JSONArray(address);
                    if (array != null) {
                        // this.addresses will not be null
                        addresses.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject o = array.optJSONObject(i);
                            if (o != null) {
                                Address add = new Address();

                                add.setSheng(
                                        o.optString(Address.JSON_KEY_ADDSHENG));
                                add.setShi(o.optString(Address.JSON_KEY_ADDSHI));
                                add.setXian(o.optString(Address.JSON_KEY_ADDXIAN));
                                add.setOther(o.optString(Address.JSON_KEY_ADDOTHER));
                                add.setPostcode(
                                        o.optString(Address.JSON_KEY_POSTCODE));

                                addresses.add(add);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public JSONObject getJSONObject() {

        // Unlike getSyncJSONObject, this always writes every field except select, whatever the
        // syncflag is.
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
            // put contact attr
            //
            obj.put(Contacts.JSON_KEY_NAME, getName());
            obj.put(Contacts.JSON_KEY_PHONENUM, getPhonenum());
            obj.put(Contacts.JSON_KEY_EMAIL, getEmail());

            //
            // address
            //
            JSONArray array = new JSONArray();
            for (Address add : getAddresses()) {
                if (add != null) {
                    // An exception for one address drops only that entry; the outer catch covers
                    // the other puts.
                    try {
                        JSONObject o = new JSONObject();
                        o.put(Address.JSON_KEY_ADDSHENG, add.getSheng());
                        o.put(Address.JSON_KEY_ADDSHI, add.getShi());
                        o.put(Address.JSON_KEY_ADDXIAN, add.getXian());
                        o.put(Address.JSON_KEY_ADDOTHER, add.getOther());
                        o.put(Address.JSON_KEY_POSTCODE, add.getPostcode());
                        array.put(o);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Stored as a nested array here, whereas ContentValues and the Parcel hold the array's
            // text.
            obj.put(Contacts.JSON_KEY_ADDRESS, array);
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
            // put contact attr
            //
            if ("n".equals(getSyncflag()) || "m".equals(getSyncflag())) {
                obj.put(Contacts.JSON_KEY_NAME, getName());
                obj.put(Contacts.JSON_KEY_PHONENUM, getPhonenum());
                obj.put(Contacts.JSON_KEY_EMAIL, getEmail());

                //
                // address
                //
                JSONArray array = new JSONArray();
                for (Address add : getAddresses()) {
                    if (add != null) {
                        try {
                            JSONObject o = new JSONObject();
                            o.put(Address.JSON_KEY_ADDSHENG, add.getSheng());
                            o.put(Address.JSON_KEY_ADDSHI, add.getShi());
                            o.put(Address.JSON_KEY_ADDXIAN, add.getXian());
                            o.put(Address.JSON_KEY_ADDOTHER, add.getOther());
                            o.put(Address.JSON_KEY_POSTCODE, add.getPostcode());
                            array.put(o);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                obj.put(Contacts.JSON_KEY_ADDRESS, array);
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
            // The result has the shape {type: C, data: {...}}, and both keys are present even if
            // filling obj failed partway.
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

    //
    // Creator
    //
    public static final Parcelable.Creator<Contacts> CREATOR = new Creator<Contacts>() {

        @Override
        public Contacts createFromParcel(Parcel in) {
            // Goes through the Parcel constructor, so defaults are set before readFromParcel
            // replaces them.
            return new Contacts(in);
        }

        @Override
        public Contacts[] newArray(int size) {
            return new Contacts[size];
        }
    };
}
