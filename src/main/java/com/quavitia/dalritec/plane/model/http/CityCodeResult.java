/*
 * Reads a code table version from the root key v and collects each element of the data array, in
 * order, as a raw JSONObject. optJSONObject returns null for an element that is not an object and
 * that null is still added, so callers of getCodeJsonList must expect null entries.
 */
package com.quavitia.dalritec.plane.model.http;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 部分机场和城市的码表
 *
 */

public class CityCodeResult extends BaseResult {

    private int version = 0;//码表版本

    private ArrayList<JSONObject> codeJsonList = new ArrayList<>();// 服务器返回的原始码表JSON

    public CityCodeResult(String result) {
        super(result);
        if (mJsonRootObject != null) {
            version = mJsonRootObject.optInt("v");
        }
        if (mDataArrayList != null) {
            for (int i = 0; i < mDataArrayList.length(); i++) {
                codeJsonList.add(mDataArrayList.optJSONObject(i));
            }
        }
    }

    /**
     * True only when the API code is exactly the string 10000; the version and the list contents
     * play no part.
     */
    public boolean hasNewData() {
        return "10000".equals(getApiCode());//如果获取到数据并检测成功
    }

    public int getVersion() {
        return version;
    }

    public ArrayList<JSONObject> getCodeJsonList() {
        return codeJsonList;
    }

}
