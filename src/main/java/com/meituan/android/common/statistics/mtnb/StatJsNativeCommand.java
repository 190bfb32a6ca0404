/*
 * Serves statistics calls made from JavaScript through a native bridge. execute picks a handler by
 * the message's method name and always returns an empty string. Each handler sends its answer
 * through the bridge given to setJsBridge, so that call must come before execute. A success reply
 * is JSON with "status" as the string "0" and an optional "data" object, while any failure sends
 * ERROR_MESSAGE, whose status is the number 1. Tags live in the shared TagManager instance, and
 * events and environments go to the Channel that Statistics.getChannel returns for a category
 * name.
 */
package com.meituan.android.common.statistics.mtnb;

import android.text.TextUtils;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.channel.Channel;
import com.meituan.android.common.statistics.tag.TagManager;
import com.meituan.android.common.statistics.utils.JsonUtil;
import com.meituan.android.interfaces.JsMessage;
import com.meituan.android.interfaces.JsNativeBridge;
import com.meituan.android.interfaces.JsNativeCommand;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatJsNativeCommand implements JsNativeCommand{

    public static final String SET_TAG = "setTag";
    public static final String SET_EVS = "setEvs";  //参数category:{[]}
    public static final String SET_ENV = "setEnv";
    public static final String GET_ENV = "getEnv";
    public static final String GET_TAG = "getTag";
    public static final String ERROR_MESSAGE = "{\"status\":1,\"message\":\"server error!\"}";
    private JsNativeBridge jsNativeBridge;

    @Override
    public void init() {

    }

    /**
     * An unknown method name matches no branch, so no callback is sent for it.
     */
    @Override
    public String execute(JsMessage inMessage) {
        if (SET_TAG.equals(inMessage.getMethodName())){
            setTag(inMessage);
        } else if (SET_EVS.equals(inMessage.getMethodName())){
            setEvs(inMessage);
        } else if (SET_ENV.equals(inMessage.getMethodName())){
            setEnv(inMessage);
        } else if (GET_ENV.equals(inMessage.getMethodName())){
            getEnv(inMessage);
        } else if (GET_TAG.equals(inMessage.getMethodName())){
            getTag(inMessage);
        }
        return "";
    }

    @Override
    public void addListener(Listener listener) {

    }

    @Override
    public void setJsBridge(JsNativeBridge jsNativeBridge) {
        this.jsNativeBridge = jsNativeBridge;
    }

    public void setTag(JsMessage message) {

        String data = message.getData();
        // Empty message data sends no reply at all, neither success nor error.
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                Iterator iterator = jsonObject.keys();
                // For input like {"page":{"a":"1"}}, TagManager gets key "page" with object
                // {"a":"1"}. If a later value is not an object, the keys written before it stay
                // written and the error reply is sent.
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    JSONObject tagObject = jsonObject.getJSONObject(key);
                    TagManager.getInstance().writeTag(key, tagObject);
                }
                JSONObject json = new JSONObject();
                json.put("status", "0");
                // The reply carries every tag TagManager holds after the writes, not just the ones
                // in this message. When there are no tags, "data" is left out.
                Map<String,Object> map = TagManager.getInstance().getTags();
                if (map != null && map.size()>0){
                    JSONObject dataJson = JsonUtil.mapToJSONObject(map);
                    json.put("data",dataJson);
                }
                jsNativeBridge.jsResponseCallback(json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                jsNativeBridge.jsResponseCallback(ERROR_MESSAGE);
            }
        }
    }

    public void getTag(JsMessage message){
        String data = message.getData();
        if (!TextUtils.isEmpty(data)){
            try {
                JSONObject jsonObject = new JSONObject(data);
                // fails with an error response when "category" is not an array
                jsonObject.getJSONArray("category");
                JSONObject json = new JSONObject();
                json.put("status", "0");
                // The reply is the whole current tag map, built the same way as setTag's reply.
                Map<String,Object> map = TagManager.getInstance().getTags();
                if (map != null && map.size()>0){
                    JSONObject dataJson = JsonUtil.mapToJSONObject(map);
                    json.put("data",dataJson);
                }
                jsNativeBridge.jsResponseCallback(json.toString());
            } catch (Exception e) {
                e.printStackTrace();
                jsNativeBridge.jsResponseCallback(ERROR_MESSAGE);
            }
        }
    }

    public void setEvs(JsMessage message) {

        String data = message.getData();
        if (!TextUtils.isEmpty(data)) {
            try {
                // The tag snapshot is taken once, before any event is written, and the same object
                // is attached to every event in this call.
                Map<String,Object> map = TagManager.getInstance().getTags();
                JSONObject tagJson = null;
                if (map != null && map.size()>0){
                    tagJson = JsonUtil.mapToJSONObject(map);
                }
                // Input maps each category to an array of event objects. For example,
                // {"cat":[{...},{...}]} writes two events to the channel for "cat".
                JSONObject jsonObject = new JSONObject(data);
                Iterator iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    Channel channel = Statistics.getChannel(key);
                    JSONArray jsonArray = jsonObject.getJSONArray(key);
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        if (tagJson != null){
                            // put replaces any "tag" the page already set on the event.
                            obj.put("tag",tagJson);
                        }
                        // Events are written one at a time. If a later element is not an object,
                        // the ones before it have already been written when the error reply goes
                        // out.
                        channel.writeEvent(obj.toString());
                    }
                }
                JSONObject json = new JSONObject();
                json.put("status", "0");
                jsNativeBridge.jsResponseCallback(json.toString());
            } catch (Exception e) {
                e.printStackTrace();
                jsNativeBridge.jsResponseCallback(ERROR_MESSAGE);
            }
        }
    }

    /**
     * Expects {"category":"x","data":{...}}. The data object is passed to the channel as a string,
     * and the reply echoes the channel's environment as it is after the update.
     */
    public void setEnv(JsMessage message) {
        String data = message.getData();
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject inJson = new JSONObject(data);
                String category = inJson.optString("category");
                // optString gives "" for a missing category, so that case sends no reply.
                if (!TextUtils.isEmpty(category)) {
                    Channel channel = Statistics.getChannel(category);
                    // A missing or non-object "data" throws here, before the environment is
                    // touched, and the error reply is sent.
                    JSONObject dataJson = inJson.getJSONObject("data");
                    channel.updateEnvironment(dataJson.toString());
                    JSONObject json = new JSONObject();
                    json.put("status", "0");
                    // The environment string is parsed as JSON. If parsing fails, the update has
                    // already been applied but the caller still gets the error reply.
                    JSONObject outJson = new JSONObject(channel.getEnvironment());
                    outJson.put("category", category);
                    json.put("data", outJson);
                    jsNativeBridge.jsResponseCallback(json.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
                jsNativeBridge.jsResponseCallback(ERROR_MESSAGE);
            }

        }
    }

    /**
     * Same as setEnv's reply path, without any update.
     */
    public void getEnv(JsMessage message){
        String data = message.getData();
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject inJson = new JSONObject(data);
                String category = inJson.optString("category");
                if (!TextUtils.isEmpty(category)) {
                    Channel channel = Statistics.getChannel(category);
                    JSONObject json = new JSONObject();
                    json.put("status", "0");
                    JSONObject outJson = new JSONObject(channel.getEnvironment());
                    // "category" is added to a freshly parsed copy, so the channel's stored
                    // environment string is not changed.
                    outJson.put("category", category);
                    json.put("data", outJson);
                    jsNativeBridge.jsResponseCallback(json.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
                jsNativeBridge.jsResponseCallback(ERROR_MESSAGE);
            }

        }

    }
}
