/*
 * Background task that registers a push registration id with a server. doInBackground appends the
 * service's SUUID to a configured URL, posts the JSON from makeParams through httpPostForGzip,
 * logs the reply and parses it as JSON; IO, state and JSON errors are printed and the task yields
 * null. makeParams nests app meta-data, the stored device id and the registration id under
 * "appinfo", and getDEVICEID creates and persists that device id on first use.
 */
package com.quavitia.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.quavitia.apps.MainApplication;
import com.quavitia.core.push.KxHttpUtil;
import com.quavitia.core.push.KxPushService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisetToKCM extends AsyncTask<Void, Void, Void> {
	
	/**
	 * Used as both the connect and the socket read timeout: 15,000 ms.
	 */
	private static final int TIMEOUT = 15 * 1000;
	private static final int REREQUEST_TIME = 1 * 60 * 1000;
	private KxPushService pushService;
	private Context context;
	private String regid;
	
	public RegisetToKCM(KxPushService kxPushService, Context context, String regid) {
		super();
		this.pushService = kxPushService;
		this.context = context;
		this.regid = regid;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// The service's SUUID is appended as the last path segment, after "register/".
		// the push server's register address is a setting (res string kx_push_register_url)
		String urlStr = context.getString(com.quavitia.dalritec.huoche.R.string.kx_push_register_url) + pushService.getSUUID();
		try {
			String result = httpPostForGzip(urlStr, TIMEOUT, makeParams());
			// makeParams runs again for this log line, so the parameters are built twice per task.
			Log.i("RegisterToKCM", "result +=" + result + "version = " + makeParams());
			JSONObject jsonObj = new JSONObject(result);
			String code = jsonObj.getString("code");
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns e.g.
	 * {"appinfo":{"uuid":…,"token":regid,"account":"","app":…,"ch":…,"push_ch":"XiaoMiPush","os":"ANDROID","v":versionName}},
	 * or null when package info, its meta-data or JSON building fails.
	 */
	private String makeParams() {
		MainApplication app = (MainApplication) pushService.getApplication();
		ApplicationInfo appInfo;
		try {
			appInfo = app.getPackageManager().getApplicationInfo(
					app.getPackageName(), PackageManager.GET_META_DATA);
			if(appInfo!=null){
				Bundle metaData = appInfo.metaData;
				if (metaData != null) {
					JSONObject jsonObject = new JSONObject();
					JSONObject object = new JSONObject();
					object.put("uuid", getDEVICEID());
					object.put("token", regid);
					object.put("account", "");
					// A missing meta-data key makes getString return null, and JSONObject.put with
					// a null value leaves that key out.
					object.put("app", metaData.getString("APP_NAME"));
					object.put("ch", metaData.getString("UMENG_CHANNEL"));
					object.put("push_ch","XiaoMiPush");
					object.put("os", "ANDROID");
					object.put("v", app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_RECEIVERS).versionName);
					jsonObject.put("appinfo", object);
					return jsonObject.toString();
				}else{
					return null;
				}
			}else{
				return null;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Posts jsonStr as the raw body and returns the reply as text; network errors are thrown to
	 * the caller, not caught here.
	 */
	public static String httpPostForGzip(String url, int timeout,
			String jsonStr) throws IllegalStateException, IOException {
		HttpParams httpParames = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParames, timeout);
		HttpConnectionParams.setSoTimeout(httpParames, timeout);
		HttpPost httpPost = new HttpPost(url);
		BasicHttpEntity basicHttpEntity = new BasicHttpEntity();
		basicHttpEntity.setContentEncoding("UTF-8");
		// getBytes uses the platform default charset, UTF-8 on Android, and the length comes from
		// the same encoding so it matches the stream.
		basicHttpEntity.setContent(new ByteArrayInputStream(
				jsonStr.getBytes()));
		basicHttpEntity.setContentLength(jsonStr.getBytes().length);
		httpPost.setEntity(basicHttpEntity);
		httpPost.addHeader("Accept-Encoding", "gzip");
		// A new client per call, so these timeouts affect only this request.
		HttpClient httpClient = new DefaultHttpClient(httpParames);
		HttpResponse httpResponse = httpClient.execute(httpPost);
		
		return KxHttpUtil.httpEntityToString(httpResponse
				.getEntity());
	}

	/**
	 * Returns a random UUID kept under DEVICE.ID in the preferences file named after the package,
	 * generating and committing one on the first call; with a null context it returns "" and
	 * stores nothing.
	 */
	public String getDEVICEID(){
		String DEVICEID = "";
		if(context != null){
			final String DIDKEY = "DEVICE.ID";
			SharedPreferences sp = context.getSharedPreferences(
					context.getPackageName(), Context.MODE_PRIVATE);
			DEVICEID = sp.getString(DIDKEY, "");
			if (DEVICEID == null || DEVICEID.length() <= 0) {
				DEVICEID = UUID.randomUUID().toString();
				sp.edit().putString(DIDKEY, DEVICEID).commit();
			}
		}
		return DEVICEID;
	}
}
