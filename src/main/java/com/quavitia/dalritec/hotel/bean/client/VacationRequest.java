/*
 * Handles a response whose data object is keyed by date string, each value holding workday and
 * holiday_name fields. When apicode is "10000", every entry becomes a Vacation, and the list is
 * cached through Sp together with the current time. The start and error callbacks do nothing, so a
 * failed request writes nothing to Sp.
 */
package com.quavitia.dalritec.hotel.bean.client;

import android.os.Handler;
import android.util.Log;

import com.quavitia.dalritec.hotel.bean.Vacation;
import com.quavitia.dalritec.hotel.connection.Request;
import com.quavitia.dalritec.hotel.connection.RequestMethod;
import com.quavitia.dalritec.hotel.connection.SclConnection;
import com.quavitia.dalritec.hotel.util.Sp;
import com.quavitia.dalritec.hotel.util.Tools;
import com.dalritec.libs.util.SclTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class VacationRequest extends Request {
	
	public VacationRequest(RequestMethod method, String protocol, String params, Handler handler) {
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
        if (Tools.DEBUG) Log.i("VacationRequest", "DefaultTel Result : " + result + " ****************************");
        try {
        	if (SclTools.isJsonString(result)) {
        		JSONObject resultObject = (JSONObject) new JSONTokener(result)
        				.nextValue();
        		if (resultObject != null) {
        			String apiCode = resultObject.optString("apicode");
        			// Any other apicode, a non-JSON body or a missing data object stores nothing.
        			if ((apiCode != null) && apiCode.equals("10000")) {
        				JSONObject dataObject = resultObject.optJSONObject("data");
        				if (dataObject != null) {
        					Iterator<String> keys = dataObject.keys();
        					// An empty data object still reaches the cache calls below, which
        					// store an empty list and a fresh timestamp.
        					List<Vacation> vs = new ArrayList<Vacation>();
        					if (keys != null) {
        						while (keys.hasNext()) {
        							String key = keys.next();
        							JSONObject obj = dataObject.optJSONObject(key);
        							// Keys whose value is not a JSON object are skipped; list
        							// order follows the object's key iterator.
        							if (obj != null) {
        								Vacation v = new Vacation();
        								v.setDate(key);
        								v.setWorkday(obj.optString("workday"));
        								v.setHolidayName(obj.optString("holiday_name"));
        								vs.add(v);
        							}
        						}
        						// 将返回的假期缓存
        						Sp.putVacationDate(vs);
        						
        						// 记录上次请求的时间
        						Sp.putTimeFirstVacation(System.currentTimeMillis());
        					}
        				}
        			}
        		}
        	}
        } catch (JSONException e) { e.printStackTrace(); }
	}

}
