/*
 * Reads the root's "v" value as a version number, and reads a "url" from the "data" field, which
 * carries a JSON object encoded as a string.
 */
package com.quavitia.dalritec.huoche.bean.client;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class QueryOffLineResult extends BaseQueryResult {
	
	/**
	 * Field initializers run after super(json) and before recodeUrl; a missing "v" yields 0.
	 */
	private int version = mJsonRootObject.optInt("v");
	private String url;
	
	public QueryOffLineResult(String json) {
		super(json);
		recodeUrl();
	}
	
	private void recodeUrl(){
		JSONTokener t;
		JSONObject j;
		try {
			// A missing or malformed "data" throws JSONException, which is caught, so url stays
			// null.
			t = new JSONTokener(mJsonRootObject.optString("data"));
			j = (JSONObject) t.nextValue();
			if (j != null)
				url = j.optString("url");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public int getVersion() {
		return this.version;
	}
	
	public String getUrl() {
		return this.url;
	}
}
