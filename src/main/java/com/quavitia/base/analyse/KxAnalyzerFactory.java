/*
 * Builds the analytics Analyzer and the parts plugged into it. getAnalyzer registers interceptors,
 * each adding keys such as channel, device, city, launch/session, network and Wi-Fi to the info
 * map handed to process, plus event listeners and start/quit listeners. LaunchInterceptor is both
 * an interceptor and a start/quit listener, so the session id it sets in onStart and stores in the
 * "status" preferences is the msid it later writes into each map. Launch source, push id, channel
 * and device values pass through static BaseConfig fields that several classes here read and
 * write.
 */
package com.quavitia.base.analyse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.google.inject.name.Named;
import com.quavitia.base.BaseConfig;
import com.quavitia.util.SharedPreferencesUtil;
import com.quavitia.util.SystemUtil;
import com.meituan.android.common.analyse.MtAnalyzer;
import com.meituan.android.common.analyse.MtExceptionHandler;
import com.quavitia.apps.KxExceptionHandler;
import com.meituan.android.common.analyse.mtanalyse.Analyzer;
import com.meituan.android.common.analyse.mtanalyse.EventListener;
import com.meituan.android.common.analyse.mtanalyse.StartQuitEventListener;
import com.meituan.android.common.analyse.mtanalyse.dao.Event;
import com.meituan.android.common.analyse.mtanalyse.interfaces.AnalyseInterceptor;
import com.meituan.android.common.analyse.mtanalyse.interfaces.JsonSerializer;
import com.meituan.android.common.fingerprint.FingerprintManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.HttpClient;

import roboguice.util.Ln;

/**
 * The Guice-injected fields are only read in getAnalyzer, so that method must run on an instance
 * whose injection has completed, or null listeners and interceptors reach the Analyzer.
 */
public class KxAnalyzerFactory implements Analyzer.AnalyzerFactory {
	@Inject LaunchInterceptor launchInterceptor;
	@Inject DeviceInfoInterceptor deviceInfoInterceptor;
	@Inject HttpClient httpClient;
	@Inject LocationInterceptor locationInterceptor;
	@Inject ChannelInterceptor channelInterceptor;
	@Inject NetworkInterceptor networkInterceptor;
	@Inject WifiInfoInterceptor wifiInfoInterceptor;
	@Inject LocEventListener locEventListener;
	@Inject DebugEventListener debugEventListener;
	@Inject ExceptionHandlerLogEventListener exceptionHandlerLogEventListener;
	/**
	 * Default uncaught-exception handler that wraps the previous default and counts crashes in the
	 * "status" preferences, so the crash count survives process restarts.
	 */
	public static class ResetExceptionHandler extends MtExceptionHandler {
		private static final int MAX_CRASH_TIMES = 2;
		private static final String PREF_EXCEPTION_COUNT = "count";
		private final Context context;
		private final SharedPreferences statusPreferences;

		ResetExceptionHandler(Context context, Thread.UncaughtExceptionHandler defExceptionHandler) {
			super(defExceptionHandler);
			this.context = context;
			statusPreferences = context.getSharedPreferences("status", Context.MODE_PRIVATE);
		}

		/**
		 * Keeps the application context rather than an Activity. Installs nothing if the current
		 * default is already an MtExceptionHandler, so repeated calls do not stack wrappers.
		 */
		public static void registerExceptionHandler(Context context) {
			context = context.getApplicationContext();
			Thread.UncaughtExceptionHandler oldExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
			if (!(oldExceptionHandler instanceof MtExceptionHandler)) {
	        	Thread.setDefaultUncaughtExceptionHandler(new ResetExceptionHandler(context, oldExceptionHandler));
	        }
		}

