/*
 * Holds the strings that describe one hotel offer (name, prices, phone, booking info, state and
 * URL, room type and several cpc fields) and lets Android pass it between components as a
 * Parcelable. writeToParcel writes thirteen string fields in a fixed order, and the Parcel
 * constructor reads them back in that same order, so the two lists must stay aligned field for
 * field. The platform uses CREATOR to rebuild instances and arrays on the receiving side.
 * getmPrice and setmPrice are a second name for mPriceNowDay, not a separate field.
 */
package com.quavitia.dalritec.hotel.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class HotelOta implements Parcelable {

    private String mName;
    private String mPriceNowDayWithDiscount;
    private String mOtaTelephone;
    private String mBookinfo;
    private String mPriceNowDay;
    private String mPrize;
    private String mBookState;
    private String mBookUrl;
    private String mFangxing;
    private String mBookingcpc;
    private String mBookingCpccall;
    private String mCpcText;
    private String mCpcallText;

    /**
     * Leaves every field null; callers fill them through the setters.
     */
    public HotelOta() {
    }

    public String getmPriceNowDay() {
        return mPriceNowDay;
    }

    public void setmPriceNowDay(String mPriceNowDay) {
        this.mPriceNowDay = mPriceNowDay;
    }

    public String getmFangxing() {
        return mFangxing;
    }

    public void setmFangxing(String mFangxing) {
        this.mFangxing = mFangxing;
    }

    public String getmBookingcpc() {
        return mBookingcpc;
    }

    public void setmBookingcpc(String mBookingcpc) {
        this.mBookingcpc = mBookingcpc;
    }

    public String getmBookingCpccall() {
        return mBookingCpccall;
    }

    public void setmBookingCpccall(String mBookingCpccall) {
        this.mBookingCpccall = mBookingCpccall;
    }

    public String getmCpcText() {
        return mCpcText;
    }

    public void setmCpcText(String mCpcText) {
        this.mCpcText = mCpcText;
    }

    public String getmCpcallText() {
        return mCpcallText;
    }

    public void setmCpcallText(String mCpcallText) {
        this.mCpcallText = mCpcallText;
    }

    public String getmBookState() {
        return mBookState;
    }

    public void setmBookState(String mBookState) {
        this.mBookState = mBookState;
    }

    public String getmBookUrl() {
        return mBookUrl;
    }

    public void setmBookUrl(String mBookUrl) {
        this.mBookUrl = mBookUrl;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public String getmPriceNowDayWithDiscount() {
        return mPriceNowDayWithDiscount;
    }

    public void setmPriceNowDayWithDiscount(String mPriceNowDayWithDiscount) {
        this.mPriceNowDayWithDiscount = mPriceNowDayWithDiscount;
    }

    public String getmOtaTelephone() {
        return mOtaTelephone;
    }

    public void setmOtaTelephone(String mOtaTelephone) {
        this.mOtaTelephone = mOtaTelephone;
    }

    public String getmBookinfo() {
        return mBookinfo;
    }

    public void setmBookinfo(String mBookinfo) {
        this.mBookinfo = mBookinfo;
    }

    /**
     * Reads the same field as getmPriceNowDay, so both getters always return the same value.
     */
    public String getmPrice() {
        return mPriceNowDay;
    }

    /**
     * Writes mPriceNowDay, so this setter and setmPriceNowDay overwrite each other.
     */
    public void setmPrice(String mPrice) {
        this.mPriceNowDay = mPrice;
    }

    public String getmPrize() {
        return mPrize;
    }

    public void setmPrize(String mPrize) {
        this.mPrize = mPrize;
    }

    @Override
    public int describeContents() {
        // Returns 0 because only strings are written, with no file descriptors.
        return 0;
    }

    // 按顺序将字段写入 Parcel
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format: the writeString at each position must match the
        // readString at the same position in HotelOta(Parcel), so a new field has to be appended
        // in both places. Null fields are written as null and read back as null.
        dest.writeString(mName);
        dest.writeString(mPriceNowDayWithDiscount);
        dest.writeString(mOtaTelephone);
        dest.writeString(mBookinfo);
        dest.writeString(mPriceNowDay);
        dest.writeString(mPrize);
        dest.writeString(mBookState);
        dest.writeString(mBookUrl);
        dest.writeString(mFangxing);
        dest.writeString(mBookingcpc);
        dest.writeString(mBookingCpccall);
        dest.writeString(mCpcText);
        dest.writeString(mCpcallText);
    }

    // 实现序列化接口 ,必须要有
    public static final Creator<HotelOta> CREATOR = new Creator<HotelOta>() {

        // 创建一个 HotelOta 对象;
        @Override
        public HotelOta createFromParcel(Parcel in) {
            return new HotelOta(in);
        }

        // 输出数组 HotelOta
        @Override
        public HotelOta[] newArray(int size) {
            // Only allocates the array; its elements stay null until they are filled.
            return new HotelOta[size];
        }
    };

    // 反序列化，构造函数；
    public HotelOta(Parcel in) {
        // Reads in exactly the order writeToParcel wrote. A mismatch would not throw; it would
        // quietly shift values into the wrong fields.
        this.mName = in.readString();
        this.mPriceNowDayWithDiscount = in.readString();
        this.mOtaTelephone = in.readString();
        this.mBookinfo = in.readString();
        this.mPriceNowDay = in.readString();
        this.mPrize = in.readString();
        this.mBookState = in.readString();
        this.mBookUrl = in.readString();
        this.mFangxing = in.readString();
        this.mBookingcpc = in.readString();
        this.mBookingCpccall = in.readString();
        this.mCpcText = in.readString();
        this.mCpcallText = in.readString();
    }

}
