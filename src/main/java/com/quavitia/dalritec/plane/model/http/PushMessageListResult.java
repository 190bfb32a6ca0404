/*
 * Maps each object element of the data array to a PushMessage, copying id, title, content, date,
 * time, image_url and detail_url as strings, and keeps them in array order. Elements that are not
 * objects are skipped, and missing keys become empty strings through optString. With no data array
 * the list is empty.
 */
package com.quavitia.dalritec.plane.model.http;

import com.quavitia.dalritec.plane.bean.PushMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 解析消息
 */
public class PushMessageListResult extends BaseResult {

    private List<PushMessage> messages = new ArrayList<>();

    public PushMessageListResult(String result) {
        super(result);
        if (mDataArrayList != null) {
            for (int i = 0; i < mDataArrayList.length(); i++) {
                JSONObject obj = mDataArrayList.optJSONObject(i);
                if (obj != null) {
                    PushMessage msg = new PushMessage();
                    msg.id = obj.optString("id");
                    msg.title = obj.optString("title");
                    msg.content = obj.optString("content");
                    msg.date = obj.optString("date");
                    msg.time = obj.optString("time");
                    msg.imageUrl = obj.optString("image_url");
                    msg.detailUrl = obj.optString("detail_url");
                    messages.add(msg);
                }
            }
        }
    }

    public List<PushMessage> getMessages() {
        return messages;
    }
}
