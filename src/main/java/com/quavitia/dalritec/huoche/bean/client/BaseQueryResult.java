/*
 * Base of the response wrappers: the constructor normalises the raw text, parses it as an object
 * or an array root and extracts the api code. Subclass constructors then read mJsonRootObject or
 * mJsonRootArray after super returns. Any failure leaves mJson "", both roots null and the api
 * code "", which is what isEffective and the code checks rely on.
 */
package com.quavitia.dalritec.huoche.bean.client;

import android.util.Log;

import com.quavitia.dalritec.huoche.util.Tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class BaseQueryResult {

    protected static final String DEBUG_TAG = "BaseResult";
    public static final String API_CODE_10000 = "10000";
    public static final String API_CODE_10001 = "10001";
    public static final String API_CODE_10004 = "10004";
    public static final String API_CODE_10006 = "10006";
    public static final String API_CODE_20000 = "20000";
    protected String mApiCode;

    protected String mJson;
    protected JSONObject mJsonRootObject;
    protected JSONArray mJsonRootArray;

    public BaseQueryResult() {
    }

    /**
     * The root type is chosen by the first character of the normalised text: '{' gives an object,
     * and anything else is read as an array, which carries no api code.
     */
    BaseQueryResult(String json) {
        String jsonDebugMsg = Tools.checkJsonForFirstChar(json);
        if (Tools.isJsonString(jsonDebugMsg)) {
            mJson = jsonDebugMsg;
            try {
                if ('{' == mJson.charAt(0)) {
                    JSONTokener jsonParser = new JSONTokener(mJson);
                    mJsonRootObject = (JSONObject) jsonParser.nextValue();
                    mJsonRootArray = null;
                    // Tries "apiCode" and then "apicode"; for {"apicode":"10000"} the first lookup
                    // gives "" and the second "10000", so requestIs10000 returns true.
                    mApiCode = mJsonRootObject.optString("apiCode", "");
                    if (Tools.isEmpty(mApiCode)) {
                        mApiCode = mJsonRootObject.optString("apicode", "");
                    }
                    if (Tools.DEBUG) {
                        Log.i("test", "BaseQueryResult apicode = " + mApiCode);
                    }
                } else {
                    mJsonRootObject = null;
                    JSONTokener jsonParser = new JSONTokener(mJson);
                    mJsonRootArray = (JSONArray) jsonParser.nextValue();
                    mApiCode = "";
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mJson = "";
                mJsonRootObject = null;
                mJsonRootArray = null;
                mApiCode = "";
            }
        } else {
            mJson = "";
            mJsonRootObject = null;
            mJsonRootArray = null;
            mApiCode = "";
        }
    }

    /**
     * Reports only whether parsing succeeded; a response with a non-10000 code is still effective.
     */
    public boolean isEffective() {
        return !Tools.isEmpty(mJson);
    }

    public boolean requestIs10000() {
        return !Tools.isEmpty(mApiCode) && API_CODE_10000.equals(mApiCode);
    }

    public boolean requestIs20000() {
        return !Tools.isEmpty(mApiCode) && API_CODE_20000.equals(mApiCode);
    }

    public String getApiCode() {
        return mApiCode;
    }

    public String getJson() {
        return mJson;
    }
}
