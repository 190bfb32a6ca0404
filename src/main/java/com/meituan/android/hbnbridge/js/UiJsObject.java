/*
 * Turns bridge calls from web content into native UI actions: toasts, bottom selection menus,
 * alert dialogs with one or two buttons, a loading dialog, and the screen keep-on flag. Each
 * handler takes a call string and parses the value that HbnbUtils.parseParam returns for "params"
 * as a JSON object. It then either acts on the Activity window directly or hands the work to the
 * IUiJsObject callback passed into the constructor. The loading dialog is held in a static weak
 * reference, so every instance shares the one "already showing" check.
 */
package com.meituan.android.hbnbridge.js;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.hbnbridge.HbnbBeans;
import com.meituan.android.hbnbridge.HbnbUtils;
import com.meituan.android.hbnbridge.JsBridgeInterface;
import com.meituan.android.hbnbridge.JsBridgeObject;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * UI
 */
@JsBridgeObject("ui")
public class UiJsObject {
    /**
     * 页面底部展示menu的方式
     */
    public static final String URL_TAG_SINGLE_SELECT = "single_select";
    /**
     * Tag for handleOptionSelect, which builds the same bottom menu as single_select but may also
     * append a cancel entry.
     */
    public static final String URL_TAG_OPTIONS = "options";
    /**
     * 页面弹出alert
     */
    public static final String URL_TAG_ALERT = "alert";
    /**
     * Toast
     */
    public static final String URL_TAG_TOAST = "toast";

    /**
     * 页面展示loading
     */
    public static final String URL_TAG_LOADING_START = "loading_start";
    /**
     * 页面消失loading
     */
    public static final String URL_TAG_LOADING_STOP = "loading_stop";

    /**
     * 保持屏幕常亮or不常亮
     */
    public static final String URL_TAG_AUTO_LOCK = "auto_lock";

    /**
     * Static and weak: every UiJsObject sees the same loading dialog, and a dismissed, collected
     * dialog simply reads back as null.
     */
    private static WeakReference<Dialog> dialogWeakReference;

    private Activity mActivity;

    private WebView mWebview;

    /**
     * Host-side factory for the dialogs; handleLoading calls show() on what createLoadingDialog
     * returns, so it must not return null.
     */
    private IUiJsObject mCallback;

    public interface IUiJsObject {
        void showDialogWithButtons(String title, String message, String label0, String label1, View.OnClickListener listener0, View.OnClickListener listener1);

        void showSingleSelectorDialog(List<HbnbBeans.SingleSelectorItemMenu> dataList);

        Dialog createLoadingDialog(String title);
    }

    public UiJsObject(Activity activity, WebView webView, IUiJsObject callback) {
        this.mActivity = activity;
        this.mWebview = webView;
        this.mCallback = callback;
    }

    @JsBridgeInterface(URL_TAG_TOAST)
    public void handleToast(String url) {

        // Missing "message" or an empty one shows nothing; a JSON null "message" is not filtered
        // out before getAsString.
        String data = HbnbUtils.parseParam(url, "params");

        JsonObject jsonObject = new JsonParser().parse(data).getAsJsonObject();
        if (jsonObject.has("message")) {
            String msg = jsonObject.get("message").getAsString();
            if (!TextUtils.isEmpty(msg) && mActivity != null) {
                HbnbUtils.showToast(mActivity, msg);
            }
        }
    }

    /**
     * 页面底部展示menu
     *
     * @param url
     */
    @JsBridgeInterface(URL_TAG_OPTIONS)
    public void handleOptionSelect(String url) {
        String data = HbnbUtils.parseParam(url, "params");

        // Menus are only built when "menus" is present; otherwise the call is silently ignored.
        JsonObject jsonObject = new JsonParser().parse(data).getAsJsonObject();
        if (jsonObject.has("menus")) {
            List<HbnbBeans.SingleSelectorItemMenu> list = new Gson().fromJson(jsonObject.get("menus"), new TypeToken<List<HbnbBeans.SingleSelectorItemMenu>>() {
            }.getType());
            // The cancel item is appended after the parsed menus, so menus [A, B] with cancel C
            // are shown as [A, B, C].
            if (jsonObject.has("cancel")) {
                HbnbBeans.SingleSelectorItemMenu cancelMenu = new Gson().fromJson(jsonObject.get("cancel"),
                        HbnbBeans.SingleSelectorItemMenu.class);
                if (cancelMenu != null) {
                    list.add(cancelMenu);
                }
            }
            if (mActivity != null) {
                mCallback.showSingleSelectorDialog(list);
            }
        }
    }

