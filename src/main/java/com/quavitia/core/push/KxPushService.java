/*
 * Gives the running push service a lasting id and a list of registered apps, both kept in a
 * private SharedPreferences file named after the version the subclass reports. onCreate must run
 * before any binder call, as it opens that file and sets the id. Each onBind hands out a fresh
 * binder whose two calls read and extend the same stored list.
 */
package com.quavitia.core.push;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import java.util.UUID;

/**
 * The push service's base: this install's push id (SUUID, kept in preferences), and the apps
 * registered with it (IKxPushService). A subclass says whether it logs (debug) and which interface
 * version it speaks (setVersion).
 */
public abstract class KxPushService extends Service {
	private static final String REG_ARRAY = "RegArray43";

	private SharedPreferences sp;
	private String suuid = "";

	protected abstract boolean debug();

	protected abstract byte setVersion();

	@Override
	public void onCreate() {
		super.onCreate();
		// Each version gets its own file, so setVersion returning 3 reads PushService_3 and keeps
		// an id separate from other versions.
		sp = getSharedPreferences("PushService_" + setVersion(), MODE_PRIVATE);
		suuid = sp.getString("PUSH_SERVICE_UUID", "");
		if (suuid.length() == 0) {
			suuid = UUID.randomUUID().toString();
			sp.edit().putString("PUSH_SERVICE_UUID", suuid).commit();
		}
		if (debug())
			Log.i("KxPushService", "SUUID = " + suuid);
	}

	public String getSUUID() {
		return suuid;
	}

	/**
	 * The key leaves out appuname, so two calls differing only in it count as one app.
	 */
	private static String key(String appuuid, String appname, String appchannel, String appversion, String os) {
		return appuuid + "|" + appname + "|" + appchannel + "|" + appversion + "|" + os;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new IKxPushService.Stub() {
			@Override
			public boolean checkAppRegister(String appuuid, String appuname, String appname, String appchannel, String appversion, String os) {
				return sp.getString(REG_ARRAY, "").contains("\n" + key(appuuid, appname, appchannel, appversion, os) + "\n");
			}

			@Override
			public boolean registerApp(String appuuid, String appuname, String appname, String appchannel, String appversion, String os) {
				// The list is stored as one string of keys fenced by newlines, like \nA\nB\n. When
				// it already ends in a newline, the new key's leading newline is dropped so the
				// fence is shared, and a contains check on \nB\n matches a whole key.
				String k = "\n" + key(appuuid, appname, appchannel, appversion, os) + "\n";
				String all = sp.getString(REG_ARRAY, "");
				if (!all.contains(k))
					sp.edit().putString(REG_ARRAY, all + k.substring(all.endsWith("\n") ? 1 : 0)).commit();
				// Always true, whether or not the key was already there.
				return true;
			}
		};
	}
}
