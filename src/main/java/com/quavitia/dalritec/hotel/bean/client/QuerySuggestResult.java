/*
 * Collects the data array of a suggestion response as strings, in order, into a public list that
 * getSuggestList also returns.
 */
package com.quavitia.dalritec.hotel.bean.client;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class QuerySuggestResult extends BaseQueryResult {

    public List<String> mSuggestKeyList = new ArrayList<String>();

    public QuerySuggestResult(String result) {
        super(result);
        resolveSuggestList();
    }
    
    public List<String> getSuggestList() {
    	return mSuggestKeyList;
    }

    private void resolveSuggestList() {
    	if (mJsonRootObject != null) {
    		JSONArray mDataArrayList = mJsonRootObject.optJSONArray("data");
    		if (mDataArrayList != null) {
    			for (int i=0; i<mDataArrayList.length(); i++) {
    				try {
						// toString keeps entries that are not strings, so a number 12 becomes
						// "12"; an entry that throws is logged and skipped, and the loop goes on.
						mSuggestKeyList.add(mDataArrayList.get(i).toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
    			}
    		}
    	}
    }
}
