/*
 * Holds one statistics event and turns it into a JSONObject for reporting. toJson adds each string
 * field only when it is non-empty, adds the nested business info and the two maps only when they
 * are present and non-empty, and always writes the three primitive fields, even when they are 0.
 * If a put throws JSONException, the stack trace is printed and the partly filled object is still
 * returned.
 */
package com.meituan.android.common.statistics.entity;

import android.text.TextUtils;

import com.meituan.android.common.statistics.channel.EventName;
import com.meituan.android.common.statistics.utils.JsonUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EventInfo {
    public EventName nm;
    public String val_cid;
    public String val_ref;
    public BusinessInfo val_val;
    public Map<String, String> val_lab;
    public String val_act;
    public String val_bid;
    public String element_id;
    public String index;

    public long tm;
    public int isAuto;
    public int nt;

    public String event_type;
    public String req_id;
    public String refer_req_id;

    public Map<String,String> tag;

    public JSONObject toJson() {

        JSONObject jsonObject = new JSONObject();
        try {
            // The event name goes in as its toString form, not as an object.
            if (nm != null)
                jsonObject.put("nm", nm.toString());
            if (!TextUtils.isEmpty(val_cid))
                jsonObject.put("val_cid", val_cid);
            if (!TextUtils.isEmpty(val_ref))
                jsonObject.put("val_ref", val_ref);
            // Nested as whatever BusinessInfo.toJson returns, so a null from it leaves the key
            // out.
            if (val_val != null)
                jsonObject.put("val_val", val_val.toJson());
            if (!TextUtils.isEmpty(val_act))
                jsonObject.put("val_act", val_act);
            if (val_lab != null && val_lab.size() > 0)
                jsonObject.put("val_lab", JsonUtil.mapToJSONObject(val_lab));
            if (!TextUtils.isEmpty(val_bid))
                jsonObject.put("val_bid", val_bid);
            if (!TextUtils.isEmpty(element_id))
                jsonObject.put("element_id", element_id);
            if (!TextUtils.isEmpty(index))
                jsonObject.put("index", index);
            if (!TextUtils.isEmpty(event_type))
                jsonObject.put("event_type", event_type);
            if(!TextUtils.isEmpty(req_id))
                jsonObject.put("req_id", req_id);
            if(!TextUtils.isEmpty(refer_req_id))
                jsonObject.put("refer_req_id", refer_req_id);
            if(tag != null && tag.size() > 0)
                jsonObject.put("tag", JsonUtil.mapToJSONObject(tag));
            // The key is lowercase "isauto", unlike the field name. An event built with defaults
            // still sends isauto 0, nt 0 and tm 0.
            jsonObject.put("isauto", isAuto);
            jsonObject.put("nt", nt);
            jsonObject.put("tm", tm);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

}