    /**
     * 页面底部展示menu
     *
     * @param url
     */
    @JsBridgeInterface(URL_TAG_SINGLE_SELECT)
    public void handleSingleSelect(String url) {
        String data = HbnbUtils.parseParam(url, "params");

        JsonObject jsonObject = new JsonParser().parse(data).getAsJsonObject();
        if (jsonObject.has("menus")) {
            // Same parsing as handleOptionSelect without the cancel entry, so the list is shown in
            // exactly the order given.
            List<HbnbBeans.SingleSelectorItemMenu> list = new Gson().fromJson(jsonObject.get("menus"), new TypeToken<List<HbnbBeans.SingleSelectorItemMenu>>() {
            }.getType());
            if (mActivity != null) {
                mCallback.showSingleSelectorDialog(list);
            }
        }
    }

    /**
     * 弹出对话框
     *
     * @param url
     */
    @JsBridgeInterface(URL_TAG_ALERT)
    public void handleAlertDialog(String url) {
        String data = HbnbUtils.parseParam(url, "params");

        JsonObject jsonObject = new JsonParser().parse(data).getAsJsonObject();

        // Missing and JSON-null values both become "", which makes the emptiness check below cover
        // both cases.
        String message = (jsonObject.has("message") && !jsonObject.get("message").isJsonNull()) ? jsonObject.get("message").getAsString() : "";

        String title = (jsonObject.has("title") && !jsonObject.get("title").isJsonNull()) ? jsonObject.get("title").getAsString() : "";

        List<HbnbBeans.ButtonItem> list = null;
        if (jsonObject.has("buttons")) {
           list = new Gson().fromJson(jsonObject.get("buttons"),new TypeToken<List<HbnbBeans.ButtonItem>>() {
            
            }.getType());
        }
        // No dialog is shown without a message and at least one button.
        if (HbnbUtils.isEmpty(list) || TextUtils.isEmpty(message)) {
            return;
        }

        // With one button, the second label and listener are passed as null, so the callback gets
        // a single-button dialog.
        if (list.size() == 1) {
            // 单button
            final HbnbBeans.ButtonItem item = list.get(0);
            mCallback.showDialogWithButtons(title,message,item.label, null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(item.callback) && mActivity != null) {
                        HbnbUtils.executeJsCommand(mActivity,mWebview, item.callback);
                    }
                }
            }, null);
        } else if (list.size() == 2) {

            // Buttons keep their JSON order: the first element becomes label0/listener0 and the
            // second becomes label1/listener1. Lists of three or more buttons reach neither branch
            // and show nothing.
            final HbnbBeans.ButtonItem item1 = list.get(0);
            final HbnbBeans.ButtonItem item2 = list.get(1);

            mCallback.showDialogWithButtons(title, message, item1.label, item2.label, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(item1.callback) && mActivity != null) {
                        HbnbUtils.executeJsCommand(mActivity, mWebview, item1.callback);
                    }
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(item2.callback) && mActivity != null) {
                        HbnbUtils.executeJsCommand(mActivity, mWebview, item2.callback);
                    }
                }
            });
        }
    }

    /**
     * 开始提交 查询页面的loading
     *
     * @param url
     */
    @JsBridgeInterface(URL_TAG_LOADING_START)
    public void handleLoading(String url) {
        // If the dialog from an earlier loading_start is still on screen, repeated start calls do
        // not stack dialogs.
        if (dialogWeakReference != null) {
            Dialog oldDialog = dialogWeakReference.get();
            if (oldDialog != null && oldDialog.isShowing()) {
                // 如果已经在显示了,不要再次显示
                return;
            }
        }
        if (mActivity != null) {
            // The dialog is created with a fixed title and shown before its reference is stored,
            // so loading_stop can dismiss it later.
            Dialog dialog = mCallback.createLoadingDialog("正在查询");
            dialog.show();
            dialogWeakReference = new WeakReference<>(dialog);
        }
    }

    /**
     * 结束提交 查询页面的loading
     *
     * @param url
     */
    @JsBridgeInterface(URL_TAG_LOADING_STOP)
    public void handleLoadingStop(String url) {
        // Only a dialog that is still reachable and showing is dismissed; stop without a prior
        // start does nothing.
        if (dialogWeakReference != null) {
            Dialog dialog = dialogWeakReference.get();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * 页面常亮/不常亮
     *
     * @param url
     */
    @JsBridgeInterface(URL_TAG_AUTO_LOCK)
    public void handleScreenChange(String url) {
        if (mActivity != null) {
            String data = HbnbUtils.parseParam(url, "params");
            JsonObject jsonObject = new JsonParser().parse(data).getAsJsonObject();

            // Only an explicit true keeps the screen on; a missing, null or false "enable" clears
            // FLAG_KEEP_SCREEN_ON.
            boolean isAutoLock = (jsonObject.has("enable") && !jsonObject.get("enable").isJsonNull()) && jsonObject.get("enable").getAsBoolean();
            if (isAutoLock) {
                mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

}
