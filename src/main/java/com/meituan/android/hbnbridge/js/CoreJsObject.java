/*
 * Answers two calls that a page's JavaScript sends to the "core" bridge object: "hbnb_version" and
 * "os_version". Each handler takes the "params" value out of the raw argument string with
 * HbnbUtils.parseParam and parses it as a JSON object. It reads an optional "callback" name, turns
 * a version bean into JSON with Gson, and passes both to HbnbUtils.executeJsCommand. Both handlers
 * use the activity and WebView given to the constructor, and they send nothing when the activity
 * is null or no callback name is given.
 */
package com.meituan.android.hbnbridge.js;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.android.hbnbridge.HbnbBeans;
import com.meituan.android.hbnbridge.HbnbUtils;
import com.meituan.android.hbnbridge.JsBridgeInterface;
import com.meituan.android.hbnbridge.JsBridgeObject;

@JsBridgeObject(value = "core")
public class CoreJsObject {

    private Activity mActivity;
    private WebView mWebView;

    public static final String URL_TAG_HBNB_VERSION = "hbnb_version";
    public static final String URL_TAG_OS_VERSION = "os_version";

    public CoreJsObject(Activity activity, WebView webView) {
        mActivity = activity;
        mWebView = webView;
    }

    @JsBridgeInterface(value = URL_TAG_HBNB_VERSION)
    public void handleHBNBVersion(String params) {
        String jsParam = HbnbUtils.parseParam(params, "params");
        JsonElement paramsJsonElement = new JsonParser().parse(jsParam);
        // If the parsed value is not a JSON object, getAsJsonObject throws and the handler ends
        // without replying.
        JsonObject paramsJsonObject = paramsJsonElement.getAsJsonObject();

        String callbackTag = "";

        // A missing or JSON-null "callback" leaves the tag empty, and an empty tag suppresses the
        // reply further down.
        if (paramsJsonObject.has("callback")
                && !paramsJsonObject.get("callback").isJsonNull()) {
            callbackTag = paramsJsonObject.get("callback").getAsString();
        }

        // No field is set here, so the bean goes out with whatever values HBNBVersion gives
        // itself.
        HbnbBeans.HBNBVersion hbnbVersion = new HbnbBeans.HBNBVersion();

        String hbnbVersionJson = new Gson().toJson(hbnbVersion, HbnbBeans.HBNBVersion.class);

        if (null != mActivity && !TextUtils.isEmpty(callbackTag)) {
            HbnbUtils.executeJsCommand(mActivity, mWebView, callbackTag, hbnbVersionJson);
        }
    }

    @JsBridgeInterface(value = URL_TAG_OS_VERSION)
    public void handleOSVersion(String params) {
        String jsParam = HbnbUtils.parseParam(params, "params");
        JsonElement paramsJsonElement = new JsonParser().parse(jsParam);
        JsonObject paramsJsonObject = paramsJsonElement.getAsJsonObject();

        String callbackTag = "";

        if (paramsJsonObject.has("callback")
                && !paramsJsonObject.get("callback").isJsonNull()) {
            callbackTag = paramsJsonObject.get("callback").getAsString();
        }

        HbnbBeans.OSVersion osVersion = new HbnbBeans.OSVersion();
        // RELEASE is the user-visible Android release string, for example "8.1.0".
        osVersion.version = android.os.Build.VERSION.RELEASE;

        String osVersionJson = new Gson().toJson(osVersion, HbnbBeans.OSVersion.class);

        if (null != mActivity && !TextUtils.isEmpty(callbackTag)) {
            HbnbUtils.executeJsCommand(mActivity, mWebView, callbackTag, osVersionJson);
        }
    }

}
