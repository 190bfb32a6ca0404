// Stand-in for the Umeng update SDK: there is no update server, so an update check finds nothing,
// calls no listener and downloads nothing.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	private static boolean updateOnlyWifi = true;
	private static UmengUpdateListener updateListener;
	private static UmengDownloadListener downloadListener;

	private UmengUpdateAgent() {
	}

	public static void update(Context context) {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void setOnDownloadListener(UmengDownloadListener listener) {
		downloadListener = listener;
	}
}
