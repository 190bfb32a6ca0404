package com.quavitia.dalritec.hotel.download;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Downloads one DownloadItem into its path: first as name + TEMP_SUFFIX (resumed from the bytes
 * already there), then renamed to name. The listener hears the start, the progress, the end or
 * the error.
 */
public class DownloadTask {

	private static final int TIMEOUT = 30 * 1000;
	private static final int BUFFER_SIZE = 8 * 1024;

	private final Context context;
	private final DownloadItem item;
	private final DownloadTaskListener listener;
	private final URL url;

	public DownloadTask(Context context, DownloadItem item, DownloadTaskListener listener)
			throws MalformedURLException {
		this.context = context;
		this.item = item;
		this.listener = listener;
		this.url = new URL(item.getUrl());
	}

	public DownloadItem getDownloadItem() {
		return item;
	}

	public void startDownload() {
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
			File temp = new File(item.getPath(), item.getName() + DownloadItem.TEMP_SUFFIX);
			HttpURLConnection conn = null;
			try {
				long done = temp.exists() ? temp.length() : 0;
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(TIMEOUT);
				conn.setReadTimeout(TIMEOUT);
				if (done > 0) {
					conn.setRequestProperty("Range", "bytes=" + done + "-");
				}
				int code = conn.getResponseCode();
				if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
					throw new IOException("HTTP " + code + " for " + url);
				}
				if (code == HttpURLConnection.HTTP_OK) {
					done = 0;
				}
				long length = conn.getContentLength();
				item.setTotalSize(length > 0 ? done + length : 0);
				item.setDownloadSize(done);
				RandomAccessFile out = new RandomAccessFile(temp, "rw");
				InputStream in = conn.getInputStream();
				try {
					out.setLength(done);
					out.seek(done);
					byte[] buf = new byte[BUFFER_SIZE];
					int n;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
						done += n;
						item.setDownloadSize(done);
						publishProgress((int) done);
					}
				} finally {
					in.close();
					out.close();
				}
				File target = new File(item.getPath(), item.getName());
				if (target.exists()) {
					target.delete();
				}
				if (!temp.renameTo(target)) {
					throw new IOException("cannot rename " + temp);
				}
				return null;
			} catch (IOException e) {
				return e;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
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