		/**
		 * Restores the wrapped handler only when this class is the current default; a handler
		 * installed on top of it later is left in place.
		 */
		public static void unregisterExceptionHandler() {
			Thread.UncaughtExceptionHandler e = Thread.getDefaultUncaughtExceptionHandler();
	        if (e instanceof ResetExceptionHandler) {
	        	Thread.setDefaultUncaughtExceptionHandler(((ResetExceptionHandler) e).getWrappedExceptionHandler());
	        }
		}

		@Override
		public void uncaughtException(Thread thread, Throwable e) {
			setVersionName("5.6.3", null);

			// Worked example: with no stored count, count becomes 1, which is below 2, so 1 is
			// saved and the parent handler runs. On the next crash the stored 1 becomes 2, the
			// parent is skipped and the stored count stays 1.
			int count = statusPreferences.getInt(PREF_EXCEPTION_COUNT, 0);
			count++;

			// Only the first crash goes to the analytics handler; later ones go straight to the wrapped handler
			if (count < MAX_CRASH_TIMES) {
				// The new count is saved before delegating, so the following crash reads it.
				SharedPreferencesUtil.apply(statusPreferences.edit().putInt(PREF_EXCEPTION_COUNT, count));
				super.uncaughtException(thread, e);
			} else {
				if (getWrappedExceptionHandler() != null) {
					getWrappedExceptionHandler().uncaughtException(thread, e);
				}
			}
		}
	}

	/**
	 * Builds a new Analyzer on each call but reuses the injected interceptor and listener
	 * instances. LaunchInterceptor is added as an interceptor and also registered for start/quit,
	 * tying msid creation to activity start.
	 */
	@Override
	public Analyzer getAnalyzer(Context context) {
		List<AnalyseInterceptor> interceptors = new ArrayList<AnalyseInterceptor>();
		interceptors.add(channelInterceptor);
		interceptors.add(deviceInfoInterceptor);
		interceptors.add(locationInterceptor);
		interceptors.add(launchInterceptor);
		interceptors.add(networkInterceptor);
		interceptors.add(wifiInfoInterceptor);
		Analyzer analyzer = new Analyzer(context, new GsonSerializer(), httpClient);
		analyzer.addInterceptors(interceptors);
		analyzer.registerEventListener(locEventListener);
		analyzer.registerEventListener(debugEventListener);
		analyzer.registerStartQuitEventListener(launchInterceptor);
		analyzer.registerStartQuitEventListener(exceptionHandlerLogEventListener);
		return analyzer;
	}
	/**
	 * Overwrites the location of every logged event with an empty string; the injected context is
	 * never read.
	 */
	public static class LocEventListener implements EventListener {
		@Inject private Context context;
		@Override
		public void onEventLogged(Event event) {
			event.setLoc("");
		}
	}
	static class DebugEventListener implements EventListener {
		@Override
		public void onEventLogged(Event event) {
		}
	}

