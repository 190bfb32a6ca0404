/*
 * Reads sid and msg from mDataObject. Both getters return an empty string instead of null when
 * there is no data object or when a key is missing.
 */
package com.quavitia.dalritec.plane.model.http;

/**
 * 关注航班结果
 *
 */
public class FollowFlightResult extends BaseResult {

    private String mSid;
    private String mMsg;

    public FollowFlightResult(String result) {
        super(result);
        if (mDataObject != null) {
            mSid = mDataObject.optString("sid");
            mMsg = mDataObject.optString("msg");
        }else{
            mSid="";
            mMsg="";
        }
    }
    public String getSid() {
        return mSid;
    }

    public String getMsg() {
        return mMsg;
    }

}
