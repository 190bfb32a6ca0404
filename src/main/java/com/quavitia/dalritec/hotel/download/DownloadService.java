/*
 * Runs as a started, unbound service that takes APK URLs from start intents and queues each one
 * once as a DownloadItem under the storage root. It turns queued items into DownloadTasks, with at
 * most MAX_DOWNLOAD_COUNT running at a time. The listener's finish and error callbacks free a slot
 * and pull the next queued item. Changes to the pending queue and the running list are made under
 * the shared sync lock. Start, finish, pause and continue events go to analytics by product
 * keyword when Tools.UMENG is set.
 */
package com.quavitia.dalritec.hotel.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.quavitia.dalritec.hotel.util.Sp;
import com.quavitia.dalritec.hotel.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

public class DownloadService extends Service {
	public static final String ACTION_NAME = "com.dalritec.hotel.services.download.Service";
	/**
	 * Intent extra key that onStartCommand reads the download URL from.
	 */
	public static final String APK_URL = "apk_url";
	/**
	 * With two tasks running, a new item waits in items until a finish or error callback frees a
	 * slot.
	 */
	public static final int MAX_DOWNLOAD_COUNT = 2;

	/**
	 * Lock object held for every change to items and runDownloadTasks.
	 */
	private byte sync[] = { 0 };
	/**
	 * Pending queue, taken from the head, so items start in arrival order.
	 */
	private List<DownloadItem> items = new ArrayList<DownloadItem>();
	private List<DownloadTask> runDownloadTasks = new ArrayList<DownloadTask>();

	private DownloadTaskListener downloadTaskListener = new DownloadTaskListener() {

		@Override
		public void preDownload(DownloadTask task) {
			// The first matching keyword decides the event. Names containing none of them send
			// nothing.
			if (Tools.UMENG && task != null
					&& task.getDownloadItem().getName() != null) {
				if (task.getDownloadItem().getName().contains("huoche"))
					MobclickAgent.onEvent(DownloadService.this,
							"DOWNLOAD_START_HUOCHE");
				else if (task.getDownloadItem().getName().contains("hotel"))
					MobclickAgent
							.onEvent(DownloadService.this, "DOWNLOAD_START_HOTEL");
				else if (task.getDownloadItem().getName().contains("yiqiwan"))
					MobclickAgent.onEvent(DownloadService.this,
							"DOWNLOAD_START_YIQIWAN");
				else if (task.getDownloadItem().getName().contains("plane"))
					MobclickAgent.onEvent(DownloadService.this,
							"DOWNLOAD_START_PLANE");
			}
		}

		@Override
		public void updateProcess(DownloadTask task) {
		}

		@Override
		public void finishDownload(DownloadTask task) {
			// Removing first lets startCheckoutOneItem see the freed slot.
			removeDownloadTask(task);
			startCheckoutOneItem();

			if (Tools.UMENG && task != null
					&& task.getDownloadItem().getName() != null) {
				if (task.getDownloadItem().getName().contains("huoche"))
					MobclickAgent.onEvent(DownloadService.this,
							"DOWNLOAD_FINISH_HUOCHE");
				else if (task.getDownloadItem().getName().contains("hotel"))
					MobclickAgent.onEvent(DownloadService.this,
							"DOWNLOAD_FINISH_HOTEL");
				else if (task.getDownloadItem().getName().contains("yiqiwan"))
					MobclickAgent.onEvent(DownloadService.this,
							"DOWNLOAD_FINISH_YIQIWAN");
				else if (task.getDownloadItem().getName().contains("plane"))
					MobclickAgent.onEvent(DownloadService.this,
							"DOWNLOAD_FINISH_PLANE");
			}
		}

		@Override
		public void errorDownload(DownloadTask task, Throwable error) {
			removeDownloadTask(task);
			startCheckoutOneItem();
		}

		@Override
		public void deleteNotification(DownloadTask task) {
			// Frees the slot without starting the next queued item, unlike finish and error.
			removeDownloadTask(task);
		}

		@Override
		public void pauseDownload(DownloadTask task) {
			// A paused task stays in runDownloadTasks and still counts toward the limit.
			if (Tools.UMENG && task != null
					&& task.getDownloadItem().getName() != null) {
				if (task.getDownloadItem().getName().contains("huoche"))
					MobclickAgent.onEvent(DownloadService.this,
							"DOWNLOAD_PAUSE_HUOCHE");
				else if (task.getDownloadItem().getName().contains("hotel"))
					MobclickAgent.onEvent(DownloadService.this,
							"DOWNLOAD_PAUSE_HOTEL");
				else if (task.getDownloadItem().getName().contains("yiqiwan"))
					MobclickAgent.onEvent(DownloadService.this,
							"DOWNLOAD_PAUSE_YIQIWAN");
				else if (task.getDownloadItem().getName().contains("plane"))
					MobclickAgent.onEvent(DownloadService.this,
							"DOWNLOAD_PAUSE_PLANE");
			}
		}

		@Override
		public void continueDownload(DownloadTask task) {
			if (Tools.UMENG && task != null
					&& task.getDownloadItem().getName() != null) {
				if (task.getDownloadItem().getName().contains("huoche"))
					MobclickAgent.onEvent(DownloadService.this,
							"DOWNLOAD_CONTINUE_HUOCHE");
				else if (task.getDownloadItem().getName().contains("hotel"))
					MobclickAgent.onEvent(DownloadService.this,
							"DOWNLOAD_CONTINUE_HOTEL");
				else if (task.getDownloadItem().getName().contains("yiqiwan"))
					MobclickAgent.onEvent(DownloadService.this,
							"DOWNLOAD_CONTINUE_YIQIWAN");
				else if (task.getDownloadItem().getName().contains("plane"))
					MobclickAgent.onEvent(DownloadService.this,
							"DOWNLOAD_CONTINUE_PLANE");
			}
		}

	};

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can only start this service, never bind to it.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Sp.init(this);
		try {
			// A failure here is only printed; the service keeps running.
			StorageUtils.mkdir();
		} catch (IOException e) {
			e.printStackTrace();
		}

