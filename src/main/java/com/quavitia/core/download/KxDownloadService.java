/*
 * Android service that accepts download requests sent to it as a parcelable bean under
 * DOWNLOAD_BEAN, queues them without duplicates and lets a single DownloadTask drain the queue.
 * The task reports start, progress and outcome as messages to NotifHandler, which calls the
 * abstract callbacks a subclass implements, but only for beans with mShowDownloadProgress. The
 * task calls stop() when the queue runs empty, and stop() clears the queue, drops the task and
 * stops the service. Binding is not supported.
 */
package com.quavitia.core.download;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.util.ArrayList;

/**
 * 实现一个下载文件的Service，目前只支持Http方式的下载
 */
public abstract class KxDownloadService extends Service {

	public static final String BROADCAST_DOWNLOADED_START = "com.quavitia.core.download.BROADCAST_DOWNLOADED_START";
	public static final String BROADCAST_DOWNLOADED_FINISH = "com.quavitia.core.download.BROADCAST_DOWNLOADED_FINISH";
	/**
	 * Extra key for the bean, used both in incoming start intents and in the start and finish
	 * broadcasts.
	 */
	public static final String DOWNLOAD_BEAN = "com.quavitia.core.download.KxDownloadService.DownloadBean";

	
	/**
	 * FIFO queue of pending requests. DownloadTask reads and removes from this same list through
	 * getDownloadBeanArray.
	 */
	private ArrayList<DownloadBeanImpl> items = new ArrayList<DownloadBeanImpl>();
	private NotifHandler notifHandler = null;
	private DownloadTask downloadTask = null;
	
	private byte[] sync = new byte[1];
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Created on the main thread, so handleMessage and the abstract callbacks run there.
		notifHandler = new NotifHandler();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			DownloadBeanImpl bean = (DownloadBeanImpl) intent.getParcelableExtra(DOWNLOAD_BEAN);
			if (bean != null) {
				appendDownloadBean(bean);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	public ArrayList<DownloadBeanImpl> getDownloadBeanArray() {
		return items;
	}
	public NotifHandler getNotifHandler() {
		return notifHandler;
	}
	
	private void appendDownloadBean(DownloadBeanImpl bean) {
	    synchronized (sync) {
            // Duplicates are detected with equals, so an identical request already waiting is not
            // queued twice. A request already removed by the task can be queued again.
            if (bean != null && !items.contains(bean)) {
                items.add(bean);
            }
        }
	    synchronized (sync) {
	        if (items.size() > 0) {
	            start();
	        }
        }
	    
	}

	/**
	 * Creates the DownloadTask lazily, and its constructor already runs one check(). The explicit
	 * check() then offers the task the next queued request as well.
	 */
	void start() {
	    synchronized (sync) {
	        if (downloadTask == null) {
	            downloadTask = new DownloadTask(this);
	        }        
            downloadTask.check();
        }
	    
	}

	// 只提供给DownloadTask调用
	void stop() {
	    synchronized (sync) {
            // Pending requests are discarded, and the next start() builds a fresh DownloadTask.
            items.clear();
            downloadTask = null;
            stopSelf();
        }
	    
	}

	@SuppressLint("HandlerLeak")
	class NotifHandler extends Handler {
		public static final int DOWNLOAD_START = 0;
		public static final int DOWNLOAD_PROGRESS = 1;
		public static final int DOWNLOAD_SUCCESS = 2;
		public static final int DOWNLOAD_INTERRUPT = 3;
		public static final int DOWNLOAD_FAILED = 4; // 其它失败 
		public static final int DOWNLOAD_FILE_EXISTS = 5;
		public static final int DOWNLOAD_NO_MEMORY = 6;

		public NotifHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			DownloadBeanImpl bean = (DownloadBeanImpl) msg.obj;

			// DOWNLOAD_INTERRUPT has no case and reaches no callback. FILE_EXISTS is reported as a
			// finish, and NO_MEMORY as a failure.
			switch (msg.what) {
			case DOWNLOAD_START:
				if (bean.mShowDownloadProgress) {
					downloadStart(bean);
				}
				break;
			case DOWNLOAD_PROGRESS:
				if (bean.mShowDownloadProgress) {
					downloadProgress(bean, msg.arg1, msg.arg2);
				}
				break;
			case DOWNLOAD_SUCCESS:
				if (bean.mShowDownloadProgress) {
					downloadFinish(bean);
				}
				break;
			case DOWNLOAD_FILE_EXISTS:
				if (bean.mShowDownloadProgress) {
				    downloadFinish(bean);
				}
				break;
			case DOWNLOAD_FAILED:
				if (bean.mShowDownloadProgress) {
					downloadFailed(bean);
				}
				break;
			case DOWNLOAD_NO_MEMORY:
				if (bean.mShowDownloadProgress) {
					downloadFailed(bean);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	}

	/*
	 * 开始下载时调用该方法
	 */
	protected abstract void downloadStart(KxDownloadBean bean);

	/*
	 * 下载中，该方法定期运行，主要是更新进度条等
	 */
	protected abstract void downloadProgress(KxDownloadBean bean, int totalSize, int downloadSize);

	/*
	 * 下载失败
	 */
	protected abstract void downloadFailed(KxDownloadBean bean);

	/*
	 * 下载完成后调用该方法
	 */
	protected abstract void downloadFinish(KxDownloadBean bean);

}
