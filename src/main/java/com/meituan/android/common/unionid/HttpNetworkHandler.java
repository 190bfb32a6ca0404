/*
 * Posts the parameters as JSON to a URL, retrying while the response code is not 200. It passes
 * the reply's union id to the callback only when the JSON carries status 0. Every other outcome,
 * including exceptions, is only logged, so the callback may never run.
 */
package com.meituan.android.common.unionid;

import android.text.TextUtils;
import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

public class HttpNetworkHandler extends AbsNetworkHandler {

    private final String TAG_LOG = HttpNetworkHandler.class.getSimpleName();

    @Override
    public void sendRequest(String url, Map<String, ? extends Object> params, INetworkCallback networkCallback) {
        try {
            String request = UnionIdTool.mapToJSONObject(params).toString();
            UnionIdTool.Status status = new UnionIdTool.Status();
            String ret = null;
            // Up to 5 posts are made. A one-second sleep follows each non-200 attempt, the fifth
            // included.
            int tryTimes = 5;
            do {
                ret = UnionIdTool.httpPost(url, request, status);
                tryTimes--;
                if (status.mCode == 200) {
                    break;
                }
                Thread.sleep(1000);
            } while (status.mCode != 200 && tryTimes > 0);
            // ret holds the last body received, even if no attempt reached 200.
            if (!TextUtils.isEmpty(ret)) {
                JSONObject result = new JSONObject(ret);
                int result_status = result.optInt("status", -1);
                if (result_status == 0) {
                    String unionId = result.optString("unionid", "");
                    networkCallback.success(unionId);
                }
            }
        } catch (Exception e) {
            Log.e(TAG_LOG, "sendRequest is error:" + e.getMessage(), e);
        }
    }
}
