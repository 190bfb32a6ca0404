/*
 * Builds one YiQiWanAd for each object in the root's "data" JSON array and exposes them as a list,
 * which is empty when parsing fails at the start.
 */
package com.quavitia.dalritec.huoche.bean.client;

import com.quavitia.dalritec.huoche.bean.YiQiWanAd;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryYiQiWanAdResult extends BaseQueryResult {
	
	private List<YiQiWanAd> mList;
	
	public QueryYiQiWanAdResult(String json) {
		super(json);
		mList = new ArrayList<YiQiWanAd>();
		setList();
	}
	
	private void setList() {
		try {
			// A missing "data" or a non-object element throws JSONException, which ends the loop
			// with the ads added so far.
			JSONArray a = mJsonRootObject.getJSONArray("data");
			for (int i = 0; i < a.length(); i++) {
				JSONObject j = a.getJSONObject(i);
				YiQiWanAd ad = new YiQiWanAd(j);
				mList.add(ad);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public List<YiQiWanAd> getList() {
		return mList;
	}
}
