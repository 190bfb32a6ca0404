/*
 * A Request whose start and error callbacks do nothing. Its success callback logs the raw response
 * when Tools.DEBUG is on, then parses the response as a JSON object and reads its apicode field.
 */
package com.quavitia.dalritec.hotel.bean.client;

import android.os.Handler;
import android.util.Log;

import com.quavitia.dalritec.hotel.connection.Request;
import com.quavitia.dalritec.hotel.connection.RequestMethod;
import com.quavitia.dalritec.hotel.connection.SclConnection;
import com.quavitia.dalritec.hotel.util.Tools;
import com.dalritec.libs.util.SclTools;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RequestStart extends Request {
	
	public RequestStart(RequestMethod method, String protocol, String params, Handler handler) {
		super(method, protocol, params, handler);
	}

	@Override
	public void onRequestStarted(SclConnection.RequestTask task) {
	}

	@Override
	public void onRequestError(SclConnection.RequestTask task, String result) {
	}

	@Override
	public void onRequestSccessful(SclConnection.RequestTask task, String result) {
        if (Tools.DEBUG) Log.i("RequestStart", "DefaultTel Result : " + result + " ****************************");
        try {
        	// Only text that SclTools accepts as JSON is tokenized. A JSONException during parsing
        	// is printed and swallowed, so no failure reaches the caller.
        	if (SclTools.isJsonString(result)) {
        		JSONObject resultObject = (JSONObject) new JSONTokener(result)
        				.nextValue();
        		if (resultObject != null) {
        			String apiCode = resultObject.optString("apicode");
        			if ((apiCode != null) && apiCode.equals("10000")) {
        			}
        		}
        	}
        } catch (JSONException e) { e.printStackTrace(); }
	}

}
