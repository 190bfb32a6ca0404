/*
 * Reads a city-list reply: a version number from the top-level "v" field and two city lists from
 * "data", the full list under "citys" and the popular ones under "hotcitys". The constructor runs
 * both parse steps right after the base class has read the JSON, and callers then read the results
 * through getters. Both lists are created with the object and never replaced, so the getters never
 * return null.
 */
package com.quavitia.dalritec.hotel.bean.client;

import com.quavitia.dalritec.hotel.bean.City;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryCityHotelResult extends BaseQueryResult {

    /**
     * 0 when "v" is missing or not a number, since optInt then returns its default.
     */
    private int verison; // 城市列表的版本号
    private List<City> mCityList = new ArrayList<City>(); // 城市列表
    private List<City> mHotCityList = new ArrayList<City>(); // 热门城市列表

    public QueryCityHotelResult(String json) {
        super(json);
        resolveVersion();
        resolveCityList();
    }

    public int getDataVersion() {
        return verison;
    }

    public List<City> getHotCityList() {
        return mHotCityList;
    }

    public List<City> getCityList() {
        return mCityList;
    }

    private void resolveVersion() {
        if (null != mJsonRootObject) {
            verison = mJsonRootObject.optInt("v");
        }
    }
    
    /**
     * Each city arrives as one string of three parts joined by underscores, in the order name,
     * pinyin, shortcut. Example: "Name_name_n" gives name "Name", pinyin "name" and shortcut "n".
     */
    private void resolveCityList() {
        if (null != mJsonRootObject) {
            // data
            JSONObject  mJSONObject = mJsonRootObject.optJSONObject("data");
            
            if (null != mJSONObject) {
                // citys
                JSONArray mJSONArray = mJSONObject.optJSONArray("citys");
                
                if (null != mJSONArray) {
                    
                    for (int i = 0; i < mJSONArray.length(); i++) {
                        City mCityData = new City();
                        
                        // 获取字符串
                        String[] mArray = mJSONArray.optString(i).split("_");
                        
                        // Strings that do not split into exactly three parts are dropped; split
                        // discards trailing empty parts, so "a_b_" yields two parts and is
                        // skipped, as is "a_b_c_d" with four.
                        if (null != mArray && mArray.length == 3) {
                            mCityData.setName(mArray[0]);
                            mCityData.setPinyin(mArray[1]);
                            mCityData.setShortCut(mArray[2]);
                            
                            mCityList.add(mCityData);
                        }
                    }
                }
                
                // hotcitys
                JSONArray mJSONArrayHot = mJSONObject.optJSONArray("hotcitys");
                
                // Same format and three-part rule as the full list, filling the popular-city list.
                if (null != mJSONArrayHot) {
                    
                    for (int i = 0; i < mJSONArrayHot.length(); i++) {
                        City mCityData = new City();
                        
                        // 获取字符串
                        String[] mArray = mJSONArrayHot.optString(i).split("_");
                        
                        if (null != mArray && mArray.length == 3) {
                            mCityData.setName(mArray[0]);
                            mCityData.setPinyin(mArray[1]);
                            mCityData.setShortCut(mArray[2]);
                            
                            mHotCityList.add(mCityData);
                        }
                    }
                }
            }
        }
    }
}
