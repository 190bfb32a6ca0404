/*
 * A started service that queues downloads requested by intent and runs at most MAX_DOWNLOAD_COUNT
 * DownloadTask objects at a time. Each start command turns the apk_url query parameter of the
 * intent's data into a DownloadItem under StorageUtils.FILE_ROOT. It queues the item unless an
 * equal one already waits, then tries to start one task. A task that finishes, or whose
 * notification is deleted, frees its place and starts the next queued item. The queue and the
 * running list are changed only under the sync lock.
 */
package com.dalritec.services.download;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

public class DownloadService extends Service {

	public static final String ACTION = "com.dalritec.services.download.Service";
	public static final int MAX_DOWNLOAD_COUNT = 2;
	
	private byte[] sync = new byte[]{0};
	private List<DownloadItem> items = new ArrayList<DownloadItem>();
	private List<DownloadTask> runDownloadTasks = new ArrayList<DownloadTask>();
	
	@Override
	public IBinder onBind(Intent intent) {
		// No binding, so clients reach the service only through start intents.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			// A failure to create the folder is only printed, and the service still accepts
			// requests.
			StorageUtils.mkdir();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent is null when the system restarts the service under the default sticky mode
		// returned below, so such a start queues nothing.
		if (intent != null) {
			Uri data = intent.getData();
			if (data != null) {
				// Without an apk_url parameter the URL becomes empty, the item is invalid, and it
				// is dropped from the queue without a task when its turn comes.
				String apkurl = data.getQueryParameter("apk_url");
				DownloadItem ditem = new DownloadItem();
				ditem.setUrl(apkurl); // 自动生成 name and notifid
				ditem.setPath(StorageUtils.FILE_ROOT);
				// 将 url 保存到 items 中，以便开启并控制下载线程
				synchronized (sync) {
					if (!items.contains(ditem))
						items.add(ditem);
				}
				// 尝试启动下载
				startCheckoutOneItem();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
	
	/**
	 * Only finishDownload and deleteNotification free a slot; the other callbacks change no state
	 * here.
	 */
	private DownloadTaskListener downloadTaskListener = new DownloadTaskListener(
			) {
		@Override
		public void preDownload(DownloadTask task) {
		}
		@Override
		public void updateProcess(DownloadTask task) {
		}
		@Override
		public void finishDownload(DownloadTask task) {
			removeDownloadTask(task);
		}
		@Override
		public void errorDownload(DownloadTask task, Throwable error) {
		}
		@Override
		public void deleteNotification(DownloadTask task) {
			removeDownloadTask(task);
		}
	};
	
	/** A task that ended frees its place: the next queued item starts. */
	private void removeDownloadTask(DownloadTask task) {
		synchronized (sync) {
			runDownloadTasks.remove(task);
		}
		startCheckoutOneItem();
	}
	
	private void startCheckoutOneItem() {
		// Each call starts at most one task, so filling both slots takes two calls, coming from
		// start commands or from ended tasks.
		if (items.size() > 0 &&
				runDownloadTasks.size() < MAX_DOWNLOAD_COUNT) {
			DownloadItem item = null;
			synchronized (sync) {
				// the first item whose task does not run: one that waits for its task holds back none behind it
				for (DownloadItem queued : items) {
					boolean running = false;
					for (DownloadTask task : runDownloadTasks) {
						running |= task.getDownloadItem().equals(queued);
					}
					if (item == null || !running) {
						item = queued;
					}
					if (!running) {
						break;
					}
				}
			}
			// DownloadTask can reject the URL with MalformedURLException; dt then stays null and
			// the item is dropped like an invalid one.
			DownloadTask dt = null;
			try {
				dt = item != null && item.isValid() ? new DownloadTask(DownloadService.this, item, downloadTaskListener) : null;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			synchronized (sync) {
				// an item whose task still runs waits in the queue until that task ends
				if (dt == null || !runDownloadTasks.contains(dt)) {
					items.remove(item);
				}
				// A new task takes a slot and starts while the lock is still held; contains relies
				// on DownloadTask's own equality to spot a task already running for the item.
				if (dt != null && !runDownloadTasks.contains(dt)) {
					runDownloadTasks.add(dt);
					dt.startDownload();
				}
			}
		}
	}
}
