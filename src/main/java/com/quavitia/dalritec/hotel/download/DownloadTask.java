/*
 * Runs one download in an AsyncTask on the shared thread pool. onPreExecute, onProgressUpdate and
 * onPostExecute report to the listener on the main thread, while doInBackground hands the URL, the
 * temporary and final files and the timeout to SclHttpUtil.download. Sizes are written into the
 * DownloadItem itself, so a listener reads them through getDownloadItem. An IOException is
 * returned as the task's result rather than thrown.
 */
package com.quavitia.dalritec.hotel.download;

import android.content.Context;
import android.os.AsyncTask;

import com.dalritec.libs.util.SclHttpUtil;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Downloads one DownloadItem into its path: first as name + TEMP_SUFFIX (resumed from the bytes
 * already there), then renamed to name. The listener hears the start, the progress, the end or
 * the error.
 */
public class DownloadTask {

	private static final int TIMEOUT = 30 * 1000;

	private final Context context;
	private final DownloadItem item;
	private final DownloadTaskListener listener;
	private final URL url;

	public DownloadTask(Context context, DownloadItem item, DownloadTaskListener listener)
			throws MalformedURLException {
		this.context = context;
		this.item = item;
		this.listener = listener;
		// Parsed here so a malformed URL fails in the constructor, before any work starts.
		this.url = new URL(item.getUrl());
	}

	public DownloadItem getDownloadItem() {
		return item;
	}

	public void startDownload() {
		// THREAD_POOL_EXECUTOR lets several downloads run at once instead of waiting in turn on
		// the serial default executor.
		new Worker().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private class Worker extends AsyncTask<Void, Integer, Throwable> {

		@Override
		protected void onPreExecute() {
			if (listener != null) {
				listener.preDownload(DownloadTask.this);
			}
		}

		@Override
		protected Throwable doInBackground(Void... params) {
			try {
				SclHttpUtil.download(url, new File(item.getPath(), item.getName() + DownloadItem.TEMP_SUFFIX),
						new File(item.getPath(), item.getName()), TIMEOUT, new SclHttpUtil.DownloadProgress() {
							@Override
							public void sizes(long done, long total) {
								// Runs on the background thread. The item's sizes are set before
								// publishProgress, so the listener sees current values;
								// onProgressUpdate does not use the published number itself.
								item.setTotalSize(total);
								item.setDownloadSize(done);
								publishProgress((int) done);
							}
						});
				// A null result tells onPostExecute the download succeeded.
				return null;
			} catch (IOException e) {
				return e;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (listener != null) {
				listener.updateProcess(DownloadTask.this);
			}
		}

		@Override
		protected void onPostExecute(Throwable error) {
			if (listener == null) {
				return;
			}
			if (error == null) {
				listener.finishDownload(DownloadTask.this);
			} else {
				listener.errorDownload(DownloadTask.this, error);
			}
		}
	}
}
