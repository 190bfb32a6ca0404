/*
 * Handles the "send_sms" call on the "device" bridge object. It reads a "recipients" JSON array
 * and an optional "text" value, joins the numbers into one "smsto:" URI and starts an
 * ACTION_SENDTO activity, so the messaging app opens with the recipients and body filled in.
 * Nothing is sent back to the page, whether the launch happens or not.
 */
package com.meituan.android.hbnbridge.js;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.hbnbridge.HbnbUtils;
import com.meituan.android.hbnbridge.JsBridgeInterface;
import com.meituan.android.hbnbridge.JsBridgeObject;

import java.util.List;

@JsBridgeObject(value = "device")
public class DeviceJsObject {

    private Activity mActivity;
    private WebView mWebView;

    public static final String URL_TAG_SEND_SMS = "send_sms";

    public DeviceJsObject(Activity activity, WebView webview) {
        mActivity = activity;
        mWebView = webview;
    }

    @JsBridgeInterface(value = URL_TAG_SEND_SMS)
    public void handleSendSMS(String params) {
        String jsParam = HbnbUtils.parseParam(params, "params");
        JsonElement paramsJsonElement = new JsonParser().parse(jsParam);
        JsonObject paramsJsonObject = paramsJsonElement.getAsJsonObject();

        List<String> phoneList = null;

        // A missing or JSON-null "recipients" leaves phoneList null, and then nothing is launched.
        // A value that is not a JSON array makes Gson throw.
        if (paramsJsonObject.has("recipients") && !paramsJsonObject.get("recipients").isJsonNull()) {
            phoneList = new Gson().fromJson(paramsJsonObject.get("recipients"), new TypeToken<List<String>>() {
            }.getType());
        }

        if (null != phoneList) {
            String strPhonelist = "";

            // Numbers are joined with commas and no trailing one, so ["123","456"] becomes
            // "123,456". A single number is used as it is. An empty list leaves the string empty,
            // and the intent still starts with a bare "smsto:".
            if(phoneList.size() > 1){
                StringBuilder sbPhoneList = new StringBuilder();

                for (int i=0;i<phoneList.size();i++) {

                    if (i == (phoneList.size()-1)) {
                        sbPhoneList.append(phoneList.get(i));
                    } else {
                        sbPhoneList.append(phoneList.get(i)).append(",");
                    }
                }

                strPhonelist = sbPhoneList.toString();
            }else if (!phoneList.isEmpty()) {
                strPhonelist = phoneList.get(0);
            }

            Uri smsUri = Uri.parse("smsto:" + strPhonelist);
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, smsUri);

            // sms_body is added only when the "text" key exists, and a JSON-null text gives an
            // empty body.
            if (paramsJsonObject.has("text")) {
                smsIntent.putExtra("sms_body", paramsJsonObject.has("text")
                        && !paramsJsonObject.get("text").isJsonNull()
                        ? paramsJsonObject.get("text").getAsString() : "");
            }

            // When the activity is null or finishing, the launch is skipped without any error.
            if(null != mActivity && !mActivity.isFinishing()){
                mActivity.startActivity(smsIntent);
            }
        }
    }
}
