/*
 * Handles the "get_page_env" call on the "env" bridge object. The environment string comes from
 * the IEnvJsObject that the host passes to the constructor. That string is sent to the JavaScript
 * callback named in the call's params.
 */
package com.meituan.android.hbnbridge.js;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.android.hbnbridge.HbnbUtils;
import com.meituan.android.hbnbridge.JsBridgeInterface;
import com.meituan.android.hbnbridge.JsBridgeObject;

@JsBridgeObject(value = "env")
public class EnvJsObject {

    private Activity mActivity;
    private WebView mWebView;

    public static final String URL_TAG_HOTEL_GET_PAGE_ENV = "get_page_env";

    /**
     * The host implements this interface. The string that getPageEnv returns is passed to the
     * page's callback exactly as it is, with no Gson step.
     */
    public interface IEnvJsObject {
        /**
         * 获取页面参数
         */
        String getPageEnv();
    }

    private IEnvJsObject mCallback;

    public EnvJsObject(Activity activity, WebView webview, IEnvJsObject callback) {
        mActivity = activity;
        mWebView = webview;
        mCallback = callback;
    }

    @JsBridgeInterface(value = URL_TAG_HOTEL_GET_PAGE_ENV)
    public void handlePageEnv(String params) {
        String jsParam = HbnbUtils.parseParam(params, "params");
        JsonElement paramsJsonElement = new JsonParser().parse(jsParam);
        JsonObject paramsJsonObject = paramsJsonElement.getAsJsonObject();

        String callbackTag = "";
        String errorTag = "";

        if (paramsJsonObject.has("callback")
                && !paramsJsonObject.get("callback").isJsonNull()) {
            callbackTag = paramsJsonObject.get("callback").getAsString();
        }

        if (paramsJsonObject.has("errback")
                && !paramsJsonObject.get("errback").isJsonNull()) {
            errorTag = paramsJsonObject.get("errback").getAsString();
        }

        // getPageEnv runs on every request, even when no callback name is present. mCallback must
        // therefore be non-null, or this line throws.
        String pageEnvJson = mCallback.getPageEnv();

        // The reply is sent only when a non-empty callback name was given.
        if (!TextUtils.isEmpty(callbackTag)) {
            HbnbUtils.executeJsCommand(mActivity, mWebView, callbackTag, pageEnvJson);
        }
    }

}
