/*
 * Reads a version from the root key v and bank entries for a hot list and a full list. It first
 * tries the groups hot and list inside mDataObject. If that gives no list entries, the elements of
 * the data array become the full list, and hots keeps whatever was already filled. Elements that
 * are not objects are added as null.
 */
package com.quavitia.dalritec.plane.model.http;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 云闪付支持银行
 *
 */
public class LdysBankResult extends BaseResult {
    private int version = 0;

    private ArrayList<JSONObject> hots = new ArrayList<>();
    private ArrayList<JSONObject> list = new ArrayList<>();

    public LdysBankResult(String result) {
        super(result);
        if (mJsonRootObject != null) {
            version = mJsonRootObject.optInt("v");
        }
        if (mDataObject != null) {
            JSONArray hotsArray = mDataObject.optJSONArray("hot");
            JSONArray listArray = mDataObject.optJSONArray("list");
            if (hotsArray != null) {
                for (int i = 0; i < hotsArray.length(); i++) {
                    hots.add(hotsArray.optJSONObject(i));
                }
            }
            if (listArray != null) {
                for (int i = 0; i < listArray.length(); i++) {
                    list.add(listArray.optJSONObject(i));
                }
            }
        }
        // 没有分组数据时，直接使用数组形式的 data
        if (list.size() <= 0 && mDataArrayList != null) {
            for (int i = 0; i < mDataArrayList.length(); i++) {
                list.add(mDataArrayList.optJSONObject(i));
            }
        }
    }

    /**
     * True only for the API code 10000; it does not compare versions.
     */
    public boolean hasNewData() {
        return "10000".equals(getApiCode());
    }

    public int getVersion() {
        return version;
    }

    public ArrayList<JSONObject> getHots() {
        return hots;
    }

    public ArrayList<JSONObject> getList() {
        return list;
    }
}
