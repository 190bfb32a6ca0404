/*
 * Gives web pages a key-value store persisted in the private SharedPreferences file "pre_hcp",
 * with optional encryption delegated to the host's IStorageJsObject. Each key is kept as two
 * entries: the value under "store_" + key and, when encrypted, the encryption type under "ent_" +
 * key. Setting writes or clears the type entry alongside the value, and getting reads the type to
 * decide whether to decrypt. Removing deletes both entries, so the two stay in step.
 */
package com.meituan.android.hbnbridge.js;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.android.hbnbridge.HbnbPreferenceUtils;
import com.meituan.android.hbnbridge.HbnbUtils;
import com.meituan.android.hbnbridge.JsBridgeInterface;
import com.meituan.android.hbnbridge.JsBridgeObject;

@JsBridgeObject("storage")
public class StorageJsObject {

    // Preferences file that backs the JS storage
    private static final String KEY_PRE_HCP = "pre_hcp";

    public static final String URL_TAG_STORE_GET = "get_item";
    public static final String URL_TAG_STORE_SET = "set_item";
    public static final String URL_TAG_STORE_REMOVE = "remove_item";
    /**
     * The only encryption type the handlers act on; any other requested value is stored as plain
     * text.
     */
    public static final int FIRST_EN_TYPE = 1;

    private Activity mActivity;
    private WebView mWebView;
    private IStorageJsObject mCallback;

    public StorageJsObject(Activity activity, WebView webView, IStorageJsObject callback) {
        mActivity = activity;
        mWebView = webView;
        mCallback = callback;
    }

    /**
     * Together with getEnPreKey below, key "token" maps to "store_token" for the value and
     * "ent_token" for its encryption type.
     */
    private static String getStorePreKey(String key) {
        return "store_" + key;
    }

    private static String getEnPreKey(String key) {
        return "ent_" + key;
    }

    @JsBridgeInterface(URL_TAG_STORE_GET)
    public void handleStoreGet(String url) {
        String data = HbnbUtils.parseParam(url, "params");
        JsonObject jsonObject = new JsonParser().parse(data).getAsJsonObject();

        String key = jsonObject.get("key").getAsString();
        String callbackValue = jsonObject.get("callback").getAsString();
        SharedPreferences storePref = mActivity.getSharedPreferences(KEY_PRE_HCP, Context.MODE_PRIVATE);
        String save = storePref.getString(getStorePreKey(key), "");
        // A missing type entry reads as 0, so the stored text is returned as-is.
        int entype = storePref.getInt(getEnPreKey(key), 0);
        if (entype == FIRST_EN_TYPE) {
            save = mCallback.decrypt(save, entype);
        }
        // A missing or empty value calls the callback with no argument; otherwise the callback
        // receives {"value": save}.
        if (TextUtils.isEmpty(save)) {
            if (mActivity != null) {
                HbnbUtils.executeJsCommand(mActivity, mWebView, callbackValue);
            }
        } else {
            JsonObject jsonParams = new JsonObject();
            jsonParams.addProperty("value", save);
            if (mActivity != null) {
                HbnbUtils.executeJsCommand(mActivity, mWebView, callbackValue, jsonParams.toString());
            }
        }
    }

    @JsBridgeInterface(URL_TAG_STORE_SET)
    public void handleStoreSet(String url) {
        String data = HbnbUtils.parseParam(url, "params");
        JsonObject jsonObject = new JsonParser().parse(data).getAsJsonObject();

        String key = jsonObject.get("key").getAsString();
        String value = jsonObject.get("value").getAsString();
        int entype = 0;
        // Without "encrypt" the type stays 0 and the value is stored plain.
        if (jsonObject.has("encrypt")) {
            entype = jsonObject.get("encrypt").getAsInt();
        }
        if (mActivity != null) {
            SharedPreferences storePref;
            if (entype == FIRST_EN_TYPE) {
                value = mCallback.encrypt(value, entype);
                storePref = mActivity.getSharedPreferences(KEY_PRE_HCP, Context.MODE_PRIVATE);
                HbnbPreferenceUtils.apply(storePref.edit().putString(getStorePreKey(key), value));
                HbnbPreferenceUtils.apply(storePref.edit().putInt(getEnPreKey(key), entype));
            } else {
                storePref = mActivity.getSharedPreferences(KEY_PRE_HCP, Context.MODE_PRIVATE);
                HbnbPreferenceUtils.apply(storePref.edit().putString(getStorePreKey(key), value));
                // Clearing the type entry keeps a later get from decrypting a plain value that was
                // written over an earlier encrypted one.
                HbnbPreferenceUtils.apply(storePref.edit().remove(getEnPreKey(key)));
            }
        }
    }

    @JsBridgeInterface(URL_TAG_STORE_REMOVE)
    public void handleStoreRemove(String url) {
        String data = HbnbUtils.parseParam(url, "params");
        JsonObject jsonObject = new JsonParser().parse(data).getAsJsonObject();

        String key = jsonObject.get("key").getAsString();
        if (mActivity != null) {
            SharedPreferences storePref = mActivity.getSharedPreferences(KEY_PRE_HCP, Context.MODE_PRIVATE);
            // Both entries are removed so neither a stale value nor a stale type entry survives
            // for the key.
            HbnbPreferenceUtils.apply(storePref.edit().remove(getStorePreKey(key)));
            HbnbPreferenceUtils.apply(storePref.edit().remove(getEnPreKey(key)));
        }
    }

    /**
     * Host-supplied cipher; decrypt receives the type that was stored with the value, which is the
     * same type encrypt was given.
     */
    public interface IStorageJsObject {
        String encrypt(String plain, int entype);

        String decrypt(String cipher, int entype);
    }
}
