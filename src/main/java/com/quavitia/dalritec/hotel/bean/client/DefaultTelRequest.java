/*
 * Fetches the default contact telephone and, on success, stores it through Sp. Only
 * onRequestSccessful does real work: it parses the result, requires apicode 10000 and reads
 * data.default.phone and ext. The start and error callbacks only log when debug is on.
 */
package com.quavitia.dalritec.hotel.bean.client;

import android.os.Handler;
import android.util.Log;

import com.quavitia.dalritec.hotel.connection.Request;
import com.quavitia.dalritec.hotel.connection.RequestMethod;
import com.quavitia.dalritec.hotel.connection.SclConnection;
import com.quavitia.dalritec.hotel.util.Sp;
import com.quavitia.dalritec.hotel.util.Tools;
import com.dalritec.libs.util.SclTools;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DefaultTelRequest extends Request {
	public DefaultTelRequest(RequestMethod method, String params, String url, Handler handler) {
		super(method, params, url, handler);
	}
	
	@Override
	public void onRequestError(SclConnection.RequestTask rt, String error) {
		if (Tools.DEBUG) Log.i("DefaultTelRequest", "DefaultTel Error : " + error + " ****************************");
	}
	
	@Override
	public void onRequestSccessful(SclConnection.RequestTask rt, String result) {
		if (Tools.DEBUG) Log.i("DefaultTelRequest", "DefaultTel Result : " + result + " ****************************");
		try {
			// Non-JSON results are ignored, and any previously stored number stays unchanged.
			if (SclTools.isJsonString(result)) {
				JSONObject obj = (JSONObject) new JSONTokener(result).nextValue();
				if (obj != null) {
					String code = obj.optString("apicode");
					// Reads only the lowercase apicode key, whereas BaseQueryResult also checks
					// apiCode.
					if (code != null && code.equals(BaseQueryResult.API_CODE_10000)) {
						JSONObject dataObj = obj.optJSONObject("data");
						if (dataObj != null) {
							// A missing data or default object ends processing without storing
							// anything.
							JSONObject defauObj = dataObj.optJSONObject("default");
							if (defauObj != null) {
								String phone = defauObj.optString("phone");
								String ext = defauObj.optString("ext");
								// 有分机号时以 "号码,分机" 保存
								if (!SclTools.isEmpty(phone) && !SclTools.isEmpty(ext)) {
									Sp.putDefaultTel(phone + "," + ext);
								} else if (!SclTools.isEmpty(phone) && SclTools.isEmpty(ext)) {
									// Without an extension the bare phone number is saved; an
									// empty phone saves nothing and keeps the old value.
									Sp.putDefaultTel(phone);
								}
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			// A JSONException is only printed; nothing is stored.
			e.printStackTrace();
		}
	}
	
	@Override
	public void onRequestStarted(SclConnection.RequestTask rt) {
		if (Tools.DEBUG) Log.i("DefaultTelRequest", "DefaultTel Start ****************************");
	}
}
