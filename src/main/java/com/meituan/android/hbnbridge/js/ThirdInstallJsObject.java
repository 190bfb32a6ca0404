/*
 * Lets a web page ask whether one particular third-party app is installed, and replies
 * {"installed": true|false} to its callback. handleThirdInstalled reads "callback" and "appName"
 * from the parsed "params" value. It answers only when appName equals the literal it checks, and
 * isAliPayExist does the package lookup.
 */
package com.meituan.android.hbnbridge.js;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.android.hbnbridge.HbnbUtils;
import com.meituan.android.hbnbridge.JsBridgeInterface;
import com.meituan.android.hbnbridge.JsBridgeObject;

import java.util.List;

@JsBridgeObject("third_apps")
public class ThirdInstallJsObject {

    private static final String URL_TAG_THIRD_INSTALLED = "installed";

    private Activity mActivity;
    private WebView mWebView;

    public ThirdInstallJsObject(Activity activity, WebView webView) {
        mActivity = activity;
        mWebView = webView;
    }

    @JsBridgeInterface(URL_TAG_THIRD_INSTALLED)
    public void handleThirdInstalled(String url) {
        String data = HbnbUtils.parseParam(url, "params");
        JsonObject json = new JsonParser().parse(data).getAsJsonObject();
        // Absent or JSON-null fields become empty strings, so a missing callback suppresses the
        // reply instead of failing.
        String callback = json.has("callback") && !json.get("callback").isJsonNull() ? json.get("callback").getAsString() : "";
        String appName = json.has("appName") && !json.get("appName").isJsonNull() ? json.get("appName").getAsString() : "";
        // Any other app name gets no reply at all.
        if ("alipay".equals(appName)) {
            if (!TextUtils.isEmpty(callback) && mActivity != null) {
                boolean aliPayInstalled = isAliPayExist(mActivity);
                JsonObject installedParams = new JsonObject();
                installedParams.addProperty("installed", aliPayInstalled);
                HbnbUtils.executeJsCommand(mActivity, mWebView, callback, installedParams.toString());
            }
        }
    }

    /**
     * Scans every installed package for one fixed package name, comparing case-insensitively; a
     * null activity or any exception during the lookup yields false.
     */
    public static boolean isAliPayExist(Activity activity) {
        try {
            if (activity != null) {
                List<PackageInfo> packages = activity.getPackageManager().getInstalledPackages(0);
                int size = packages.size();

                for(int i = 0; i < size; ++i) {
                    if ("com.eg.android.AlipayGphone".equalsIgnoreCase(packages.get(i).packageName)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