	private static void delete(File file) {
		if (file.isFile())
			file.delete();
		else if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File file2 : files) {
					delete(file2);
				}
			}
		}
	}

	/**
	 * Ties the crash handler to the app lifecycle: installed on start, removed on quit.
	 */
	static class ExceptionHandlerLogEventListener implements StartQuitEventListener {
		@Inject Context context;

		@Override
		public void onStart(Event event, Activity activity) {
			KxExceptionHandler.registerExceptionHandler(context);
		}

		@Override
		public void onQuit(Event event, Activity activity) {
			KxExceptionHandler.unregisterExceptionHandler();
		}
	}
	static class GsonSerializer implements JsonSerializer {
		private final Gson gson = new Gson();

		@Override
		public String serialize(Object obj) {
			// Returned unchanged when Gson throws anything, so callers always get a JSON string,
			// at worst an empty object.
			String ret = "{}";
			try {
				ret = gson.toJson(obj);
			} catch (Exception e) {
			} catch (Throwable e) {
			}
			return ret;
		}
	}
	/**
	 * As a Guice singleton, one instance holds msid and lastQuitTime for both the interceptor role
	 * and the start/quit role.
	 */
	@Singleton
	public static class LaunchInterceptor implements AnalyseInterceptor, StartQuitEventListener {
		private static final String KEY_LAST_QUIT_TIME = "lastQuitTime";

		private static final String KEY_MSID = "msid";
	
		private static final String KEY_PUSHID = "pushid";
	
		private static final String KEY_LCH = "lch";
	
		/**
		 * Thirty minutes: 30 * 60 * 1000 = 1,800,000 ms.
		 */
		private static final long SESSION_VALIDITY = 30 * 60 * 1000L;
	
		private final Context context;
		private final SharedPreferences statusPreferences;
		private final Provider<FingerprintManager> fingerprintManager;
		private long lastQuitTime;
		private String msid;
	
		@Inject
		public LaunchInterceptor(@Named("status") SharedPreferences statusPreferences, Context context, Provider<FingerprintManager> fm) {
			fingerprintManager = fm;
			this.statusPreferences = statusPreferences;
			BaseConfig.pushId = this.statusPreferences.getString(KEY_PUSHID, "");
			Ln.d("======BaseConfig.pushId = statusPreferences.getString(KEY_PUSHID);====push id:" + BaseConfig.pushId);
			BaseConfig.launch = this.statusPreferences.getString(KEY_LCH, "kuxuntrain");
			msid = this.statusPreferences.getString(KEY_MSID, "");
			lastQuitTime = this.statusPreferences.getLong(KEY_LAST_QUIT_TIME, 0);
			this.context = context;
		}
	
		public final String getSessionId() {
			return msid;
		}
	
		@Override
		public void process(Map<String, Object> info) {
			info.put("lch", BaseConfig.launch);
			info.put("pushid", BaseConfig.pushId);
			Ln.d("==========launched push id:" + BaseConfig.pushId);
			info.put("msid", msid);
			String fingerprint = fingerprintManager.get().fingerprint();
			if (!TextUtils.isEmpty(fingerprint)) {
				info.put("fingerprint", fingerprint);
			}
		}
	
		@Override
		public void onStart(Event event, Activity activity) {
			boolean lchTriggerNewSession = analyseLch(activity.getIntent());
			if (lchTriggerNewSession || !isMsidValid()) {
				if (!lchTriggerNewSession) {
					BaseConfig.launch = "kuxuntrain";
					BaseConfig.pushId = "";
					SharedPreferencesUtil.apply(statusPreferences.edit().putString(KEY_LCH, BaseConfig.launch));
				}
				startNewSession();
			}
		}
	
		@Override
		public void onQuit(Event event, Activity activity) {
			// Quit time is kept in memory and in preferences, so session expiry also works after
			// the process restarts.
			lastQuitTime = System.currentTimeMillis();
			SharedPreferencesUtil.apply(statusPreferences.edit().putLong(KEY_LAST_QUIT_TIME, lastQuitTime));
		}

		private boolean isMsidValid() {
			// The stored msid defaults to "", which is non-null, so on first run validity hinges
			// on lastQuitTime being 0, which makes the gap far above 30 minutes. Example: quit at
			// T and restart at T+20 min keeps the session; T+31 min starts a new one.
			return msid != null && System.currentTimeMillis() - lastQuitTime <= SESSION_VALIDITY;
		}
	
		private void startNewSession() {
			// The id is the device id with the current milliseconds appended as text. It is set
			// and saved before launchReport, so later process calls write the new value.
			msid = BaseConfig.deviceId + System.currentTimeMillis();
			SharedPreferencesUtil.apply(statusPreferences.edit().putString(KEY_MSID, msid));
			launchReport();
		}
	
		/**
		 * Sends a launch report with fixed ps, pts and pt values, the push token and uuid only
		 * when non-empty, then logs a "launch" event.
		 */
		private void launchReport() {
			HashMap<String, Object> data = new HashMap<String, Object>();
	
			if (!TextUtils.isEmpty(BaseConfig.pushToken)) {
				data.put("dtk", BaseConfig.pushToken);
			}
			data.put("ps", 1);
			data.put("pts", 0x7FFF);
			data.put("pt", 560);
	
			if (!TextUtils.isEmpty(BaseConfig.uuid)) {
				data.put("uuid", BaseConfig.uuid);
			}
	
			MtAnalyzer.getInstance().launchReport(data);
			MtAnalyzer.getInstance().logEvent("launch", null);
		}
	
		// Reads the launch source from the intent's data URI once per intent; returns true when it starts a new session
		private boolean analyseLch(Intent intent) {
			boolean startNewSession = false;
			// Intents reopened from the recents list are skipped, so an old deep link does not
			// count as a new launch.
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
				// The "analysed" extra marks an intent as already read, so a later onStart on the
				// same Activity intent does not start another session.
				if (!intent.getBooleanExtra("analysed", false)) {
					Uri uri = intent.getData();
					if (uri != null && uri.getQueryParameter("lch") != null) {
	
						String pushId = "";
						BaseConfig.launch = uri.getQueryParameter("lch");
						// The push id is taken only when lch is exactly "push". Example:
						// lch=push&pushid=42 gives push id "42", while lch=mail&pushid=42 clears
						// it to "".
						if("push".equals(BaseConfig.launch) && null != uri.getQueryParameter("pushid")){
							pushId = uri.getQueryParameter("pushid");
						}
						BaseConfig.pushId = pushId;
						Ln.d("====BaseConfig.pushId = pushId====== push id:" + BaseConfig.pushId);
						SharedPreferencesUtil.apply(statusPreferences.edit().putString(KEY_LCH, BaseConfig.launch).putString(KEY_PUSHID, BaseConfig.pushId));
						intent.putExtra("analysed", true);
						startNewSession = true;
					}
				}
			}
	
			return startNewSession;
		}
	}

	static class ChannelInterceptor implements AnalyseInterceptor {
		@Override
		public void process(Map<String, Object> info) {
			// Channel comes from static BaseConfig; both values are also written to the debug log.
			info.put("ch", BaseConfig.channel);
			Ln.d("========launch ch: " + BaseConfig.channel);
			Ln.d("==========launched push id:" + BaseConfig.pushId);
		}
	}
	static class LocationInterceptor implements AnalyseInterceptor {
		@Override
		public void process(Map<String, Object> info) {
			// City values are fixed: id 0 and an empty name.
			info.put("cityid", 0);
			info.put("city", "");
		}
	}
	static class NetworkInterceptor implements AnalyseInterceptor {
		@Override
		public void process(Map<String, Object> info) {
			// Operator and network type are read from BaseConfig on every event.
			info.put("mno", BaseConfig.networkOperator);
			String net = BaseConfig.getNetwork();
			info.put("net", net);
		}
	}
	static class WifiInfoInterceptor implements AnalyseInterceptor {
		private final Context context;

		@Inject
		public WifiInfoInterceptor(Context context) {
			this.context = context;
		}

		@Override
		public void process(Map<String, Object> info) {
			// Writes the list of Wi-Fi SSIDs under the "apn" key, fetched afresh for each event.
			List<String> ssids = SystemUtil.getWifiSSIDs(context);
			info.put("apn", ssids);
		}
	}
	static class DeviceInfoInterceptor implements AnalyseInterceptor {
		@Override
		public void process(Map<String, Object> info) {
			// Mixes BaseConfig identifiers with values read directly from android.os.Build.
			info.put("mac", BaseConfig.mac);
			info.put("iccid", BaseConfig.iccid);
			info.put("imsi", BaseConfig.imsi);
			
			info.put("serial_number", Build.SERIAL);
			info.put("brand", Build.BRAND);
			info.put("model", Build.MODEL);
		}
	}
}