		initLogMessage();
		MobclickAgent.onError(this);
	}

	private void initLogMessage() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MobclickAgent.onPause(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		MobclickAgent.onResume(this);
		if (intent != null) {
			// Intents without this extra start nothing but still reach the super call.
			String apkurl = intent.getStringExtra(APK_URL);
			if (apkurl != null) {
				DownloadItem ditem = new DownloadItem();
				// The URL is set before the path, so the derived name is known when setPath looks
				// for a partial file to resume from.
				ditem.setUrl(apkurl);
				ditem.setPath(StorageUtils.FILE_ROOT);
				synchronized (sync) {
					// Duplicates are judged by url, path, name and notifid. An item already handed
					// to a task is no longer in items and can be queued again.
					if (!items.contains(ditem))
						items.add(ditem);
				}
				startCheckoutOneItem();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	private void removeDownloadTask(DownloadTask task) {
		synchronized (sync) {
			runDownloadTasks.remove(task);
		}
	}

	private void startCheckoutOneItem() {
		// Starts at most one item per call. An empty queue or a full running list does nothing.
		if (items.size() > 0 && runDownloadTasks.size() < MAX_DOWNLOAD_COUNT) {
			// 从下载列表中取出一个任务并移除
			DownloadItem item = null;
			synchronized (sync) {
				item = items.get(0);
				items.remove(item);
			}

			// 检查下载任务有效性
			if (item != null && item.isValid()) {
				try {
					DownloadTask dt = new DownloadTask(this, item,
							downloadTaskListener);
					synchronized (sync) {
						// The task is added before startDownload so a callback's
						// removeDownloadTask can find it.
						if (!runDownloadTasks.contains(dt)) {
							runDownloadTasks.add(dt);
							// 开始下载
							dt.startDownload();
						}
					}
				} catch (MalformedURLException e) {
					// A malformed URL drops the item without taking a slot.
					e.printStackTrace();
				}
			}
		}
	}
}
