/*
 * Builds a Weather object from each element of the root's "data" array, which here is read as a
 * real JSON array rather than as a string.
 */
package com.quavitia.dalritec.huoche.bean.client;

import com.quavitia.dalritec.huoche.bean.Weather;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryWeatherResult extends BaseQueryResult {

	private List<Weather> mList;

	public QueryWeatherResult(String json) {
		super(json);
		this.mList = new ArrayList<Weather>();
		setList();
	}

	private void setList() {
		if (mJsonRootObject != null) {
			try {
				// A missing or non-array "data", or a non-object element, throws JSONException;
				// the catch keeps whatever was added before it, possibly nothing.
				JSONArray array = mJsonRootObject.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					Weather w = new Weather(obj);
					mList.add(w);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public List<Weather> getmList() {
		return mList;
	}
}
