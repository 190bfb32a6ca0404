/*
 * Mirrors download events from the base download service into status-bar notifications. One
 * Notification with a custom layout is created in onCreate and reused. Each callback rewrites its
 * flags, icon, title, progress bar and label, then posts it under an id tied to the download
 * title, so each title keeps updating its own notification. Finished .apk files get a tap action
 * that opens the package installer.
 */
package com.quavitia.model;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.R;
import android.view.View;
import android.widget.RemoteViews;

import com.quavitia.core.download.KxDownloadBean;
import com.quavitia.core.download.KxDownloadService;

import java.io.File;
import java.util.HashMap;
import java.util.Random;

public class QuavitiaDownloadService extends KxDownloadService {
	private Notification notification;
	private NotificationManager notificationManager;
	private int iconResId = android.R.drawable.ic_menu_save;
	/**
	 * Maps download title to notification id; downloads with the same title share one
	 * notification.
	 */
	private HashMap<String, Integer> notifids = new HashMap<String, Integer>();

	@Override
	public void onCreate() {
		super.onCreate();
		notification = makeNotification();
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	protected void downloadStart(KxDownloadBean downloadBean) {
		// Ongoing keeps the notification from being swiped away while running; alert-once stops
		// each repost from alerting again.
		notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_ONLY_ALERT_ONCE;
		// Cleared because the shared object may still carry an install intent from an earlier
		// finished download.
		notification.contentIntent = null;
		notification.contentView.setImageViewResource(R.id.icon, iconResId);
		notification.contentView.setTextViewText(R.id.title, downloadBean.showDownloadTitle());
		notification.contentView.setViewVisibility(
				com.quavitia.dalritec.huoche.R.id.progress, View.GONE);
		notification.contentView.setTextViewText(com.quavitia.dalritec.huoche.R.id.progresslabel, "正在连接...");
		notificationManager.notify(getNotifid(downloadBean.showDownloadTitle()), notification);

	}

	@Override
	protected void downloadProgress(KxDownloadBean downloadBean, int totalSize,
			int downloadSize) {
		notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_ONLY_ALERT_ONCE;
		notification.contentIntent = null;
		notification.contentView.setImageViewResource(R.id.icon, iconResId);
		notification.contentView.setTextViewText(R.id.title, downloadBean.showDownloadTitle());
		notification.contentView.setViewVisibility(
				com.quavitia.dalritec.huoche.R.id.progress, View.VISIBLE);
		notification.contentView.setProgressBar(com.quavitia.dalritec.huoche.R.id.progress, totalSize, downloadSize, false);
		// Percent with two decimals, e.g. 512 of 2048 gives "25.00%"; the float multiply keeps the
		// fraction instead of integer truncation.
		notification.contentView.setTextViewText(com.quavitia.dalritec.huoche.R.id.progresslabel, String.format("%.2f%%", downloadSize*100f/totalSize));
		notificationManager.notify(getNotifid(downloadBean.showDownloadTitle()), notification);
	}

	@Override
	protected void downloadFinish(KxDownloadBean downloadBean) {
		// Auto-cancel replaces the ongoing flag, so the finished notification can be dismissed and
		// closes when tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.contentView.setImageViewResource(R.id.icon, iconResId);
		notification.contentView.setTextViewText(R.id.title, downloadBean.showDownloadTitle());
		notification.contentView.setViewVisibility(
				com.quavitia.dalritec.huoche.R.id.progress, View.GONE);
		notification.contentView.setTextViewText(com.quavitia.dalritec.huoche.R.id.progresslabel, downloadBean.name().endsWith(".apk") ? "下载完成，点击安装" : "下载完成");
		notification.contentIntent = null;
		if (downloadBean.name().endsWith(".apk")) {
			// The notification id doubles as the request code, so downloads with different ids
			// keep separate PendingIntents; FLAG_UPDATE_CURRENT refreshes the intent when one with
			// that code already exists.
			PendingIntent pi = PendingIntent.getActivity(this,
					getNotifid(downloadBean.showDownloadTitle()),
					getInstallApkIntent(downloadBean.path(), downloadBean.name()),
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentIntent = pi;
		}
		notificationManager.notify(getNotifid(downloadBean.showDownloadTitle()), notification);
	}

	@Override
	protected void downloadFailed(KxDownloadBean downloadBean) {
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.contentView.setImageViewResource(R.id.icon, iconResId);
		notification.contentView.setTextViewText(R.id.title, downloadBean.showDownloadTitle());
		notification.contentView.setViewVisibility(
				com.quavitia.dalritec.huoche.R.id.progress, View.GONE);
		notification.contentView.setTextViewText(com.quavitia.dalritec.huoche.R.id.progresslabel, "下载失败");
		notification.contentIntent = null;
		notificationManager.notify(getNotifid(downloadBean.showDownloadTitle()), notification);

	}
	/**
	 * The first request for a title picks a random id from 0 to 999999 and stores it, so later
	 * calls for that title return the same id.
	 */
	private int getNotifid(String downloadTitle){
		Integer notifid = notifids.get(downloadTitle);
		if(notifid == null){
			notifid = new Random().nextInt(1000000);
			notifids.put(downloadTitle, notifid);
		}
		return notifid;
	}

	/**
	 * Icon and ticker text are set only here; the callbacks change the flags, the content intent
	 * and the RemoteViews.
	 */
	private Notification makeNotification() {
		Notification n = new Notification();
		n.icon = iconResId;
		n.tickerText = "开始下载";
		n.contentView = new RemoteViews(getPackageName(), com.quavitia.dalritec.huoche.R.layout.download_notification);
		return n;
	}
	/**
	 * Builds a view intent for path/name with the Android package MIME type, which the system
	 * routes to the package installer; NEW_TASK lets it start from a notification.
	 */
	private Intent getInstallApkIntent(String path, String name){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path, name)),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
}
