/*
 * Handles two 'pay' bridge calls by parsing JSON from the 'params' value of the bridge URL and
 * delegating to an IPayJsObject supplied by the host. The cashier call passes the order details to
 * startPayActivity and leaves the JS callback to the host. The fingerprint call asks the host for
 * a fingerprint string and sends it straight back to the page's callback as an object with a
 * 'fingerprint' field.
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

/**
 * 支付类JSObject
 */
@JsBridgeObject("pay")
public class PayJsObject {

    /**
     * JsTag: 收银台支付
     */
    private static final String URL_TAG_PAY_CASHIER = "cashier";

    /**
     * JsTag: 获取风险设备指纹
     */
    private static final String URL_TAG_PAY_FINGERPRINT = "get_fingerprint";

    private Activity mActivity;
    private WebView mWebView;

    /**
     * Both handlers call this without a null check, so it must be non-null before the page calls
     * either tag.
     */
    private IPayJsObject mCallback;

    /**
     * 回调接口，用于由使用方提供具体的支付逻辑和实现部分接口逻辑
     */
    public interface IPayJsObject {
        /**
         * 启动支付
         *
         * @param orderId     支付回调的orderId
         * @param tradeNo     交易号
         * @param payToken    支付token
         * @param callbackURL JS回调
         */
        void startPayActivity(long orderId, String tradeNo, String payToken, String callbackURL);

        /**
         * 获取风险设备指纹
         */
        String getFingerPrint();
    }

    /**
     * 构造函数
     */
    public PayJsObject(Activity activity, WebView webview, IPayJsObject callback) {
        mActivity = activity;
        mWebView = webview;
        mCallback = callback;
    }

    /**
     * 启动支付
     */
    @JsBridgeInterface(URL_TAG_PAY_CASHIER)
    public void handlePayActivity(String url) {
        String paramsUrlString = HbnbUtils.parseParam(url, "params");
        JsonObject paramsJson = new JsonParser().parse(paramsUrlString).getAsJsonObject();

        String tradeNo = (paramsJson.has("tradeNo") && !paramsJson.get("tradeNo").isJsonNull())
                ? paramsJson.get("tradeNo").getAsString() : "";
        String payToken = (paramsJson.has("payToken") && !paramsJson.get("payToken").isJsonNull())
                ? paramsJson.get("payToken").getAsString() : "";
        String strOrderId = (paramsJson.has("orderId") && !paramsJson.get("orderId").isJsonNull())
                ? paramsJson.get("orderId").getAsString() : "";
        String returnURL = (paramsJson.has("returnURL") && !paramsJson.get("returnURL").isJsonNull())
                ? paramsJson.get("returnURL").getAsString() : "";
        String callback = (paramsJson.has("callback") && !paramsJson.get("callback").isJsonNull())
                ? paramsJson.get("callback").getAsString() : "";

        // orderId, payToken, tradeNo and callback must all be non-empty, otherwise the call is
        // silently ignored. orderId arrives as a string; a non-numeric value such as '12a' makes
        // Long.parseLong throw a NumberFormatException out of this method.
        if (!TextUtils.isEmpty(strOrderId) && !TextUtils.isEmpty(payToken)
                && !TextUtils.isEmpty(tradeNo) && !TextUtils.isEmpty(callback)) {
            long orderId = Long.parseLong(strOrderId);
            // The callback name is passed to the host, which is then responsible for notifying the
            // page after payment.
            mCallback.startPayActivity(orderId, tradeNo, payToken, callback);
        }
    }

    /**
     * 获取风险设备指纹
     */
    @JsBridgeInterface(URL_TAG_PAY_FINGERPRINT)
    public void handlePayFingerPrint(String url) {
        String paramsUrlString = HbnbUtils.parseParam(url, "params");
        JsonObject paramsJson = new JsonParser().parse(paramsUrlString).getAsJsonObject();
        String callback = ((paramsJson.has("callback")) && !paramsJson.get("callback").isJsonNull())
                ? paramsJson.get("callback").getAsString() : "";
        // The fingerprint is fetched even when no callback is given. When an Activity is present,
        // the result is dispatched under whatever callback name was read, including an empty one.
        String fpStr = mCallback.getFingerPrint();

        JsonObject jsonBack = new JsonObject();
        jsonBack.addProperty("fingerprint", fpStr);
        if (mActivity != null) {
            HbnbUtils.executeJsCommand(mActivity, mWebView, callback, jsonBack.toString());
        }
    }

}
