/*
 * Handles login-related bridge calls from web content. It parses the "params" JSON of each call,
 * maps its keys to arguments of the IUserJsObject callback, and lets the callback do the actual
 * login, mobile login or code sending. The one result it returns itself is the current user info,
 * serialised to JSON and passed to a script callback in the WebView.
 */
package com.meituan.android.hbnbridge.js;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.android.hbnbridge.HbnbBeans;
import com.meituan.android.hbnbridge.HbnbUtils;
import com.meituan.android.hbnbridge.JsBridgeInterface;
import com.meituan.android.hbnbridge.JsBridgeObject;

/**
 * 用户登入相关
 */
@JsBridgeObject("user")
public class UserJsObject {

    /**
     * 获取用户登入的信息
     */
    private static final String URL_TAG_GET_USER = "get_user";

    /**
     * 用户登入校验
     */
    private static final String URL_TAG_LOGIN = "login";

    /**
     * 火车票手机登入
     */
    private static final String URL_TAG_TRAIN_MOBILE_LOGIN = "mobile_login";

    /**
     * 火车票发送验证码
     */
    private static final String URL_TAG_TRAIN_SEND_LOGIN_CODE = "send_mobile_login_code";

    private Activity mActivity;

    /**
     * All login work is delegated here; this class only extracts parameters and chooses between
     * success and error callbacks.
     */
    private IUserJsObject mCallback;

    private WebView mWebView;

    public UserJsObject(Activity activity, WebView webView, IUserJsObject callback) {
        this.mActivity = activity;
        this.mWebView = webView;
        this.mCallback = callback;
    }

    public interface IUserJsObject {
        HbnbBeans.UserInfo getUserInfo();

        /**
         * 返回当前登入用户是否是美团登入的
         * @return 返回当前登入用户是否是美团登入的
         */
        boolean isMtLoginImpl();

        void setLoginCallback(String callback);

        void login();

        void mobileLoginImpl(String mobile, String valiCode, String successUrl, String errUrl);

        void sendCodeImpl(String mobile, String sendCodeSuccessUrl, String sendCodeErrUrl, String
        loginProcessUrl);

    }

    @JsBridgeInterface(URL_TAG_GET_USER)
    public void handleUserInfo(String url) {
        // A null UserInfo selects the error path; a non-null one selects the success path.
        HbnbBeans.UserInfo userInfo = mCallback.getUserInfo();

        String data = HbnbUtils.parseParam(url, "params");
        JsonObject jsonObject = new JsonParser().parse(data).getAsJsonObject();

        if (userInfo != null) {
            String cb = (jsonObject.has("callback") && !jsonObject.get("callback").isJsonNull()) ? jsonObject.get("callback").getAsString() : "";
            if (!TextUtils.isEmpty(cb) && mActivity != null) {
                // The UserInfo is serialised with Gson and passed as the argument of the named
                // script callback; the error callback below gets no argument.
                String str = new Gson().toJson(userInfo);
                HbnbUtils.executeJsCommand(mActivity, mWebView, cb, str);
            }
        } else {
            String errcb = (jsonObject.has("errback") && !jsonObject.get("errback").isJsonNull()) ? jsonObject.get("errback").getAsString() : "";
            if (!TextUtils.isEmpty(errcb) && mActivity != null) {
                HbnbUtils.executeJsCommand(mActivity, mWebView, errcb);
            }

        }
    }

    @JsBridgeInterface(URL_TAG_LOGIN)
    public void handleUserLogin(String url) {
        String data = HbnbUtils.parseParam(url, "params");
        JsonObject jsonObject = new JsonParser().parse(data).getAsJsonObject();
        // The callback is stored before login() runs, so the implementation already has it when
        // login starts; without "callback", login still starts.
        if (jsonObject.has("callback")) {
            // 设置回调
            mCallback.setLoginCallback(jsonObject.get("callback").getAsString());
        }

        // 执行登入
        mCallback.login();
    }

    @JsBridgeInterface(URL_TAG_TRAIN_MOBILE_LOGIN)
    public void handleMobileLogin(String url) {
        String data = HbnbUtils.parseParam(url, "params");
        JsonObject jsonObject = new JsonParser().parse(data).getAsJsonObject();
        // Keys are renamed on the way through: "code" becomes valiCode, "callback" becomes
        // successUrl and "errback" becomes errUrl. Missing or JSON-null values are forwarded as
        // "", not null.
        String mobile = (jsonObject.has("mobile") && !jsonObject.get("mobile").isJsonNull()) ? jsonObject.get("mobile").getAsString() : "";
        String valiCode = (jsonObject.has("code") && !jsonObject.get("code").isJsonNull())? jsonObject.get("code").getAsString() : "";
        String successUrl = (jsonObject.has("callback") && !jsonObject.get("callback").isJsonNull()) ? jsonObject.get("callback").getAsString() : "";
        String errUrl = (jsonObject.has("errback") && !jsonObject.get("errback").isJsonNull()) ? jsonObject.get("errback").getAsString() : "";

        mCallback.mobileLoginImpl(mobile, valiCode, successUrl, errUrl);
    }

    @JsBridgeInterface(URL_TAG_TRAIN_SEND_LOGIN_CODE)
    public void handleSendCode(String url) {
        String data = HbnbUtils.parseParam(url, "params");
        JsonObject jsonObject = new JsonParser().parse(data).getAsJsonObject();
        String mobile = (jsonObject.has("mobile") && !jsonObject.get("mobile").isJsonNull()) ? jsonObject.get("mobile").getAsString() : "";
        String cb = (jsonObject.has("callback") && !jsonObject.get("callback").isJsonNull()) ? jsonObject.get("callback").getAsString() : "";
        String errcb = (jsonObject.has("errback") && !jsonObject.get("errback").isJsonNull()) ? jsonObject.get("errback").getAsString() : "";
        // "processend" is passed as the fourth argument, loginProcessUrl, alongside the success
        // and error callbacks for sending the code.
        String processend = (jsonObject.has("processend") && !jsonObject.get("processend").isJsonNull())? jsonObject.get("processend").getAsString() : "";
        mCallback.sendCodeImpl(mobile, cb, errcb, processend);
    }

}
