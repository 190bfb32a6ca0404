/*
 * Builds a list of Weather items from the root key data, which holds a JSON array encoded as a
 * string rather than an array value. The constructor fills the list once, and getWeathers returns
 * that same list instance.
 */
package com.quavitia.dalritec.plane.model.http;

import com.quavitia.dalritec.plane.bean.Weather;
import com.quavitia.dalritec.plane.util.Tools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市天气，data 为 JSON 数组字符串，每项含 date、week、temp、des、image
 */
public class CityWeatherResult extends BaseResult {
    // 天气列表
    private ArrayList<Weather> mItems=new ArrayList<>();

    public CityWeatherResult(String result) {
        super(result);
        resolveWeathers();
    }

    public ArrayList<Weather> getWeathers() {
        return mItems;
    }

    private void resolveWeathers() {
        if (mJsonRootObject != null) {
            try {
                // The empty default makes a missing key fail the emptiness check below, so it
                // never reaches the JSONArray parser.
                String dataString=mJsonRootObject.optString("data","");
                if(!Tools.isEmpty(dataString)){
                    // Malformed text makes this throw JSONException, which the catch below only
                    // prints, so the list stays empty. Array elements that are not objects are
                    // skipped.
                    JSONArray array=new JSONArray(dataString);
                    if(array!=null){
                        for(int i=0;i<array.length();i++){
                            JSONObject temp=array.optJSONObject(i);
                            if(temp!=null){
                                Weather weather=new Weather();
                                weather.mDate= temp.optString("date");
                                weather.mDes=temp.optString("des");
                                weather.mImage=temp.optString("image");
                                weather.mTemp= temp.optString("temp");
                                weather.mWeek=temp.optString("week");
                                mItems.add(weather);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
