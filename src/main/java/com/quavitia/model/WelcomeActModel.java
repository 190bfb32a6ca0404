/*
 * Issues the two startup GET requests through KxActModel's query machinery, each tagged with its
 * own action string. Both requests send the app name and a device id.
 */
package com.quavitia.model;

import com.quavitia.base.BaseConfig;
import com.quavitia.core.KxActModel;
import com.quavitia.core.KxActivity;
import com.quavitia.core.KxApplication;
import com.quavitia.core.query.GetMethod;

import java.util.HashMap;

public class WelcomeActModel extends KxActModel {

	@Override
	public KxActModel onCreate(KxActivity act) {
		return super.onCreate(act);
	}

	/**
	 * Each action key is set on one request, and it is the only thing telling the two results
	 * apart.
	 */
	public static final String HttpAppStart_QueryAction = "WelcomeActModel.HttpAppStart_QueryAction";
	public static final String HttpJDisStart_QueryAction = "WelcomeActModel.HttpJDisStart_QueryAction";

	public WelcomeActModel(KxApplication app) {
		super(app);
	}

	protected void httpAppStart() {
		GetMethod get = new GetMethod();
		get.setAction(HttpAppStart_QueryAction);
		get.setUrl(getFullUrl("start"));
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("appname", getAPPNAME());
		// The device id here comes from BaseConfig.deviceId, while httpJDisStart uses
		// getDEVICEID().
		params.put("deviceid", BaseConfig.deviceId);
		get.setParams(params);
		// Fire-and-forget: nothing is returned, and the result is routed by the action set above.
		startQuery(get);
	}

	public void httpJDisStart() {
		GetMethod get = new GetMethod();
		get.setAction(HttpJDisStart_QueryAction);
		get.setUrl(getFullUrl("getjdconf"));
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("appname", getAPPNAME());
		params.put("deviceid", getDEVICEID());
		get.setParams(params);
		startQuery(get);
	}
}
