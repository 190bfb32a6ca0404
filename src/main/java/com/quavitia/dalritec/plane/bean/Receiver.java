/*
 * Holds one mail recipient's contact details, address parts, postcode, delivery way, post id and
 * amount, and converts it to and from Android Parcels and JSON objects. Each address-part setter
 * rebuilds the combined address from province, city, district and the remaining text. A value set
 * through setAddress therefore survives only until the next part setter runs. The constructor,
 * parcel reading and JSON reading all set the parts first and the stored address last. Equality
 * and hashing look only at the four address parts, ignoring id, name, phone and amount.
 */
package com.quavitia.dalritec.plane.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.quavitia.dalritec.plane.model.PostalCodeHelper;
import com.quavitia.dalritec.plane.util.Tools;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Receiver implements Parcelable {
	
	private boolean isSelect;
    public boolean isSelect() {
		return isSelect;
	}
	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

    private String contactscid;// 联系人ID
    public String getContactscid() {
        return contactscid;
    }
    public void setContactscid(String contactscid) {
        this.contactscid = contactscid;
    }

    private String name;// 姓名
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private String phonenum;
    public String getPhonenum() {
        return phonenum;
    }
    public void setPhonenum(String phonenum) {
        this.phonenum = phonenum;
    }

    /**
     * @return 所在省份
     */
    public String getAddsheng() {
        return addsheng;
    }

    /**
     * @return 完整地址：省份+城市(与省份相同时省略)+地区+其他
     */
    private String getAddressWith4Part() {
        // The city is dropped when it equals the province. For example, parts "A","A","B","C" give
        // "ABC", while "A","D","B","C" give "ADBC".
        return getAddsheng()+(getAddsheng().equals(getAddshi())?"":getAddshi())+getAddxian()+getAddother();
    }

    /**
     * 所在省份
     */
    private String addsheng;
    public void setAddsheng(String addsheng) {
        this.addsheng = addsheng;
        // Recomputing here keeps address in step with the parts, replacing any text stored earlier
        // through setAddress.
        this.address=getAddressWith4Part();
    }

    /**
     * @return 所在城市
     */
    public String getAddshi() {
        return addshi;
    }

    /**
     * 所在城市
     */
    private String addshi;

    public void setAddshi(String addshi) {
        this.addshi = addshi;

        this.address=getAddressWith4Part();
    }

    /**
     * @return 所在地区
     */
    public String getAddxian() {
        return addxian;
    }

    /**
     * 所在地区
     */
    private String addxian;
    public void setAddxian(String addxian) {
        this.addxian = addxian;

        this.address=getAddressWith4Part();
    }

    /**
     * @return 其他
     */
    public String getAddother() {
        return addother;
    }

    /**
     * 其他
     */
    private String addother;
    public void setAddother(String addother) {
        this.addother = addother;

        this.address=getAddressWith4Part();

    }
    /**
     * @return 完整地址
     */
    public String getAddress() {
        return address;
    }

    /**
     * 完整地址
     */
    private String address;
    /**
     * Stores the text unchanged; the next call to any address-part setter replaces it with the
     * rebuilt address.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * 邮寄地址邮编
     */
    private String postcode;

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    /**
     * The helper must be opened before the query and closed after it. The code found for the
     * current province, city and district replaces postcode.
     */
    public void updatePostcode(Context context){
        PostalCodeHelper pch=new PostalCodeHelper(context);
        pch.open();
        setPostcode(pch.getCodeByShengShiXian(getAddsheng(), getAddshi(), getAddxian()));
        pch.close();
    }

    private int amount;

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }


    private String way;// 邮寄方式ID

    public String getWay() {
        return way;
    }

    public void setWay(String way) {
        this.way = way;
    }

    private String wayname;// 邮寄方式

    public String getWayname() {
        return wayname;
    }

    public void setWayname(String wayname) {
        this.wayname = wayname;
    }


    private String postid;

    public String getPostid() {
        return postid;
    }

    public void setPostid(String postid) {
        this.postid = postid;
    }

    /**
     * A receiver counts as effective when its name is non-empty, whatever its address holds.
     */
    public boolean isEffective(){
        return !Tools.isEmpty(getName());
    }

    /**
     * Parts are set in province, city, district, other order, so each rebuild finds the earlier
     * parts non-null. setAddress("") then clears the combined text, leaving address empty despite
     * the default parts. Amount is never set here and stays 0.
     */
    public Receiver() {
        setContactscid(UUID.randomUUID().toString());
        setName("");
        setPhonenum("");
        setAddsheng("北京市");
        setAddshi("北京市");
        setAddxian("海淀区");
        setAddother("");
        setAddress("");
        setPostcode("");
        setWay("");
        setWayname("");
        setPostid("");
    }

    /**
     * Defaults from this() are overwritten for every field, because optString yields an empty
     * string and optInt yields zero for a missing key.
     */
    public Receiver(JSONObject obj) {
        this();
        setJSONObject(obj);
    }

    /**
     * Used by CREATOR to rebuild a receiver on the receiving side of a Parcel.
     */
    public Receiver(Parcel p) {
        this();
        readFromParcel(p);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Reads in exactly the order writeToParcel writes, with the amount int between postcode and
     * way; changing one method requires the same change in the other. Address is read after the
     * parts, so the parcelled address wins over the rebuilt one. A null parcel leaves the
     * constructor defaults.
     */
    public void readFromParcel(Parcel src) {
        if (src != null) {
            setContactscid(src.readString());
            setName(src.readString());
            setPhonenum(src.readString());
            setAddsheng(src.readString());
            setAddshi(src.readString());
            setAddxian(src.readString());
            setAddother(src.readString());
            setAddress(src.readString());
            setPostcode(src.readString());
            setAmount(src.readInt());
            setWay(src.readString());
            setWayname(src.readString());
            setPostid(src.readString());
        }
    }

    /**
     * The field order here is the wire format that readFromParcel depends on.
     */
    public void writeToParcel(Parcel dest, int flag) {
        if (dest != null) {
            dest.writeString(getContactscid());
            dest.writeString(getName());
            dest.writeString(getPhonenum());
            dest.writeString(getAddsheng());
            dest.writeString(getAddshi());
            dest.writeString(getAddxian());
            dest.writeString(getAddother());

            dest.writeString(getAddress());
            dest.writeString(getPostcode());
            dest.writeInt(getAmount());
            dest.writeString(getWay());
            dest.writeString(getWayname());
            dest.writeString(getPostid());
        }
    }

    /**
     * Only some keys have constants. Name, phone, the address parts and postcode use literal keys
     * that must match between setJSONObject and getJSONObject.
     */
    public static final String JSON_KEY_CONTACTSCID = "contactscid";
    public static final String JSON_KEY_POSTID = "postid";
    public static final String JSON_KEY_AMOUNT = "amount";
    public static final String JSON_KEY_WAY = "way";
    public static final String JSON_KEY_WAYNAME = "wayname";
    public static final String JSON_KEY_ADDRESS = "address";

    public void setJSONObject(JSONObject obj) {
        if (obj != null) {
            setContactscid(obj.optString(Receiver.JSON_KEY_CONTACTSCID));
            setName(obj.optString("name"));
            setPhonenum(obj.optString("phonenum"));

            setAddsheng(obj.optString("addsheng"));
            setAddshi(obj.optString("addshi"));
            setAddxian(obj.optString("addxian"));
            setAddother(obj.optString("addother"));
            // Set after the parts, so the address from the JSON replaces the one the part setters
            // just rebuilt.
            setAddress(obj.optString(Receiver.JSON_KEY_ADDRESS));
            setPostcode(obj.optString("postcode"));

            setAmount(obj.optInt(Receiver.JSON_KEY_AMOUNT));
            setWay(obj.optString(Receiver.JSON_KEY_WAY));
            setWayname(obj.optString(Receiver.JSON_KEY_WAYNAME));

            setPostid(obj.optString(Receiver.JSON_KEY_POSTID));
        }
    }

    /**
     * If put throws, the exception is printed and the partly filled object is still returned.
     */
    public JSONObject getJSONObject() {
        JSONObject obj = new JSONObject();
        try {
            obj.put(Receiver.JSON_KEY_CONTACTSCID, getContactscid());
            obj.put("name", getName());
            obj.put("phonenum", getPhonenum());

            obj.put("addsheng",getAddsheng());
            obj.put("addshi",getAddshi());
            obj.put("addxian",getAddxian());
            obj.put("addother",getAddother());
            obj.put(Receiver.JSON_KEY_ADDRESS,getAddress());
            obj.put("postcode",getPostcode());

            obj.put(Receiver.JSON_KEY_AMOUNT,getAmount());
            obj.put(Receiver.JSON_KEY_WAY,getWay());
            obj.put(Receiver.JSON_KEY_WAYNAME,getWayname());

            obj.put(Receiver.JSON_KEY_POSTID, getPostid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Two receivers are equal when province, city, district and other text match. Receivers that
     * differ only in name, phone or id are therefore treated as the same.
     */
    public boolean equals(Object o){
        boolean ret=false;

        if(o!=null){
            if(o instanceof Receiver){
                Receiver io=(Receiver)o;
                if(io.addsheng.equals(addsheng)&&io.addshi.equals(addshi)
                 &&io.addxian.equals(addxian)&&io.addother.equals(addother)){
                    ret=true;
                }
            }
        }
        return ret;
    }

    /**
     * Adds 17 times each part's hash to 37, using the same four fields as equals, so equal
     * receivers hash alike. Swapping two parts' values gives the same sum.
     */
    public int hashCode(){
        int res = 37;

        res += 17*addsheng.hashCode();
        res += 17*addshi.hashCode();
        res += 17*addxian.hashCode();
        res += 17*addother.hashCode();

        return res;
    }

    public static final Creator<Receiver> CREATOR = new Creator<Receiver>() {
        public Receiver createFromParcel(Parcel in) {
            return new Receiver(in);
        }

        public Receiver[] newArray(int size) {
            return new Receiver[size];
        }
    };
}
