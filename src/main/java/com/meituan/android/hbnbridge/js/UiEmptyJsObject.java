/*
 * Lets web pages in a WebView change the host's action bar: background colour or image, title,
 * remote menu items and segmented tab titles. Each handler reads the bridge string and sends UI
 * changes either to the IUiEmptyJsObject callback or straight to an ActionBarActivity's support
 * action bar. Changes to views are posted to the activity's main looper, and images are downloaded
 * on a background task using the callback's HttpClient. Title and menu parsing are delegated to
 * WebViewJsObject.
 */
package com.meituan.android.hbnbridge.js;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.HybridModernAsyncTask;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.hbnbridge.HbnbBeans;
import com.meituan.android.hbnbridge.HbnbUtils;
import com.meituan.android.hbnbridge.JsBridgeInterface;
import com.meituan.android.hbnbridge.JsBridgeObject;

import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import org.apache.http.client.HttpClient;

@JsBridgeObject("")
public class UiEmptyJsObject {

    public static final String URL_TAG_NAVBAR_BG = "set_navbar_bg";

    public static final String URL_TAG_WEBVIEW_TITLE = "set_webview_title";

    public static final String URL_TAG_WEBVIEW_NAVBAR_MENU = "set_webview_navbar_menu";

    public static final String URL_TAG_SEGMENT_TITLES = "set_nav_segmented_titles";

    private Activity mActivity;

    private WebView mWebView;

    private IUiEmptyJsObject mCallback;

    public UiEmptyJsObject(Activity activity, WebView webView, IUiEmptyJsObject callback) {
        mActivity = activity;
        mWebView = webView;
        mCallback = callback;
    }

    /**
     * Reads the "params" JSON as a flat string-to-string map, for example {"color":"#FF0000"}.
     */
    private static Map<String, String> parseNavBg(String params) {
        String navBg = HbnbUtils.parseParam(params, "params");
        return  new Gson().fromJson(navBg, new TypeToken<Map<String, String>>(){}.getType());
    }

    /**
     * Replaces the page-defined menu with a new set taken from the raw bridge string.
     */
    @JsBridgeInterface(UiEmptyJsObject.URL_TAG_WEBVIEW_NAVBAR_MENU)
    public void setWebviewNavbarMenu(final String data) {
        if (mActivity != null) {

            // Old items are cleared at once on the calling thread, while setting the new items
            // happens later on the main thread.
            mCallback.clearRemoteMenuItemsImpl();

            // Invalidating after setting the items lets the options menu rebuild with the new
            // list, not the cleared one.
            Handler mainHandler = new Handler(mActivity.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallback.setRemoteMenuItemsItemsImpl(WebViewJsObject.parseMenuItems(data));
                    mCallback.supportInvalidateOptionsMenuImpl();
                }
            });

        }
    }

    /**
     * Sets the action-bar background from a colour or a downloaded image; only ActionBarActivity
     * hosts qualify.
     */
    @JsBridgeInterface(UiEmptyJsObject.URL_TAG_NAVBAR_BG)
    public void setNavBarBg(final String data) {
        if (mActivity != null && mActivity instanceof ActionBarActivity) {
            Handler mainHandler = new Handler(mActivity.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Parsing happens inside the posted runnable, so a malformed payload fails on
                    // the main thread, not the bridge thread.
                    final Map<String, String> params = parseNavBg(data);
                    if (params.isEmpty()) {
                        return;
                    }

                    // A non-empty colour wins over an image when both are sent; "image" is used
                    // only when "color" is missing or empty.
                    if (params.containsKey("color") &&
                            !TextUtils.isEmpty(params.get("color"))) {
                        String bgColor = params.get("color");
                        int color;
                        // Color.parseColor accepts forms such as "#RRGGBB"; an unparsable string
                        // leaves the background unchanged.
                        try {
                            color = Color.parseColor(bgColor);
                        } catch (IllegalArgumentException e) {
                            return;
                        }
                        Drawable drawable = new ColorDrawable(color);
                        ((ActionBarActivity)mActivity).getSupportActionBar().setBackgroundDrawable(drawable);
                    } else  if (params.containsKey("image") &&
                                !TextUtils.isEmpty(params.get("image"))){
                        // The image is fetched off the main thread with the host's HttpClient, and
                        // the drawable is set in onPostExecute on the UI thread.
                        HybridModernAsyncTask<String, Long, Bitmap> task =
                                new HybridModernAsyncTask<String, Long, Bitmap>() {
                                    @Override
                                    protected Bitmap doInBackground(String... strings) {
                                        return WebViewJsObject.getNetBitmap(mActivity, strings[0], mCallback.getHttpClient());
                                    }

                                    @Override
                                    protected void onPostExecute(Bitmap bitmap) {
                                        super.onPostExecute(bitmap);
                                        // Skips the update if the activity began finishing while
                                        // the download ran.
                                        if (!mActivity.isFinishing()) {
                                            Drawable drawable = new BitmapDrawable(mActivity.getResources(), bitmap);
                                            ((ActionBarActivity)mActivity).getSupportActionBar().setBackgroundDrawable(drawable);
                                        }
                                    }
                                };
                        // The image value is the only argument, read as strings[0] in
                        // doInBackground.
                        task.execute(params.get("image"));
                    }
                }
            });

        }
    }

    /**
     * Title handling lives in WebViewJsObject; a null HttpClient is passed when there is no
     * callback.
     */
    @JsBridgeInterface(UiEmptyJsObject.URL_TAG_WEBVIEW_TITLE)
    public void setWebviewTitle(String data) {
        if (mActivity != null && mActivity instanceof ActionBarActivity) {
            WebViewJsObject.setWebviewTitleImpl((ActionBarActivity)mActivity, data, mCallback == null ? null : mCallback.getHttpClient());
        }
    }

    /**
     * Forwards the parsed tab titles even when they are null because "titles" was absent.
     */
    @JsBridgeInterface(UiEmptyJsObject.URL_TAG_SEGMENT_TITLES)
    public void setSegmentTitle(String data) {
        List<Map<String, String>> tabTitles = parseTabs(data);
        if (mCallback != null) {
            mCallback.showTabsTitleImpl(tabTitles);
        }
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, String>> parseTabs(String tab) {
        List<Map<String, String>> tabTitles = null;
        Uri uri = Uri.parse(tab);
        String value = uri.getQueryParameter("params");
        String decode = URLDecoder.decode(value);
        JsonParser parser = new JsonParser();
        JsonObject o = parser.parse(decode).getAsJsonObject();
        // "titles" must be an array of string-to-string maps; without it the method returns null.
        if (o.has("titles")) {
            tabTitles = new Gson().fromJson(o.get("titles"), new TypeToken<List<Map<String, String>>>() { }.getType());
        }
        return tabTitles;
    }

    /**
     * getHttpClient provides the client for the action-bar image and title downloads.
     */
    public static interface IUiEmptyJsObject {
        void showTabsTitleImpl(List<Map<String, String>> tabTitles);
        void setRemoteMenuItemsItemsImpl(List<HbnbBeans.RemoteMenuItem> items);
        void supportInvalidateOptionsMenuImpl();
        void clearRemoteMenuItemsImpl();

        HttpClient getHttpClient();
    }

}
