/*
 * Runs one download on AsyncTask's thread pool. The background step calls SclHttpUtil.download,
 * whose progress callback writes the sizes into the DownloadItem and publishes only when the whole
 * percent changes. The main-thread steps redraw the notification under the item's notification id
 * and call the listener. At the end, success replaces the notification with an install prompt,
 * while failure cancels it and passes the stored error to the listener.
 */
package com.dalritec.services.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.dalritec.libs.util.SclHttpUtil;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Downloads one DownloadItem into its path, first as name + TEMP_SUFFIX (resumed from the bytes
 * already there), then renamed to name. A notification shows the progress, and on success offers
 * the installer for the file.
 */
public class DownloadTask {

	private static final int TIMEOUT = 30 * 1000;

	private final Service service;
	private final DownloadItem item;
	private final DownloadTaskListener listener;
	private final URL url;
	/**
	 * Set on the worker thread and read in onPostExecute, which AsyncTask runs after
	 * doInBackground has finished.
	 */
	private Throwable error;

	public DownloadTask(Service service, DownloadItem item, DownloadTaskListener listener)
			throws MalformedURLException {
		this.service = service;
		this.item = item;
		this.listener = listener;
		// A malformed URL fails here, in the constructor, before any worker starts.
		this.url = new URL(item.getUrl());
	}

	public DownloadItem getDownloadItem() {
		return item;
	}

	public int getPercent() {
		// Integer division rounds down: 3 of 8 bytes gives 37. An unknown total (0) gives 0.
		return item.getTotalSize() > 0 ? (int) (item.getDownloadSize() * 100 / item.getTotalSize()) : 0;
	}

	public Throwable getError() {
		return error;
	}

	public void startDownload() {
		// The thread-pool executor lets several tasks download at once, instead of queueing behind
		// each other on AsyncTask's serial executor.
		new Worker().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private class Worker extends AsyncTask<Void, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			showProgress();
			if (listener != null) listener.preDownload(DownloadTask.this);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				download();
				return true;
			} catch (Throwable e) {
				error = e;
				return false;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			showProgress();
			if (listener != null) listener.updateProcess(DownloadTask.this);
		}

		@Override
		protected void onPostExecute(Boolean ok) {
			if (ok) {
				showFinished();
				if (listener != null) listener.finishDownload(DownloadTask.this);
			} else {
				// The progress notification is cancelled here, because only success replaces it
				// with the finished one.
				notificationManager().cancel(item.getNotifid());
				if (listener != null) {
					listener.errorDownload(DownloadTask.this, error);
					listener.deleteNotification(DownloadTask.this);
				}
			}
		}

		private void download() throws IOException {
			SclHttpUtil.download(url, new File(item.getPath(), item.getName() + DownloadItem.TEMP_SUFFIX),
					new File(item.getPath(), item.getName()), TIMEOUT, new SclHttpUtil.DownloadProgress() {
						// At -1 the first call, made when the answer arrives, only records the
						// percent, since onPreExecute already showed a notification. After that,
						// progress is published only when the whole percent changes, which is at
						// most about 100 updates instead of one per 8 KB block.
						private int lastPercent = -1;

						@Override
						public void sizes(long done, long total) {
							item.setTotalSize(total);
							item.setDownloadSize(done);
							if (lastPercent >= 0 && getPercent() != lastPercent)
								publishProgress(getPercent());
							lastPercent = getPercent();
						}
					});
		}
	}

	private NotificationManager notificationManager() {
		return (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private void showProgress() {
		// A total of 0 or less shows an indeterminate bar. setOngoing keeps the notification from
		// being swiped away while the download runs.
		Notification n = new Notification.Builder(service)
				.setSmallIcon(item.getIconResourceId())
				.setContentTitle(item.getShowName())
				.setContentText(getPercent() + "%")
				.setProgress(100, getPercent(), item.getTotalSize() <= 0)
				.setOngoing(true)
				.build();
		notificationManager().notify(item.getNotifid(), n);
	}

	private void showFinished() {
		// Posting under the same notification id replaces the progress notification instead of
		// adding a second one.
		notificationManager().notify(item.getNotifid(), finishedNotification(service, item.getIconResourceId(),
				item.getShowName(), item.getNotifid(), new File(item.getPath(), item.getName())));
	}

	/** A finished download's notification: a tap offers the package's install. */
	public static Notification finishedNotification(Context context, int icon, String title, int id, File file) {
		Intent install = new Intent(Intent.ACTION_VIEW);
		// The package-archive MIME type sends the tap to the system's installer.
		install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The notification id doubles as the PendingIntent request code, and FLAG_UPDATE_CURRENT
		// refreshes an existing intent with the same code. Each download therefore keeps its own
		// tap target.
		return new Notification.Builder(context)
				.setSmallIcon(icon)
				.setContentTitle(title)
				.setContentText("下载完成，点击安装")
				.setContentIntent(PendingIntent.getActivity(context, id, install, PendingIntent.FLAG_UPDATE_CURRENT))
				.setAutoCancel(true)
				.build();
	}

	@Override
	public boolean equals(Object o) {
		// Tasks are equal when their items are equal, so a set of tasks holds at most one per
		// item.
		return o instanceof DownloadTask && ((DownloadTask) o).item.equals(item);
	}

	@Override
	public int hashCode() {
		return item.hashCode();
	}
}
