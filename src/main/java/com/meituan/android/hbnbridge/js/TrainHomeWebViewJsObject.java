/*
 * Replaces the general webview bridge object for the train home page. Opening a page goes to the
 * host's modal-page hook, and the title and navigation-menu requests are ignored.
 */
package com.meituan.android.hbnbridge.js;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.android.hbnbridge.HbnbUtils;
import com.meituan.android.hbnbridge.JsBridgeInterface;
import com.meituan.android.hbnbridge.JsBridgeObject;

@JsBridgeObject("webview")
public class TrainHomeWebViewJsObject extends WebViewJsObject {

    public TrainHomeWebViewJsObject(Activity activity, WebView webView, IWebViewJsObject callback) {
        super(activity, webView, callback);
    }

    @Override
    @JsBridgeInterface("open")
    public void handleOpenPage(String url) {
        String data = HbnbUtils.parseParam(url, "params");
        JsonObject jsonObject = new JsonParser().parse(data).getAsJsonObject();
        String urlValue = jsonObject.get("url").getAsString();
        if (!TextUtils.isEmpty(urlValue)) {
            mCallback.openModalPageImpl(urlValue);
        }
    }

    /**
     * Overridden as a no-op so these requests have no effect here; the two overrides below do the
     * same.
     */
    @Override
    @JsBridgeInterface("set_title")
    public void setWebViewTitle(String url) {
        // do nothing
    }

    @Override
    @JsBridgeInterface("set_complex_title")
    public void setComplexWebviewTitle(String url) {
        // do nothing
    }

    @Override
    @JsBridgeInterface("set_navbar_menus")
    public void setWebviewNavbarMenu(String url) {
        // do nothing
    }
}
