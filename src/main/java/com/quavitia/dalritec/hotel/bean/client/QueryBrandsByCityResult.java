/*
 * Parses the filter options for a city's hotel search out of the "data" object of a JSON reply:
 * price bands, special services, lodging styles, brands grouped under keys, a district list, and
 * groups of nearby places keyed by numeric codes. The constructor hands the raw text to
 * BaseQueryResult, then runs newResolveBrands and resolveAreaPos. Both read mJsonRootObject and
 * fill separate fields, so their order does not change the result. Callers then read the lists
 * through getters, and getSubwayAreaList also ranks and reorders the subway lines in place each
 * time it is called.
 */
package com.quavitia.dalritec.hotel.bean.client;

import com.quavitia.dalritec.hotel.bean.AreaPos;
import com.quavitia.dalritec.hotel.bean.AreaPosInfo;
import com.quavitia.dalritec.hotel.bean.Landmark;
import com.quavitia.dalritec.hotel.bean.NewLandmark;
import com.dalritec.libs.util.SclTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryBrandsByCityResult extends BaseQueryResult {

    /**
     * 酒店品牌
     */
    private List<Map<String, List<NewLandmark>>> mHotelBrandList = new ArrayList<Map<String, List<NewLandmark>>>();
    /**
     * Maps each key of the "brand" object to its parsed entries; a key whose value is not an array
     * maps to null rather than to an empty list.
     */
    private Map<String, List<NewLandmark>> mHotelBrand;

    /**
     * 区域位置
     */
    private List<AreaPosInfo> mAroundScenicList; // 周边景点
    private List<AreaPosInfo> mHotLandmarkInfoList; // 热门地标
    /**
     * One Landmark per group under "area_pos" key "7", named by the group key; resolveAreaPos
     * appends to it, and getSubwayAreaList reorders it.
     */
    private List<Landmark> mSubwayAreaList = new ArrayList<Landmark>();
    private List<AreaPosInfo> mSchoolAreaList; // 周边高校
    private List<AreaPosInfo> mHospitalAreaList; // 周边医院
    /**
     * Filled from "area_pos" key "8".
     */
    private List<AreaPosInfo> mPowerAreaList;
    private List<AreaPosInfo> mBusinessAreaList; //商圈
    /**
     * One Landmark per group under "area_pos" key "3"; entries are appended and the list is never
     * replaced.
     */
    private List<Landmark> mTrafficAreaList = new ArrayList<Landmark>();

    /**
     * 价格
     */
    private ArrayList<NewLandmark> mPrice;

    /**
     * 特殊服务
     */
    private ArrayList<NewLandmark> mFacility;

    /**
     * 住宿类型
     */
    private ArrayList<NewLandmark> mGrade;
    
    /**
     * 区域
     */
    private ArrayList<AreaPos> areaPosList;

    /**
     * Both parse steps do nothing when mJsonRootObject or its "data" object is null, leaving every
     * field at its initial value.
     */
    public QueryBrandsByCityResult(String json) {
        super(json);
        newResolveBrands();
        resolveAreaPos();
    }

    /**
     * Null unless "data" held a "price" array; entries that are not JSON objects are skipped, so
     * the list can be shorter than the array.
     */
    public ArrayList<NewLandmark> getPriceList() {
        return mPrice;
    }

    /**
     * Built from the "style" array of "data"; null when that array is absent.
     */
    public ArrayList<NewLandmark> getGradeList() {
        return mGrade;
    }
    
    
    /**
     * Built from the "area_pos_info" array of "data"; null when that array is absent.
     */
    public ArrayList<AreaPos> getAreaPosList() {
        return areaPosList;
    }



    /**
     * 获取特殊服务
     */
    public ArrayList<NewLandmark> getHotelFacility() {
        // Built from the "facility" array of "data"; null when that array is absent.
        return mFacility;
    }

    /**
     * Never null, since the list is created with the object; it holds the brand map only when the
     * reply had one.
     */
    public List<Map<String, List<NewLandmark>>> getHotelBrandList() {
        return mHotelBrandList;
    }

    public List<Landmark> getTrafficList() {
        return mTrafficAreaList;
    }

    /**
     * Ranks each line by the text before "号" in its name, then sorts the list in place by that
     * rank and returns the same list. Example: "10号线" gives the prefix "10", so sort becomes 10,
     * and "十二号线" gives "十二", so 12. Names without "号" get 100 and land after every line ranked 1
     * to 20. A prefix with "号" that matches none of the one to twenty forms leaves sort as it was.
     * Because the list itself is reordered, every call repeats the ranking on the already sorted
     * list.
     */
    public List<Landmark> getSubwayAreaList() {
        
        //地铁进行排序
        if (mSubwayAreaList != null && mSubwayAreaList.size() > 0) {
            String subwayNumber;
            String subwayLine;
            
            for (int i = 0; i < mSubwayAreaList.size(); i ++) {
                // Assumes every Landmark here has a non-null name; resolveAreaPos sets it from a
                // JSON key, so that holds for entries it adds.
                subwayLine = mSubwayAreaList.get(i).getName();
                
                // Only the text before the first "号" is taken, so "2号线" yields "2" and "二号线"
                // yields "二".
                if (subwayLine.contains("号")) {
                    subwayNumber = subwayLine.substring(0, subwayLine.indexOf("号"));
                    
                    if (!SclTools.isEmpty(subwayNumber)) {
                        if (subwayNumber.equals("一") || subwayNumber.equals("1")) {
                            mSubwayAreaList.get(i).sort = 1;
                        }

                        if (subwayNumber.equals("二") || subwayNumber.equals("2")) {
                            mSubwayAreaList.get(i).sort = 2;
                        }

                        if (subwayNumber.equals("三") || subwayNumber.equals("3")) {
                            mSubwayAreaList.get(i).sort = 3;
                        }

                        if (subwayNumber.equals("四") || subwayNumber.equals("4")) {
                            mSubwayAreaList.get(i).sort = 4;
                        }

                        if (subwayNumber.equals("五") || subwayNumber.equals("5")) {
                            mSubwayAreaList.get(i).sort = 5;
                        }

                        if (subwayNumber.equals("六") || subwayNumber.equals("6")) {
                            mSubwayAreaList.get(i).sort = 6;
                        }

                        if (subwayNumber.equals("七") || subwayNumber.equals("7")) {
                            mSubwayAreaList.get(i).sort = 7;
                        }

                        if (subwayNumber.equals("八") || subwayNumber.equals("8")) {
                            mSubwayAreaList.get(i).sort = 8;
                        }

                        if (subwayNumber.equals("九") || subwayNumber.equals("9")) {
                            mSubwayAreaList.get(i).sort = 9;
                        }

                        if (subwayNumber.equals("十") || subwayNumber.equals("10")) {
                            mSubwayAreaList.get(i).sort = 10;
                        }

                        if (subwayNumber.equals("十一") || subwayNumber.equals("11")) {
                            mSubwayAreaList.get(i).sort = 11;
                        }

                        if (subwayNumber.equals("十二") || subwayNumber.equals("12")) {
                            mSubwayAreaList.get(i).sort = 12;
                        }

                        if (subwayNumber.equals("十三") || subwayNumber.equals("13")) {
                            mSubwayAreaList.get(i).sort = 13;
                        }

                        if (subwayNumber.equals("十四") || subwayNumber.equals("14")) {
                            mSubwayAreaList.get(i).sort = 14;
                        }

                        if (subwayNumber.equals("十五") || subwayNumber.equals("15")) {
                            mSubwayAreaList.get(i).sort = 15;
                        }

                        if (subwayNumber.equals("十六") || subwayNumber.equals("16")) {
                            mSubwayAreaList.get(i).sort = 16;
                        }

                        if (subwayNumber.equals("十七") || subwayNumber.equals("17")) {
                            mSubwayAreaList.get(i).sort = 17;
                        }

                        if (subwayNumber.equals("十八") || subwayNumber.equals("18")) {
                            mSubwayAreaList.get(i).sort = 18;
                        }

                        if (subwayNumber.equals("十九") || subwayNumber.equals("19")) {
                            mSubwayAreaList.get(i).sort = 19;
                        }

                        if (subwayNumber.equals("二十") || subwayNumber.equals("20")) {
                            mSubwayAreaList.get(i).sort = 20;
                        }
                    }
                } else {
                    // 100 is above every rank set in the branches above, which stop at 20, so
                    // lines without "号" follow all lines ranked 1 to 20.
                    mSubwayAreaList.get(i).sort = 100;
                }
            }
            
            // Collections.sort is stable, so lines with the same rank keep the order
            // resolveAreaPos read them in.
            Collections.sort(mSubwayAreaList, new Comparator<Landmark>() {

                @Override
                public int compare(Landmark object1, Landmark object2) {
                    // Ascending by rank; the ranks assigned in this method lie between 1 and 100,
                    // so the difference stays small.
                    return object1.sort - object2.sort;
                }

            });
        }
        
        return mSubwayAreaList;

    }

    /**
     * From "area_pos" key "1"; null when that key was absent.
     */
    public List<AreaPosInfo> getHotelLandmarkList() {
        return mHotLandmarkInfoList;
    }
    
    /**
     * From "area_pos" key "5"; null when that key was absent.
     */
    public List<AreaPosInfo> getArounScenicList() {
        return mAroundScenicList;
    }
    
    /**
     * From "area_pos" key "4"; null when that key was absent.
     */
    public List<AreaPosInfo> getSchoolAreaList() {
        return mSchoolAreaList;
    }
    
    /**
     * From "area_pos" key "6"; null when that key was absent.
     */
    public List<AreaPosInfo> getHospitalAreaList() {
        return mHospitalAreaList;
    }
    
    public List<AreaPosInfo> getPowerAreaList() {
        return mPowerAreaList;
    }
    
    /**
     * From "area_pos" key "9"; null when that key was absent.
     */
    public List<AreaPosInfo> getBusinessAreaList() {
        return mBusinessAreaList;
    }

    /**
     * Walks every key of "data"."area_pos" in whatever order the JSON object yields them. Keys
     * "1", "4", "5", "6", "8" and "9" hold arrays of objects, each turned into an AreaPosInfo and
     * stored in a newly created list. Keys "3" and "7" hold objects whose own keys name a group,
     * and each group becomes a Landmark. Any other key is ignored.
     */
    private void resolveAreaPos() {

        if (null != mJsonRootObject) {
            JSONObject brandObj = mJsonRootObject.optJSONObject("data");

            if (null != brandObj) {

                /**
                 * area_pos ：热门地标（1）周边景点（5）周边高校（4） 周边医院（6）商圈（9）
                 */
                JSONObject posObje = brandObj.optJSONObject("area_pos");
                String key = "";
                // 交通(key是3)，地铁(key是7)
                if (null != posObje) {
                    Iterator<String> iterator = posObje.keys();

                    if (null != iterator) {

                        while (iterator.hasNext()) {

                            key = iterator.next();

                            // 热门地标（1-）
                            if (key.equals("1")) {
                                // The list is created as soon as the key is seen, so a present key
                                // whose value is not an array still gives an empty, non-null list.
                                mHotLandmarkInfoList = new ArrayList<AreaPosInfo>();
                                JSONArray array = posObje.optJSONArray(key);
                                JSONObject jsonObject = null;
                                if (null != array) {
                                    for (int i = 0; i < array.length(); i++) {

                                        // Entries that are not JSON objects are skipped rather
                                        // than stored as null; the same rule holds in every branch
                                        // below.
                                        jsonObject = array.optJSONObject(i);
                                        if (null != jsonObject) {
                                            AreaPosInfo areaPosInfo = new AreaPosInfo(jsonObject);
                                            mHotLandmarkInfoList.add(areaPosInfo);
                                        }
                                    }
                                }

                            }

                            // 周边景点（5）
                            if (key.equals("5")) {
                                // Same pattern as key "1", filling the scenic-spot list.
                                mAroundScenicList = new ArrayList<AreaPosInfo>();
                                JSONArray array = posObje.optJSONArray(key);
                                JSONObject jsonObject = null;
                                if (null != array) {
                                    for (int i = 0; i < array.length(); i++) {

                                        jsonObject = array.optJSONObject(i);
                                        if (null != jsonObject) {
                                            AreaPosInfo areaPosInfo = new AreaPosInfo(jsonObject);
                                            mAroundScenicList.add(areaPosInfo);
                                        }
                                    }
                                }

                            }
                            
                            // 周边学校（4-）
                            if (key.equals("4")) {
                                // Same pattern, filling the school list from key "4".
                                mSchoolAreaList = new ArrayList<AreaPosInfo>();
                                JSONArray array = posObje.optJSONArray(key);
                                JSONObject jsonObject = null;
                                if (null != array) {
                                    for (int i = 0; i < array.length(); i++) {

                                        jsonObject = array.optJSONObject(i);
                                        if (null != jsonObject) {
                                            AreaPosInfo areaPosInfo = new AreaPosInfo(jsonObject);
                                            mSchoolAreaList.add(areaPosInfo);
                                        }
                                    }
                                }

                            }
                            
                            // 周边医院（6）
                            if (key.equals("6")) {
                                // Same pattern, filling the hospital list from key "6".
                                mHospitalAreaList = new ArrayList<AreaPosInfo>();
                                JSONArray array = posObje.optJSONArray(key);
                                JSONObject jsonObject = null;
                                if (null != array) {
                                    for (int i = 0; i < array.length(); i++) {

                                        jsonObject = array.optJSONObject(i);
                                        if (null != jsonObject) {
                                            AreaPosInfo areaPosInfo = new AreaPosInfo(jsonObject);
                                            mHospitalAreaList.add(areaPosInfo);
                                        }
                                    }
                                }
                            }
                            
                            // 8
                            if (key.equals("8")) {
                                // Same pattern, filling mPowerAreaList from key "8".
                                mPowerAreaList = new ArrayList<AreaPosInfo>();
                                JSONArray array = posObje.optJSONArray(key);
                                JSONObject jsonObject = null;
                                if (null != array) {
                                    for (int i = 0; i < array.length(); i++) {

                                        jsonObject = array.optJSONObject(i);
                                        if (null != jsonObject) {
                                            AreaPosInfo areaPosInfo = new AreaPosInfo(jsonObject);
                                            mPowerAreaList.add(areaPosInfo);
                                        }
                                    }
                                }

                            }
                            
                            // 商圈(9)
                            if (key.equals("9")) {
                                // Same pattern, filling the business-district list from key "9".
                                mBusinessAreaList = new ArrayList<AreaPosInfo>();
                                JSONArray array = posObje.optJSONArray(key);
                                JSONObject jsonObject = null;
                                if (null != array) {
                                    for (int i = 0; i < array.length(); i++) {

                                        jsonObject = array.optJSONObject(i);
                                        if (null != jsonObject) {
                                            AreaPosInfo areaPosInfo = new AreaPosInfo(jsonObject);
                                            mBusinessAreaList.add(areaPosInfo);
                                        }
                                    }
                                }

                            }

                            // 交通（key是3）
                            if (key.equals("3")) {

                                Landmark landmark = null;
                                // Here the value is an object, not an array: each of its keys
                                // names one group, and its value is that group's array of places.
                                // Example: {"A":[{...},{...}]} yields one Landmark named "A" with
                                // two AreaPosInfo entries.
                                JSONObject arrayT = posObje.optJSONObject(key);
                                if (null != arrayT) {
                                    Iterator<String> it = arrayT.keys();
                                    
                                    while (it.hasNext()) {
                                        landmark = new Landmark();
                                        String keyNext = it.next();
                                        landmark.setName(keyNext);

                                        JSONArray mJSONArray = arrayT.optJSONArray(keyNext);

                                        // Stays null when a group's value is not an array, so that
                                        // Landmark gets a null area list but is still added.
                                        List<AreaPosInfo> mTrafficList = null;
                                        AreaPosInfo mAreaPosInfo = null;
                                        if (null != mJSONArray) {
                                            mTrafficList = new ArrayList<AreaPosInfo>();

                                            for (int i = 0; i < mJSONArray.length(); i++) {

                                                JSONObject jsonObject = mJSONArray.optJSONObject(i);

                                                if (null != jsonObject) {
                                                    mAreaPosInfo = new AreaPosInfo(jsonObject);

                                                    mTrafficList.add(mAreaPosInfo);
                                                }
                                            }
                                        }

                                        landmark.setAreaList(mTrafficList);

                                        // Added whether or not the group had any places, so the
                                        // list has exactly one entry per key of the group object.
                                        mTrafficAreaList.add(landmark);
                                    }

                                }

                            }
                            
                            //地铁（key是7）
                            if (key.equals("7")) {

                                // Same group parsing as key "3", but the results go to
                                // mSubwayAreaList, which getSubwayAreaList later ranks by the line
                                // number in each group name.
                                Landmark landmark = null;
                                JSONObject arrayT = posObje.optJSONObject(key);

                                if (null != arrayT) {
                                    Iterator<String> it = arrayT.keys();

                                    while (it.hasNext()) {
                                        landmark = new Landmark();
                                        String keyNext = it.next();

                                        landmark.setName(keyNext);

                                        JSONArray mJSONArray = arrayT.optJSONArray(keyNext);

                                        List<AreaPosInfo> mTrafficList = null;
                                        AreaPosInfo mAreaPosInfo = null;
                                        if (null != mJSONArray) {
                                            mTrafficList = new ArrayList<AreaPosInfo>();

                                            for (int i = 0; i < mJSONArray.length(); i++) {

                                                JSONObject jsonObject = mJSONArray.optJSONObject(i);
                                                if (null != jsonObject) {
                                                    mAreaPosInfo = new AreaPosInfo(jsonObject);

                                                    mTrafficList.add(mAreaPosInfo);
                                                }
                                            }
                                        }

                                        landmark.setAreaList(mTrafficList);

                                        mSubwayAreaList.add(landmark);
                                    }

                                }

                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the "price", "facility" and "style" arrays into NewLandmark lists, the "brand" object
     * into a map from key to NewLandmark list, and "area_pos_info" into AreaPos objects. Each
     * section stands alone: a missing or mistyped entry leaves only its own field null, and the
     * remaining sections are still parsed.
     */
    private void newResolveBrands() {
        if (null != mJsonRootObject) {
            JSONObject brandObj = mJsonRootObject.optJSONObject("data");

            if (null != brandObj) {

                // 价格
                JSONArray arrayPrice = brandObj.optJSONArray("price");

                if (null != arrayPrice) {
                    // Created only when the array exists, so an empty array gives an empty list
                    // while a missing one leaves mPrice null.
                    mPrice = new ArrayList<NewLandmark>();
                    NewLandmark mNewLandmark = null;
                    JSONObject jsonObject = null;
                    for (int i = 0; i < arrayPrice.length(); i++) {

                        jsonObject = arrayPrice.optJSONObject(i);

                        if (null != jsonObject) {
                            mNewLandmark = new NewLandmark(jsonObject);
                            mPrice.add(mNewLandmark);
                        }
                    }
                }

                // 特殊服务
                if (null != brandObj) {
                    JSONArray arrayFacilityList = brandObj.optJSONArray("facility");

                    if (null != arrayFacilityList) {
                        mFacility = new ArrayList<NewLandmark>();
                        NewLandmark mNewLandmark = null;
                        JSONObject jsonObject = null;
                        for (int i = 0; i < arrayFacilityList.length(); i++) {

                            jsonObject = arrayFacilityList.optJSONObject(i);

                            if (null != jsonObject) {
                                mNewLandmark = new NewLandmark(jsonObject);
                                mFacility.add(mNewLandmark);
                            }
                        }
                    }
                }

                // 住宿类型
                JSONArray arrayGrade = brandObj.optJSONArray("style");

                if (null != arrayGrade) {
                    mGrade = new ArrayList<NewLandmark>();
                    NewLandmark mNewLandmark = null;
                    JSONObject jsonObject = null;
                    for (int i = 0; i < arrayGrade.length(); i++) {

                        jsonObject = arrayGrade.optJSONObject(i);
                        if (null != jsonObject) {
                            mNewLandmark = new NewLandmark(jsonObject);
                            mGrade.add(mNewLandmark);
                        }
                    }
                }

                // 酒店有哪些品牌
                JSONObject obj = brandObj.optJSONObject("brand");

                if (null != obj) {

                    Iterator<String> iterator = obj.keys();

                    if (null != iterator) {
                        String key = "";
                        // A new map for this parse; it is only created when "brand" is a JSON
                        // object, so mHotelBrand stays null otherwise.
                        mHotelBrand = new HashMap<String, List<NewLandmark>>();
                        List<NewLandmark> brandNewLandmark = null;
                        JSONArray arrayFacility;

                        while (iterator.hasNext()) {

                            key = iterator.next();
                            // 数组进行解析
                            arrayFacility = obj.optJSONArray(key);
                            // Reset on each key so that a key whose value is not an array maps to
                            // null instead of reusing the previous key's list.
                            brandNewLandmark = null;
                            if (null != arrayFacility) {

                                brandNewLandmark = new ArrayList<NewLandmark>();
                                NewLandmark mNewLandmark = null;
                                JSONObject jsonObject = null;
                                for (int i = 0; i < arrayFacility.length(); i++) {

                                    jsonObject = arrayFacility.optJSONObject(i);

                                    if (null != jsonObject) {
                                        mNewLandmark = new NewLandmark(jsonObject);
                                        brandNewLandmark.add(mNewLandmark);
                                    }
                                }
                            }

                            mHotelBrand.put(key, brandNewLandmark);
                        }

                        // The map is wrapped as the single element of mHotelBrandList after all
                        // brand keys are read.
                        mHotelBrandList.add(mHotelBrand);
                    }
                }
                
                //区域
                JSONArray areaArray = brandObj.optJSONArray("area_pos_info");
                // Non-object entries are skipped, so areaPosList can be shorter than the JSON
                // array.
                if (null != areaArray) {
                    areaPosList = new ArrayList<AreaPos>();
                    JSONObject areaObj = null;
                    for (int i = 0; i < areaArray.length(); i++) {
                        areaObj = areaArray.optJSONObject(i);

                        if (null != areaObj) {
                            AreaPos areaPos = new AreaPos(areaObj);
                            areaPosList.add(areaPos);
                        }
                    }
                }
            }
        }
    }
}
