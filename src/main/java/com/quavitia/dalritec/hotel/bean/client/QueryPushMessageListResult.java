/*
 * Turns the data array of the base-parsed response into PushMessage objects, one per JSON object
 * entry, in array order. A null root or a missing data array leaves the list empty, and entries
 * that are not objects are skipped.
 */
package com.quavitia.dalritec.hotel.bean.client;

import com.quavitia.dalritec.hotel.bean.PushMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryPushMessageListResult extends BaseQueryResult {
	private List<PushMessage> messages = new ArrayList<PushMessage>();

	public QueryPushMessageListResult(String result) {
		super(result);
		if (mJsonRootObject != null) {
			JSONArray mDataArrayList = mJsonRootObject.optJSONArray("data");
			if (mDataArrayList != null) {
				for (int i = 0; i < mDataArrayList.length(); i++) {
					JSONObject mDataObject = mDataArrayList.optJSONObject(i);
					if (mDataObject != null) {
						PushMessage msg = new PushMessage();
						// Every field read here falls back to an empty string when it is absent,
						// so a partial entry still yields a message.
						msg.id = mDataObject.optString("id");
						msg.title = mDataObject.optString("title");
						msg.content = mDataObject.optString("content");
						msg.date = mDataObject.optString("date");
						msg.time = mDataObject.optString("time");
						msg.setImage(mDataObject.optString("image_url"));
						msg.detailUrl = mDataObject.optString("detail_url");
						messages.add(msg);
					}
				}
			}
		}
	}
	
	public List<PushMessage> getPushMessages() {
		return messages;
	}
}
