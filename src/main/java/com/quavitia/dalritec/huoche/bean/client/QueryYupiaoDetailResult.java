/*
 * Parses a response into a list of Yupiao entries, one per day. The root's "data" holds a JSON
 * array as a string. Each object in it gives counts, a flag, and month and day strings, and its
 * "yps" field holds another string-encoded object with one string per seat class. An entry is kept
 * only when its has() check accepts it.
 */
package com.quavitia.dalritec.huoche.bean.client;

import com.quavitia.dalritec.huoche.bean.Yupiao;
import com.quavitia.dalritec.huoche.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class QueryYupiaoDetailResult extends BaseQueryResult {

	private List<Yupiao> mYupiaoes;
	
	public QueryYupiaoDetailResult(String json) {
		super(json);
		
		// Created before resolveYupiaoes, which fills it.
		mYupiaoes = new ArrayList<Yupiao>();
		
		resolveYupiaoes();
	}
	
	public List<Yupiao> getYupiaoes() {
		return mYupiaoes;
	}
	
	private void resolveYupiaoes() {
		if (mJsonRootObject != null) {
			try {
				JSONArray arrayData;
				// A missing "data" gives "" and an empty list; malformed text throws at nextValue
				// and is caught below.
				String json = mJsonRootObject.optString("data", "");
				if (!Tools.isEmpty(json)) {
					arrayData = (JSONArray)(new JSONTokener(json).nextValue());
					if (arrayData != null) {
						for (int i = 0; i < arrayData.length(); i++) {
							JSONObject jsonObject = arrayData.optJSONObject(i);
							if (jsonObject != null) {
								Yupiao yupiao = new Yupiao();
								yupiao.mCnt = jsonObject.optInt("cnt", 0);
								yupiao.mZcnt = jsonObject.optInt("zcnt", 0);
								yupiao.mFlag = jsonObject.optInt("flag", 0);
								yupiao.mMonth = jsonObject.optString("month", "");
								yupiao.mDay = jsonObject.optString("day", "");
								// The outer string variable is reused here; the array has already
								// been parsed, so the reuse does not affect the loop.
								json = jsonObject.optString("yps", "");
								if (!Tools.isEmpty(json)) {
									// Without "yps" the seat strings keep their Yupiao defaults. A
									// malformed "yps" throws JSONException, which ends the whole
									// loop, not just this entry.
									JSONObject jsonYps = (JSONObject) (new JSONTokener(json).nextValue());
									if (jsonYps != null) {
										yupiao.mYingzuo = jsonYps.optString("yingzuo", "");
										yupiao.mRuanzuo = jsonYps.optString("ruanzuo", "");
										yupiao.mYingwo = jsonYps.optString("yingwo", "");
										yupiao.mRuanwo = jsonYps.optString("ruanwo", "");
										yupiao.mTedeng = jsonYps.optString("tedeng", "");
										yupiao.mYideng = jsonYps.optString("yideng", "");
										yupiao.mErdeng = jsonYps.optString("erdeng", "");
										yupiao.mGaojiruanwo = jsonYps.optString("gaojiruanwo", "");
										yupiao.mZhanpiao = jsonYps.optString("zhanpiao", "");
									}
								}
								if (yupiao.has()) {
									mYupiaoes.add(yupiao);
								}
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
