/*
 * Looks up the push server address on a background thread and hands it back to PushService.
 * doInBackground fetches the route URL from resources plus the service's SUUID and expects JSON
 * whose "k" field is "ip:port". It accepts the result only for a dotted IPv4 address and a
 * positive port. onPostExecute then calls PushService.onRequestFinish on success. On any failure
 * it schedules PushService.startRequestRouteService after 60 seconds, which replaces this task
 * with a new one.
 */
package com.quavitia.app.services.push;

import android.os.AsyncTask;
import android.util.Log;

import com.quavitia.dalritec.plane.util.Tools;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 简介: 获取连接服务器 IP 和 端口 <br/>
 * 类详细描述:获取连接服务器 IP 和 端口 <br/>
 */
class RouteService extends AsyncTask<String, String, String> {

	/** The Constant rootAddress. */
	private final String		rootAddress;																		// 根地址 (res string kx_push_route_url)

	/** The Constant TIMEOUT. */
	private final int			TIMEOUT				= 15 * 1000;											// 请求超时
	/** The Constant REREQUEST_TIME. */
	private final int			REREQUEST_TIME		= 60 * 1000;											// 重新请求时间

	/** The re timer. */
	private Timer				reTimer;																			// 重新请求计时器

	/** The push service. */
	private PushService			pushService;																		// 服务本身

	/** The ip. */
	private String				ip					= "";													// 服务器 ip

	/** The port. */
	private int					port				= 0;													// 服务器端口

	/**
	 * Instantiates a new route service.
	 * 
	 * @param ps
	 *            the ps
	 */
	public RouteService(PushService ps) {
		// The service is used for its SUUID, its string resource and both callbacks.
		pushService = ps;
		rootAddress = ps.getString(com.quavitia.dalritec.huoche.R.string.kx_push_route_url);
	}

	/**
	 * Clean.
	 * 
	 */
	public void clean() {
		// Cancels only the retry timer, not a request already in flight.
		if (reTimer != null) {
			reTimer.cancel();
		}
		reTimer = null;
	}

	@Override
	protected String doInBackground(String... params) {
		// The task returns only "OK" or "NO", and keeps the parsed address in ip and port for
		// onPostExecute.
		String result = "NO";
		String uuid = "";
		if (pushService != null) {
			uuid = pushService.getSUUID();
			String url = rootAddress + uuid;
			try {
				if (Tools.DEBUG) {
					Log.i("RouteService", "Url = " + url);
				}
				result = PushService.httpGetForGzip(url, TIMEOUT);			
				if (Tools.DEBUG) {
					Log.i("RouteService", "Result = " + result);
				}
				try {
					JSONObject obj = new JSONObject(result);
					if (obj != null) {
						String k = obj.optString("k");
						if (!Tools.isEmpty(k)) {
							String[] adds = k.split(":");
							if (adds != null && adds.length == 2) {
								ip = adds[0];
								port = Integer.valueOf(adds[1]);
								
								if (Tools.DEBUG) {
									Log.i("RouteService", "ip = " + ip + ", port = " + port);
								}
								
								// Each octet must be 0 to 255, written with at most three digits,
								// so host names are rejected.
								Pattern p = Pattern.compile("^(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])$");
								Matcher m = p.matcher(ip);
								if (!Tools.isEmpty(ip) && m.matches() && port > 0) {
									result = "OK";
								} else {
									result = "NO";
								}
							} else {
								result = "NO";
							}
						} else {
							result = "NO";
						}
					}
				} catch (NumberFormatException e) {
					result = "NO";
					e.printStackTrace();
				} catch (JSONException e) {
					result = "NO";
					e.printStackTrace();
				}	
			} catch (IllegalStateException e) {
				result = "NO";
				e.printStackTrace();
			} catch (IOException e) {
				result = "NO";
				e.printStackTrace();
			}				
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		// "NO" covers network, parse and validation failures alike; each is retried once after
		// REREQUEST_TIME (60 s) through a fresh task.
		if ("NO".equals(result) && pushService != null) {

			if (Tools.DEBUG) {
				Log.i("RouteService", "ReRequest Timer Start");
			}
			reTimer = new Timer();
			reTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					pushService.startRequestRouteService();
				}
			}, REREQUEST_TIME);

		} else if ("OK".equals(result) && pushService != null) {
			pushService.onRequestFinish(ip, port);
		}
	}

}
