/*
 * Forwards share-related web page requests to the host's IShareJsObject: showing the navigation
 * share button with the request's options, hiding it, and starting a share. The enable and share
 * handlers first parse the "params" URL value into a JSON object. Every handler does nothing when
 * no callback was supplied.
 */
package com.meituan.android.hbnbridge.js;

import android.app.Activity;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.android.hbnbridge.HbnbUtils;
import com.meituan.android.hbnbridge.JsBridgeInterface;
import com.meituan.android.hbnbridge.JsBridgeObject;

/**
 * 分享的类
 */

@JsBridgeObject("share")
public class ShareJsObject {
    public static final String URL_TAG_SHARE_COMMON_SHARE = "common_share";
    public static final String URL_TAG_SHARE_ENABLE_SHARE_BUTTON = "enable_nav_share_button";
    public static final String URL_TAG_SHARE_DISABLE_SHARE_BUTTON = "disable_nav_share_button";

    private Activity mActivity;
    private WebView mWebView;
    private IShareJsObject mCallback;

    public ShareJsObject(Activity activity, WebView webView, IShareJsObject callback) {
        mActivity = activity;
        mWebView = webView;
        mCallback = callback;
    }

    @JsBridgeInterface(URL_TAG_SHARE_ENABLE_SHARE_BUTTON)
    public void showShareButton(String url) {
        String data = HbnbUtils.parseParam(url, "params");
        JsonObject json = new JsonParser().parse(data).getAsJsonObject();
        if (json != null && mCallback != null) {
            mCallback.enableShareButton(json);
        }
    }

    /**
     * Ignores the URL entirely, since disabling needs no parameters.
     */
    @JsBridgeInterface(URL_TAG_SHARE_DISABLE_SHARE_BUTTON)
    public void disableShareButton(String url) {
        if (mCallback != null) {
            mCallback.disableShareButton();
        }
    }

    /**
     * Serves the common_share route and passes the whole parsed params object to commonShare
     * without reading any field itself.
     */
    @JsBridgeInterface(URL_TAG_SHARE_COMMON_SHARE)
    public void handleStoreRemove(String url) {
        String data = HbnbUtils.parseParam(url, "params");
        JsonObject json = new JsonParser().parse(data).getAsJsonObject();
        if (mCallback != null) {
            mCallback.commonShare(json);
        }
    }

    /**
     * Host-side actions this bridge object drives; each JsonObject is the request's parsed params,
     * handed over as-is.
     */
    public interface IShareJsObject {
        void enableShareButton(JsonObject json);

        void disableShareButton();

        void commonShare(JsonObject json);
    }
}
