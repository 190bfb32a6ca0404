/*
 * Handles page-level bridge calls for a WebView screen: opening pages normally or modally, closing
 * or finishing the page, stepping back through history, and setting title, title colour, title
 * image, nav bar menus and nav bar back callback. Each handler parses the value that
 * HbnbUtils.parseParam returns for "params" as JSON. UI changes are posted to the main looper, and
 * navigation and menu work is delegated to the IWebViewJsObject callback. Title images are fetched
 * with the callback's HttpClient on a background task and applied to the support action bar when
 * it finishes.
 */
package com.meituan.android.hbnbridge.js;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.HybridModernAsyncTask;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.hbnbridge.HbnbBeans;
import com.meituan.android.hbnbridge.HbnbUtils;
import com.meituan.android.hbnbridge.JsBridgeInterface;
import com.meituan.android.hbnbridge.JsBridgeObject;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * Webview页面相关
 */
@JsBridgeObject("webview")
public class WebViewJsObject {
    /**
     * 页面在  window 形式打开
     */
    public static final String URL_TAG_WEBVIEW_OPEN = "open";

    /**
     * 页面以  modal形式打开
     */
    public static final String URL_TAG_WEBVIEW_MODAL = "modal";

    /**
     * 结束当前Activity
     */
    public static final String URL_TAG_WEBVIEW_DISMISS = "dismiss";

    /**
     * 关闭当前打开的页面
     */
    public static final String URL_TAG_WEBVIEW_CLOSE = "close";

    /**
     * Tag for handleCloseAll, which steps back over the trailing run of history entries whose URLs
     * match any of the given fragments.
     */
    public static final String URL_TAG_TRAIN_CLOSE_ALL = "close_all";
    /**
     * 关闭当前打开的页面(返回)
     */
    public static final String URL_TAG_WEBVIEW_BACK = "back";

    public static final String URL_TAG_TITLE_WEBVIEW = "set_title";

    /**
     * 带颜色的 title ,或者是图标形式的title
     */
    public static final String URL_TAG_COMPLEX_TITLE_WEBVIEW = "set_complex_title";

    /**
     * 设置webview页面右上角的menu
     */
    public static final String URL_TAG_NAVBAR_MENU_WEBVIEW = "set_navbar_menus";

    /**
     * 设置NavBar的Back回调方法
     */
    public static final String URL_TAG_NAV_BAR_BACK = "set_navbar_back";

    protected WebView mWebView;

    protected Activity mActivity;

    protected IWebViewJsObject mCallback;
    /**
     * Shared main-thread handler, used so closing and history navigation run on the UI thread
     * whatever thread the bridge call arrives on.
     */
    public static final Handler SHANDLER = new Handler(Looper.getMainLooper());
    private static WeakReference<Dialog> dialogWeakReference;

    public interface IWebViewJsObject {
        /**
         * 页面应该打开url的具体实现
         * @param url
         */
        void openPageImpl(String url);

        /**
         * 页面以modal形式打开url的实现
         * @param url
         */
        void openModalPageImpl(String url);

        /**
         * 页面关闭当前一个的实现
         */
        void closePageImpl();

        /**
         * page设置menu
         */
        void setRemoteMenuItemsItemsImpl(List<HbnbBeans.RemoteMenuItem> menuList);

        /**
         * 刷新menuList
         */
        void supportInvalidateOptionsMenuImpl();

        /**
         * 清空menuList
         */
        void clearRemoteMenuItemsImpl();

        void setComplexTitleImpl(Map<String, String> params);

        /**
         * 获取加载图片title用的HttpClient
         *
         * @return
         */
        HttpClient getHttpClient();

        void setNavBarBackImpl(String callBackUrl);
    }

    public WebViewJsObject(Activity activity, WebView webview, IWebViewJsObject callback) {
        this.mActivity = activity;
        this.mWebView = webview;
        this.mCallback = callback;
    }

    /**
     * Reads the "params" JSON as a flat string-to-string map, such as {"title": "...", "color":
     * "#ff0000"}; both title paths depend on this shape.
     */
    public static Map<String, String> parseTitle(String data) {
        String str = HbnbUtils.parseParam(data, "params");

        Map<String, String> maps = new Gson().fromJson(str, new TypeToken<Map<String, String>>() {
        }.getType());
        return maps;
    }

    /**
     * Returns the parsed "menus" array, or null when the key is absent, and the null is passed
     * through to setRemoteMenuItemsItemsImpl unchanged.
     */
    public static List<HbnbBeans.RemoteMenuItem> parseMenuItems(String data) {
        String str = HbnbUtils.parseParam(data, "params");

        JsonObject jsonObject = new JsonParser().parse(str).getAsJsonObject();

        if (jsonObject.has("menus")) {
            List<HbnbBeans.RemoteMenuItem> itemList = new Gson().fromJson(jsonObject.get("menus"), new TypeToken<List<HbnbBeans.RemoteMenuItem>>() {

            }.getType());
            return itemList;
        }

        return null;

    }

