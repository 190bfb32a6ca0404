/*
 * Answers web page requests for the current city and device location by asking the host-supplied
 * IPositionJsObject, then sends the result back as JSON to a JavaScript function named in the
 * request. Each handler takes the "params" query value from the request URL and parses it as a
 * JSON object. It reads "callback" (and, for location failures, "errback") and replies through
 * HbnbUtils.executeJsCommand. Replies go out only while mActivity is non-null. handleErrBack is
 * static, so any caller holding a parsed request can send the same error shape.
 */
package com.meituan.android.hbnbridge.js;

import android.app.Activity;
import android.location.Location;
import android.text.TextUtils;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.android.hbnbridge.HbnbBeans;
import com.meituan.android.hbnbridge.HbnbUtils;
import com.meituan.android.hbnbridge.JsBridgeInterface;
import com.meituan.android.hbnbridge.JsBridgeObject;

@JsBridgeObject("position")
public class PositionJsObject {

    public static final String URL_TAG_GET_CITY = "get_city";
    public static final String URL_TAG_GET_LOCATION = "get_location";

    private Activity mActivity;
    private WebView mWebView;
    private IPositionJsObject mCallback;

    public PositionJsObject(Activity activity, WebView webView, IPositionJsObject callback) {
        mActivity = activity;
        mWebView = webView;
        mCallback = callback;
    }

    @JsBridgeInterface(URL_TAG_GET_CITY)
    public void handleGetCity(String url) {
        String data = HbnbUtils.parseParam(url, "params");

        // The city reply is sent only when the callback name is non-empty and an activity exists;
        // otherwise the host is never asked for city info.
        JsonObject json = new JsonParser().parse(data).getAsJsonObject();
        boolean canProcess;
        String callBack = json.get("callback").getAsString();
        canProcess = !TextUtils.isEmpty(callBack) && mActivity != null;
        if (canProcess) {
            HbnbBeans.City cityInfo = mCallback.getCityInfoImpl();
            String cityInfoString = new Gson().toJson(cityInfo, HbnbBeans.City.class);
            HbnbUtils.executeJsCommand(mActivity, mWebView, callBack, cityInfoString);
        }
    }

    @JsBridgeInterface(URL_TAG_GET_LOCATION)
    public void handleGetLocation(String url) {
        String data = HbnbUtils.parseParam(url, "params");
        JsonObject json = new JsonParser().parse(data).getAsJsonObject();
        // The host is asked for a location before "callback" is checked, so a request without
        // "callback" still triggers the lookup but gets no reply.
        Location location = mCallback.getLocation();
        if (location != null) {
            if (json.has("callback")) {
                String callback = json.get("callback").getAsString();
                HbnbBeans.Location locationResult = new HbnbBeans.Location();
                locationResult.latitude = location.getLatitude();
                locationResult.longitude = location.getLongitude();
                locationResult.accuracy = location.getAccuracy();
                // Location.getTime is milliseconds since the epoch, and that value is copied into
                // timestamp unchanged.
                locationResult.timestamp = location.getTime();
                String locationString = new Gson().toJson(locationResult, HbnbBeans.Location.class);
                if (!TextUtils.isEmpty(callback) && mActivity != null) {
                    HbnbUtils.executeJsCommand(mActivity, mWebView, callback, locationString);
                }
            }
        } else if (mActivity != null) {
            handleErrBack(json, mActivity, mWebView, -1, "获取定位失败");
        }
    }


    /**
     * Sends {status, message}, serialized from HbnbBeans.Error, to the function named by
     * "errback"; nothing happens if that key is absent, its value is empty or activity is null.
     */
    public static void handleErrBack(JsonObject jsonObject, Activity activity, WebView webview, int status, String message) {
        if (jsonObject.has("errback")) {
            String errorCallback = jsonObject.get("errback").getAsString();
            HbnbBeans.Error err = new HbnbBeans.Error();
            err.status = status;
            err.message = message;
            String errorString = new Gson().toJson(err, HbnbBeans.Error.class);
            if (!TextUtils.isEmpty(errorCallback) && activity != null) {
                HbnbUtils.executeJsCommand(activity, webview, errorCallback, errorString);
            }
        }
    }

    public interface IPositionJsObject {

        HbnbBeans.City getCityInfoImpl();

        Location getLocation();
    }
}
