/*
 * Parses an ad-configuration response whose "data" object maps keys to ad slots, builds one
 * ADInfo.ADAllInfoObj per slot and puts it into a HuoCheADDataBufferModel under its "lid". Each
 * slot's "opentype" decides which of three "adlist" shapes is read: PlaneADInfo, HotelADInfo or
 * Yiqiwan entries. Before buffering, a slot whose id Sp already knows has null written for that id
 * in Sp. All of this runs in the constructor, after the base class has parsed the text.
 */
package com.quavitia.dalritec.huoche.bean.client;

import com.quavitia.dalritec.huoche.bean.ADInfo;
import com.quavitia.dalritec.huoche.model.HuoCheADDataBufferModel;
import com.quavitia.dalritec.huoche.util.Sp;
import com.dalritec.libs.util.SclTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryAdListInfoResult extends BaseQueryResult {

    /**
     * Each list is replaced, not appended to, whenever a slot of its type is parsed, so after
     * construction it holds the entries of the last such slot in the key order of "data".
     */
    private List<ADInfo.ADAllInfoObj.PlaneADInfo> planeAdInfos;
    private List<ADInfo.ADAllInfoObj.HotelADInfo> hotelADInfos;
    private List<ADInfo.ADAllInfoObj.Yiqiwan> yiqiwanADInfos;

    public List<ADInfo.ADAllInfoObj.PlaneADInfo> getPlaneAdInfo() {
        return planeAdInfos;
    }

    /**
     * Each result has its own buffer model, filled during construction.
     */
    private HuoCheADDataBufferModel mADDataBufferModel = new HuoCheADDataBufferModel();


    public QueryAdListInfoResult(String json) {
        super(json);
        resloveADListInfo();
    }

    public JSONObject objectInfo;

    /**
     * Does nothing when the root was not an object; a missing "data" object likewise leaves every
     * list null.
     */
    private void resloveADListInfo() {
        if (mJsonRootObject == null) {
            return;
        }
        JSONObject json = mJsonRootObject.optJSONObject("data");
        if (json != null) {
            Iterator<String> jsonIterator = json.keys();
            while (jsonIterator.hasNext()) {
                // For "data": {"top": {"lid": 7, ...}} the key "top" becomes mKey, and the parsed
                // slot is buffered under 7.
                ADInfo mADInfo = new ADInfo();
                mADInfo.mKey = jsonIterator.next();
                // The try sits inside the loop, so a key whose value is not an object makes
                // getJSONObject throw and only that key is skipped; the remaining keys are still
                // parsed.
                try {
                    JSONObject adObject = json.getJSONObject(mADInfo.mKey);
                    if (adObject != null) {
                        ADInfo.ADAllInfoObj aDAllInfoObj = new ADInfo.ADAllInfoObj();
                        // optInt gives 0 when "lid" is missing or not numeric, so all such slots
                        // are stored and looked up under id 0.
                        aDAllInfoObj.aId = adObject.optInt("lid");
                        aDAllInfoObj.mTitle = adObject.optString("title");
                        aDAllInfoObj.mAndroidURL = adObject.optString("androidurl");
                        aDAllInfoObj.mOpenType = adObject.optString("opentype");

                        // Opentype is compared exactly and case-sensitively; a slot with an empty
                        // or unrecognised opentype keeps only its lid, title, URL and opentype and
                        // is still buffered, without an ad list.
                        if (!SclTools.isEmpty(aDAllInfoObj.mOpenType) && aDAllInfoObj.mOpenType.equals("kuxunjipiao")) {
                            JSONArray mJsonAdListJSONArray = adObject.optJSONArray("adlist");
                            if (mJsonAdListJSONArray != null) {
                                int length = mJsonAdListJSONArray.length();
                                planeAdInfos = new ArrayList<ADInfo.ADAllInfoObj.PlaneADInfo>();
                                for (int i = 0; i < length; i++) {
                                    ADInfo.ADAllInfoObj.PlaneADInfo planeADInfo = new ADInfo.ADAllInfoObj.PlaneADInfo();
                                    mJsonAdListJSONArray.optString(i);
                                    JSONObject mADListObject = mJsonAdListJSONArray.optJSONObject(i);
                                    planeADInfo.aIDPlane = mADListObject.optString("aid");
                                    planeADInfo.adTextPlane = mADListObject.optString("adtext");
                                    planeADInfo.setImage(mADListObject.optString("adimage"));
                                    planeADInfo.opentypePlane = mADListObject.optString("opentype");
                                    planeADInfo.androidURLPlane = mADListObject.optString("androidurl");
                                    planeADInfo.installPlane = mADListObject.optBoolean("install");

                                    // The optional "params" object supplies the depart, arrive and
                                    // date fields; without it those fields are left unset.
                                    JSONObject mADListObject_mark = mADListObject.optJSONObject("params");
                                    if (mADListObject_mark != null) {
                                        planeADInfo.departPlane = mADListObject_mark.optString("depart");
                                        planeADInfo.arrivePlane = mADListObject_mark.optString("arrive");
                                        planeADInfo.datePlane = mADListObject_mark.optString("date");

                                    }
                                    planeAdInfos.add(planeADInfo);
                                }
                                aDAllInfoObj.setPlaneAdInfos(planeAdInfos);
                            }
                        }  else if (!SclTools.isEmpty(aDAllInfoObj.mOpenType) && aDAllInfoObj.mOpenType.equals("kuxunjiudian")) {
                            JSONArray mJsonAdListJSONArray = adObject.optJSONArray("adlist");
                            if (mJsonAdListJSONArray != null) {
                                int length = mJsonAdListJSONArray.length();
                                hotelADInfos = new ArrayList<ADInfo.ADAllInfoObj.HotelADInfo>();
                                for (int i = 0; i < length; i++) {
                                    ADInfo.ADAllInfoObj.HotelADInfo hotelADInfo = new ADInfo.ADAllInfoObj.HotelADInfo();
                                    mJsonAdListJSONArray.optString(i);
                                    JSONObject mADListObject = mJsonAdListJSONArray.optJSONObject(i);
                                    hotelADInfo.aIDHotel = mADListObject.optString("aid");
                                    hotelADInfo.adTextHotel = mADListObject.optString("adtext");
                                    hotelADInfo.setImage(mADListObject.optString("adimage"));
                                    hotelADInfo.opentypeHotel = mADListObject.optString("opentype");
                                    hotelADInfo.androidURLHotel = mADListObject.optString("androidurl");
                                    hotelADInfo.installHotel = mADListObject.optBoolean("install");

                                    // Hotel entries take only "city" from their params.
                                    JSONObject mADListObject_mark = mADListObject.optJSONObject("params");
                                    if (mADListObject_mark != null) {
                                        hotelADInfo.mCityHotel = mADListObject_mark.optString("city");

                                    }
                                    hotelADInfos.add(hotelADInfo);

                                }
                                aDAllInfoObj.setHotelAdInfos(hotelADInfos);

                            }
                        }else if (!SclTools.isEmpty(aDAllInfoObj.mOpenType) && aDAllInfoObj.mOpenType.equals("kuxunyiqiwan")) {
                            JSONArray mJsonAdListJSONArray = adObject.optJSONArray("adlist");
                            if (mJsonAdListJSONArray != null) {
                                int length = mJsonAdListJSONArray.length();

                                yiqiwanADInfos = new ArrayList<ADInfo.ADAllInfoObj.Yiqiwan>();
                                for (int i = 0; i < length; i++) {

                                    ADInfo.ADAllInfoObj.Yiqiwan yiqiwanADInfo = new ADInfo.ADAllInfoObj.Yiqiwan();
                                    JSONObject mADListObject = mJsonAdListJSONArray.optJSONObject(i);
                                    yiqiwanADInfo.aIDYiqiwan = mADListObject.optString("aid");
                                    yiqiwanADInfo.adTextYiqiwan = mADListObject.optString("adtext");
                                    yiqiwanADInfo.setImage(mADListObject.optString("adimage"));
                                    yiqiwanADInfo.opentypeYiqiwan = mADListObject.optString("opentype");
                                    yiqiwanADInfo.androidURLYiqiwan = mADListObject.optString("androidurl");
                                    yiqiwanADInfo.installYiqiwan = mADListObject.optBoolean("install");

                                    //暂时没参数
                                    mADListObject.optJSONObject("params");
                                    yiqiwanADInfos.add(yiqiwanADInfo);
                                }
                                aDAllInfoObj.setYiqiwanInfos(yiqiwanADInfos);


                            }
                        }
                        // When Sp already returns an entry for this id, null is written for that
                        // id before the freshly parsed slot goes to the buffer model; a slot with
                        // no earlier entry goes only to the buffer.
                        ADInfo.ADAllInfoObj aDAllInfoObjOLD = Sp.getAllADInfo(aDAllInfoObj.aId);
                        if (aDAllInfoObjOLD != null) {
                            Sp.putAllADinfos(aDAllInfoObj.aId, null);
                        }
                        mADDataBufferModel.putPlaneAdInfo(aDAllInfoObj.aId, aDAllInfoObj);

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