    /**
     * 设置webview页面右上角的menu
     *
     * @param data
     */
    @JsBridgeInterface(URL_TAG_NAVBAR_MENU_WEBVIEW)
    public void setWebviewNavbarMenu(final String data) {
        if (mActivity == null) {
            return;
        }
        // Existing menus are cleared right away on the calling thread, while parsing, setting and
        // invalidating are posted to the main looper. A JSON parse error therefore surfaces on the
        // main thread after the old menus are already gone.
        mCallback.clearRemoteMenuItemsImpl();
        Handler handler = new Handler(mActivity.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<HbnbBeans.RemoteMenuItem> menuList = parseMenuItems(data);
                mCallback.setRemoteMenuItemsItemsImpl(menuList);
                mCallback.supportInvalidateOptionsMenuImpl();
            }
        });

    }

    /**
     * 给Activity设置的复杂的Title
     *
     * @param data
     */
    @JsBridgeInterface(URL_TAG_COMPLEX_TITLE_WEBVIEW)
    public void setComplexWebviewTitle(final String data) {
        // Parsing and the callback both run on the Activity's main looper; the parsed map goes to
        // setComplexTitleImpl unchanged.
        Handler handler = new Handler(mActivity.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = parseTitle(data);
                mCallback.setComplexTitleImpl(params);

            }
        });
    }

    /**
     * 给Activity设置的Title
     *
     * @param data
     */
    @JsBridgeInterface(URL_TAG_TITLE_WEBVIEW)
    public void setWebViewTitle(final String data) {
        if (mActivity != null) {
            // Only an ActionBarActivity is handled, since the title is set through its support
            // action bar; other activities ignore the call.
            if (mActivity instanceof ActionBarActivity) {
                setWebviewTitleImpl((ActionBarActivity) mActivity, data, mCallback.getHttpClient());
            }
        }
    }

    /**
     * 设置Activity上的Title
     *
     * @param activity   当前 ActionBarActivity
     * @param data       设置title的json 字符串
     * @param httpClient 获取图片的HttpClient
     */
    public static void setWebviewTitleImpl(final ActionBarActivity activity, final String data, final HttpClient httpClient) {
        Handler handler = new Handler(activity.getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = parseTitle(data);
                // A colour string Color.parseColor rejects is caught and printed, so a bad colour
                // does not stop the title or image step that follows.
                if (params.containsKey("color")) {
                    String colorCode = params.get("color");
                    if (!TextUtils.isEmpty(colorCode)) {
                        try {
                            activity.setTitleColor(Color.parseColor(colorCode));
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // A non-empty "title" wins over "image"; the image is fetched only when there is
                // no usable title text.
                if (params.containsKey("title") && !TextUtils.isEmpty(params.get("title"))) {
                    activity.getSupportActionBar().setDisplayShowTitleEnabled(true);
                    activity.getSupportActionBar().setDisplayShowCustomEnabled(false);
                    activity.getSupportActionBar().setTitle(params.get("title"));
                } else if (params.containsKey("image") && !TextUtils.isEmpty(params.get("image"))) {
                    // The download runs off the main thread through getNetBitmap, and
                    // onPostExecute applies the result back on the UI thread.
                    new HybridModernAsyncTask<String, Long, Bitmap>() {
                        @Override
                        protected Bitmap doInBackground(String... param) {
                            return getNetBitmap(activity, param[0], httpClient);
                        }

                        @Override
                        protected void onPostExecute(Bitmap bitmap) {
                            super.onPostExecute(bitmap);
                            // Skips touching the action bar if the Activity began finishing while
                            // the image was downloading.
                            if (activity.isFinishing()) {
                                return;
                            }
                            activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
                            activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
                            activity.getSupportActionBar().setIcon(new BitmapDrawable(activity.getResources(), bitmap));
                        }
                    }.execute(params.get("image"));
                }
            }
        });
    }

    /**
     * 设置NavBar 的Back 回调
     *
     * @param url
     */
    @JsBridgeInterface(URL_TAG_NAV_BAR_BACK)
    public void handleNavBarBack(String url) {

        String data = HbnbUtils.parseParam(url, "params");

        JsonObject jsonObject = new JsonParser().parse(data).getAsJsonObject();

        // Only a present "callback" is registered; without it the nav bar back behaviour is left
        // unchanged.
        if (jsonObject.has("callback")) {
            String newUrl = jsonObject.get("callback").getAsString();
            if (newUrl != null) {
                // 设置NavBar的Back
                mCallback.setNavBarBackImpl(newUrl);
            }
        }
    }


    /**
     * 页面打开
     *
     * @param url
     */
    @JsBridgeInterface(URL_TAG_WEBVIEW_OPEN)
    public void handleOpenPage(String url) {
        String data = HbnbUtils.parseParam(url, "params");
        JsonObject jsonObject = new JsonParser().parse(data).getAsJsonObject();
        String newUrl = jsonObject.get("url").getAsString();
        // An empty "url" is ignored; a missing "url" key is not guarded here.
        if (!TextUtils.isEmpty(newUrl)) {
            mCallback.openPageImpl(newUrl);
        }
    }

    /**
     * 关闭页面实现
     */
    public void closePage() {
        // Keep-screen-on is cleared synchronously before closing, so a flag set through the ui
        // "auto_lock" call does not outlast the page.
        if (mActivity != null) {
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // The close itself is posted to the main looper, so closePageImpl always runs on the UI
        // thread.
        SHANDLER.post(new Runnable() {
            @Override
            public void run() {
                mCallback.closePageImpl();
            }
        });
    }

    /**
     * 关闭当前页面
     *
     * @param url
     */
    @JsBridgeInterface(URL_TAG_WEBVIEW_CLOSE)
    public void handleClosePage(String url) {
        closePage();
    }

    /**
     * 关闭当前页面
     *
     * @param url
     */
    @JsBridgeInterface(URL_TAG_WEBVIEW_BACK)
    public void handleBackPage(String url) {
        closePage();
    }

    /**
     * 以modal形式打开页面
     *
     * @param url
     */
    @JsBridgeInterface(URL_TAG_WEBVIEW_MODAL)
    public void handleModalPage(String url) {
        String data = HbnbUtils.parseParam(url, "params");
        JsonObject jsonObject = new JsonParser().parse(data).getAsJsonObject();
        // Unlike handleOpenPage, the modal URL is forwarded without an emptiness check.
        String urlJson = jsonObject.get("url").getAsString();
        mCallback.openModalPageImpl(urlJson);
    }

    /**
     * 关闭当前页面
     *
     * @param url
     */
    @JsBridgeInterface(URL_TAG_WEBVIEW_DISMISS)
    public void handleDismissPage(String url) {
        // Finishes the whole Activity directly rather than going through closePageImpl.
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    /**
     * 如果history中有相应的url,则退回到相应的url处, [webview, activity]
     *
     * @param url
     */
    @JsBridgeInterface(URL_TAG_TRAIN_CLOSE_ALL)
    public void handleCloseAll(String url) {
        if (mActivity != null) {
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Clears keep-screen-on even when there is no WebView or no matching history.
        if (mWebView != null) {
            String urlCmd = HbnbUtils.parseParam(url, "params");
            JsonObject jsonObject = new JsonParser().parse(urlCmd).getAsJsonObject();

            List<String> urlsList = null;
            if (jsonObject.has("urls") && !jsonObject.get("urls").isJsonNull()) {
                urlsList = new Gson().fromJson(jsonObject.get("urls"),new TypeToken<List<String>>(){}.getType());
            }
            if (!HbnbUtils.isEmpty(urlsList)) {
                int step = 0;
                WebBackForwardList list = mWebView.copyBackForwardList();

                if (list.getSize() > 0) {
                    // Walks back from the current entry and counts how many consecutive entries
                    // contain any of the given fragments, stopping at the first that does not. The
                    // current page must match, or step stays 0 and nothing happens.
                    for (int i = list.getCurrentIndex(); i >= 0; i--) {
                        boolean matchedFlag = false;
                        for (int j = 0; j < urlsList.size(); j++) {
                            if (list.getItemAtIndex(i).getUrl().contains(urlsList.get(j))) {
                                matchedFlag = true;
                                break;
                            }
                        }
                        if (matchedFlag) {
                            step--;
                        } else {
                            break;
                        }
                    }
                }
                // Example: history [a, b, c] with c current, where b and c match but a does not,
                // gives step -2. canGoBackOrForward(-2) is true, so the WebView is posted back to
                // a.
                if (mWebView.canGoBackOrForward(step) && step != 0) {
                    // 回退到可以回退的位置
                    final int steps = step;
                    SHANDLER.post(new Runnable() {
                        @Override
                        public void run() {

                            if (mWebView != null) {
                                mWebView.goBackOrForward(steps);
                            }
                        }
                    });
                } else if (mWebView.canGoBackOrForward(step + 1) && step < 0 && mActivity != null) {
                    mActivity.finish();
                }
            }
        }
    }

    /**
     * Downloads an image with a GET on the given HttpClient and decodes it scaled for the current
     * screen. It returns null when the response is null or an IOException occurs.
     */
    public static Bitmap getNetBitmap(Context context, String url, HttpClient httpClient) {
        Bitmap bm = null;
        HttpGet get = new HttpGet(url);
        HttpResponse response = null;
        InputStream inputStream = null;
        try {
            response = httpClient.execute(get);
            if (response == null) {
                return bm;
            }
            HttpEntity entity = response.getEntity();
            inputStream = entity.getContent();

            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The decoder treats the stream as density 320 and scales it to the device's
            // densityDpi, so on a 480 dpi screen a 100-pixel-wide image decodes 150 pixels wide.
            opts.inDensity = 320;
            opts.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
            bm = BitmapFactory.decodeStream(inputStream, null, opts);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The input stream is closed in every outcome, including exceptions and a null stream
            // when no content was read.
            HbnbUtils.close(inputStream);
        }
        return bm;
    }
}
