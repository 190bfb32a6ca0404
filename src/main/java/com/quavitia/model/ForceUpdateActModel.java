/*
 * Asks the appconfig endpoint for version info and, when the reply marks the update as forced,
 * opens ForceUpdateActivity and calls killSelf. checkForceUpdate sends a GET carrying the app name
 * and device id, tagged with the action string, and the reply comes back through onQueryCompleled.
 */
package com.quavitia.model;

import android.content.Intent;

import com.quavitia.core.KxActModel;
import com.quavitia.core.KxApplication;
import com.quavitia.core.query.GetMethod;
import com.quavitia.core.query.QueryResult;

import java.util.HashMap;

import org.json.JSONObject;

public class ForceUpdateActModel extends KxActModel {
	private final String HttpForceUpdate_QueryAction = "ForceUpdateActModel.HttpForceUpdate_QueryAction";
	public ForceUpdateActModel(KxApplication app) {
		super(app);
	}
	public void checkForceUpdate(){
		GetMethod get = new GetMethod();
		get.setAction(HttpForceUpdate_QueryAction);
		get.setUrl(getFullUrl("appconfig"));
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("appname", getAPPNAME());
		params.put("deviceid", getDEVICEID());
		get.setParams(params);
		startQuery(get);
	}
	@Override
	protected void onQueryCompleled(QueryResult queryResult) {
		super.onQueryCompleled(queryResult);
		String apiCode = queryResult.getApiCode();
		// Acts only when apiCode is 10000, data:version holds a JSON object and its force is "1";
		// every other reply, including any other force value, shows nothing.
		if("10000".equals(apiCode)){
			Object object = queryResult.getObjectWithJsonKey("data:version");
			if(object != null && object instanceof JSONObject){
				JSONObject obj = (JSONObject)object;
				String force = obj.optString("force");
				if("1".equals(force)){// 强制更新
					Intent intent = new Intent(app,ForceUpdateActivity.class);
					intent.putExtra(ForceUpdateActivity.ContentJSONString, obj.toString());
					// NEW_TASK is needed because the activity is started from the application
					// object, not from an activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					app.startActivity(intent);
					app.killSelf();
				}
			}
			
		}
	}
}
