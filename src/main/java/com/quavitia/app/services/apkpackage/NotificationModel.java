/*
 * Tracks newly added packages whose names start with com.quavitia and, about a minute later, posts
 * a notification inviting the user to open one that hasn't been seen running. notifyNotification
 * adds the name to a static pending list, starts a background poller if none runs, and sets a
 * one-minute alarm whose broadcast carries the name back to checkApkRun. The poller scans running
 * tasks each second and marks matches in CheckMap; checkApkRun removes the name, letting the
 * poller stop once the list empties, and notifies only when CheckMap holds no true for it.
 */
package com.quavitia.app.services.apkpackage;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.quavitia.dalritec.huoche.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class NotificationModel {
	private static NotificationModel me = null;
	private Context context = null;
	/**
	 * Packages awaiting their one-minute check; CheckSendTask's background thread keeps looping
	 * while this is non-empty.
	 */
	private static List<String> CheckPackageNames = new ArrayList<String>();
	/**
	 * 1000 * 60 = 60000 ms, the alarm delay used by addReminder.
	 */
	private static final long CheckTime = 1000L * 60L;
	/**
	 * True once a package was seen running or its check began; entries are never cleared, so each
	 * package gets at most one notification attempt while the process lives.
	 */
	private static Map<String, Boolean> CheckMap = new HashMap<String, Boolean>();
	private static Random random = new Random();
	
	public static final String HotelInstallBoradcast = "com.quavitia.app.services.apkpackage.HotelInstallBoradcast";
	
	/**
	 * Keeps the first Context ever passed; later calls ignore their argument.
	 */
	public static NotificationModel getInstance(Context context) {
		if (me == null) me = new NotificationModel(context);
		return me;
	}
	private NotificationModel(Context context) { this.context = context; }
	
	public void notifyNotification(Intent intent) throws PackageManager.NameNotFoundException {
		// For a package: URI such as package:com.quavitia.x the scheme-specific part is
		// com.quavitia.x.
		String packageName = intent.getData().getSchemeSpecificPart();
		if (packageName.contains("com.quavitia.dalritec.hotel")) {
			Intent bi = new Intent(HotelInstallBoradcast);
			context.sendBroadcast(bi);
		}
		if (packageName.startsWith("com.quavitia")) {
			// Duplicates can occur; remove in checkApkRun drops one occurrence, so a package added
			// twice keeps the poller running until both alarms fire.
			CheckPackageNames.add(packageName);
			// The flag is set on the worker thread once doInBackground begins and cleared when its
			// loop ends.
			if (!CheckSendTask.isRunning()) new CheckSendTask(context).execute();
			addReminder(packageName);
		}
	}

	public void checkApkRun(Intent intent) {
		String packageName = intent.getStringExtra("PACKAGENAME");
		if (!TextUtils.isEmpty(packageName)) {
			PackageManager packageManager = context.getPackageManager();
			// Removing first lets the poller's loop reach an empty list and stop, whether or not a
			// notification follows.
			CheckPackageNames.remove(packageName);
			Boolean check = CheckMap.get(packageName);
			if (check == null || !check) {
				try {
					// Marked before the lookup, so a failed lookup or missing launch intent still
					// blocks any later notification for this package.
					CheckMap.put(packageName, true);
					ApplicationInfo appInfo = packageManager.getApplicationInfo(
							packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
					String appLabel = packageManager.getApplicationLabel(
							appInfo).toString();
					String title = "您已经安装了" + appLabel;
					String content = "现在打开应用有惊喜，更多精彩等着你！";
					// Default icon; the chain takes the first matching substring, so a name
					// containing both plane and hotel gets the plane icon.
					int icon = R.drawable.plane_icon;
					if (packageName.contains("plane")) icon = R.drawable.plane_icon;
					else if (packageName.contains("huoche")) icon = R.drawable.huoche_icon;
					else if (packageName.contains("hotel")) icon = R.drawable.hotel_icon;
					else if (packageName.contains("travel")) icon = R.drawable.baodian_icon;
					else if (packageName.contains("yiqiwan")) icon = R.drawable.yiqiwan_icon;
					Intent nai = packageManager.getLaunchIntentForPackage(packageName);
					// No launchable activity means nothing to open, so nothing is posted.
					if (nai == null) return;
					nai.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					PendingIntent pi = PendingIntent.getActivity(context, makeRecd(), nai,
							PendingIntent.FLAG_UPDATE_CURRENT);
					Notification n = new Notification(icon, title, System.currentTimeMillis());
					n.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
					n.flags = Notification.FLAG_AUTO_CANCEL;
					n.setLatestEventInfo(context, title, content, pi);
					NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					// A fresh random id, so notifications for different packages stack instead of
					// replacing each other unless two ids happen to match.
					nm.notify(makeRecd(), n);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void addReminder(String packageName) {
		Intent bi = new Intent("CHECKAPKRUN_BROADCAST");
		bi.putExtra("PACKAGENAME", packageName);
		// All these intents share one action and PendingIntent matching ignores extras, so under a
		// single request code the second call would reuse the first PendingIntent and its alarm
		// would replace the earlier one.
		PendingIntent pi = PendingIntent.getBroadcast(context, makeRecd(),
                bi, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Fires at wall-clock now plus 60000 ms and wakes the device if it is asleep.
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + CheckTime, pi);
	}
	
	/**
	 * Appends six random decimal digits and parses them, giving 0 to 999999; digits 0,4,2,1,9,7
	 * give 42197 because the leading zero drops.
	 */
	private int makeRecd() {
		int i = 0;
		StringBuffer sb = new StringBuffer();
		for (i = 0; i < 6; i++) {
			sb.append(random.nextInt(10));
		}
		return Integer.parseInt(sb.toString());
	}
	
	private static class CheckSendTask extends AsyncTask<String, String, String> {
		
		/**
		 * Static so isRunning can be asked before any instance exists; true from the start of
		 * doInBackground until its loop ends.
		 */
		private static boolean running = false;
		
		private Context context;
		
		public static boolean isRunning() {
			return running;
		}
		
		public CheckSendTask(Context c) {
			this.context = c;
		}
		
		@Override
		protected String doInBackground(String... params) {
			running = true;
			// An empty list at start ends the task at once; otherwise it loops until checkApkRun
			// has removed every pending name.
			while (CheckPackageNames.size() > 0) {
				ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	 		    List<ActivityManager.RunningTaskInfo> rts = am.getRunningTasks(100);
	 		    for (ActivityManager.RunningTaskInfo rt : rts) {
	 		    	ComponentName cm = rt.baseActivity;
	 		    	if (cm != null) {
	 		    		String runningPm = cm.getPackageName();
	 		    		if (CheckPackageNames.contains(runningPm)) {
	 		    			// Being seen running makes checkApkRun skip this package's
	 		    			// notification.
	 		    			CheckMap.put(runningPm, true);
	 		    		}
	 		    	}
	 		    }
	 		    try {
					// One poll per second; an interrupt is only printed and the loop goes on.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			running = false;
			return null;
		}
		
	}
}
