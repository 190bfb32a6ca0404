/*
 * Runs one download on the shared AsyncTask thread pool. startDownload creates a Worker whose
 * background step fetches the file through SclHttpUtil, while a progress callback writes the sizes
 * into the DownloadItem. Progress, success and failure come back on the main thread, where the
 * notification is redrawn and the optional listener is told. The DownloadItem is shared state: the
 * background thread writes its sizes and the main thread reads them to work out the percent. Tasks
 * are equal when their items are equal, so a set of tasks holds at most one per item.
 */
package com.quavitia.dalritec.huoche.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.os.AsyncTask;

import com.dalritec.libs.util.SclHttpUtil;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Downloads one DownloadItem into its path, first as name + TEMP_SUFFIX (resumed from the bytes
 * already there), then renamed to name, reporting to its listener on the main thread. Unless it was
 * made with notNotify, a notification shows the progress, and at the end offers the install.
 */
public class DownloadTask {

	/**
	 * Connect and read timeout in milliseconds (30 s), passed on to SclHttpUtil.download.
	 */
	private static final int TIMEOUT = 30 * 1000;

	private final Service service;
	private final DownloadItem item;
	private final boolean notNotify;
	private final URL url;
	private DownloadTaskListener listener;
	/**
	 * Set on the background thread when download throws, and read in onPostExecute to report the
	 * failure.
	 */
	private Throwable error;

	/**
	 * This constructor always keeps notifications on; the listener is set after delegating,
	 * because the other constructor takes none.
	 */
	public DownloadTask(Service service, DownloadItem item, DownloadTaskListener listener)
			throws MalformedURLException {
		this(service, item, false);
		this.listener = listener;
	}

	public DownloadTask(Service service, DownloadItem item, boolean notNotify) throws MalformedURLException {
		this.service = service;
		this.item = item;
		this.notNotify = notNotify;
		// A malformed address fails here, at construction, so a Worker never starts with one.
		this.url = new URL(item.getUrl());
	}

	public void setDownLoadTaskListener(DownloadTaskListener listener) {
		this.listener = listener;
	}

	public DownloadItem getDownloadItem() {
		return item;
	}

	/** The finished file (path/name). */
	public File getFile() {
		return new File(item.getPath(), item.getName());
	}

	public long getDownloadSize() {
		return item.getDownloadSize();
	}

	public long getTotalSize() {
		return item.getTotalSize();
	}

	private int getPercent() {
		// Whole percent, 0 while the total is unknown (0 or less), which also avoids dividing by
		// zero; for example 512 of 2048 bytes gives 25.
		return item.getTotalSize() > 0 ? (int) (item.getDownloadSize() * 100 / item.getTotalSize()) : 0;
	}

	public void startDownload() {
		// The pool executor lets several tasks download at once, instead of queuing them on the
		// serial default executor.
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
				// Any throwable, errors included, becomes a false result instead of escaping the
				// background thread.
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
			// Both a failure and a silent task take the else branch; cancelNotification does
			// nothing when notNotify is set.
			if (ok && !notNotify) {
				showFinished();
			} else {
				cancelNotification();
			}
			if (listener == null) {
				return;
			}
			if (ok) {
				listener.finishDownload(DownloadTask.this);
			} else {
				listener.errorDownload(DownloadTask.this, error);
				listener.deleteNotification(DownloadTask.this);
			}
		}

		private void download() throws IOException {
			new File(item.getPath()).mkdirs();
			SclHttpUtil.download(url, new File(item.getPath(), item.getName() + DownloadItem.TEMP_SUFFIX), getFile(),
					TIMEOUT, new SclHttpUtil.DownloadProgress() {
						// Starts at -1, so the first callback only records the percent and
						// publishes nothing.
						private int lastPercent = -1;

						@Override
						public void sizes(long done, long total) {
							item.setTotalSize(total);
							item.setDownloadSize(done);
							// Publishes only when the whole percent changes, so one file sends at
							// most about a hundred updates to the main thread.
							if (lastPercent >= 0 && getPercent() != lastPercent)
								publishProgress(getPercent());
							lastPercent = getPercent();
						}
					});
			// When the server never gave a total, the downloaded size becomes the total, so
			// getPercent ends at 100.
			if (item.getTotalSize() <= 0) item.setTotalSize(item.getDownloadSize());
		}
	}

	private NotificationManager notificationManager() {
		return (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private void showProgress() {
		if (notNotify) {
			return;
		}
		Notification n = new Notification.Builder(service)
				.setSmallIcon(item.getIconResourceId())
				.setContentTitle(item.getShowName())
				.setContentText(getPercent() + "%")
				.setProgress(100, getPercent(), item.getTotalSize() <= 0)
				.setOngoing(true)
				.build();
		// The item's notification id is reused, so each update replaces the same notification
		// instead of adding another.
		notificationManager().notify(item.getNotifid(), n);
	}

	/** The finished download's notification: a tap offers the package's install. */
	private void showFinished() {
		notificationManager().notify(item.getNotifid(), com.dalritec.services.download.DownloadTask.finishedNotification(
				service, item.getIconResourceId(), item.getShowName(), item.getNotifid(), getFile()));
	}

	private void cancelNotification() {
		if (!notNotify) {
			notificationManager().cancel(item.getNotifid());
		}
	}

	@Override
	public boolean equals(Object o) {
		// Tasks compare only by their item; the URL, listener and notNotify play no part.
		return o instanceof DownloadTask && ((DownloadTask) o).item.equals(item);
	}

	@Override
	public int hashCode() {
		return item.hashCode();
	}
}
