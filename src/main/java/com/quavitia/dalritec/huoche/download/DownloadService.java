/*
 * Runs as a started service that queues download requests and runs at most two at a time. Each
 * start intent carrying apk_url becomes a DownloadItem whose path depends on the notnotify extra;
 * it joins the pending list unless an equal item is already there, and startCheckoutOneItem moves
 * one pending item into a running DownloadTask. When a task finishes, its listener frees the slot
 * and pulls the next item. The pending and running lists are shared between these callers and
 * guarded by the static sync lock.
 */
package com.quavitia.dalritec.huoche.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.quavitia.dalritec.huoche.HuocheTheApplication;
import com.quavitia.dalritec.huoche.bean.TongJiMessage;
import com.quavitia.dalritec.huoche.util.Sp;
import com.quavitia.dalritec.huoche.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DownloadService extends Service {

    public static final String ACTION_NAME = "com.dalritec.services.download.Service.forhuoche";
    public static final String NOTNOTIFY = "notnotify";

    public final static int MAX_DOWNLOAD_COUNT = 2;// 同时最多下载2个任务
    /**
     * Static handle to the instance, assigned in onCreate.
     */
    public static DownloadService ME = null;

    /**
     * Lock object for items and runDownloadTasks; adds, removals and lookups on either list take
     * it, while the size checks in startCheckoutOneItem do not.
     */
    private static byte[] sync = new byte[]{0};
    /**
     * External listener attached only to notnotify tasks; it is set through the static setter,
     * possibly before the service is created, and creating a notifying task clears it.
     */
    private static DownloadTaskListener mDownloadTaskListener;


    private List<DownloadItem> items;// 待下载的任务
    private List<DownloadTask> runDownloadTasks;// 正在运行的下载的任务

    /**
     * Overwritten by every start intent and read again when an item is dequeued, so a queued item
     * starts in the mode of the latest intent, not the one that added it.
     */
    private boolean notNotify;// 下载时是否显示通知

    /**
     * Event log loaded from Sp in onCreate; each new entry is appended and the whole list written
     * back.
     */
    private List<TongJiMessage> downloadMessages;
    private TongJiMessage message;

    public DownloadService() {
        items = new ArrayList<DownloadItem>();
        runDownloadTasks = new ArrayList<DownloadTask>();


    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ME = this;
        if(Tools.DEBUG) {
            Log.i("test", "onCreate");
        }

        // Sp must be initialised before initLogMessage reads the stored log from it; a failing
        // mkdir is only printed and creation continues.
        Sp.init(this);
        try {
            StorageUtils.mkdir();
        } catch (IOException e) {
            e.printStackTrace();
        }
        initLogMessage();
        MobclickAgent.onError(this);
    }

    private void initLogMessage() {
        downloadMessages = Sp.getLogMessages();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();


        MobclickAgent.onPause(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MobclickAgent.onResume(DownloadService.this);
        if(Tools.DEBUG) {
            Log.i("test", "onStartCommand");
        }
        if (intent != null) {
            notNotify = intent.getBooleanExtra(NOTNOTIFY, false);
            String apkurl = intent.getStringExtra("apk_url");
            if (apkurl == null) {
            } else {
                try {
                    // Parsed only for the debug log; a malformed URL still reaches setUrl below.
                    URL url = new URL(apkurl);
                    if(Tools.DEBUG) {
                        Log.i("test", "url = " + apkurl + "  url.getfile = " + url.getFile() + " filename = " + new File(url.getFile()).getName());
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                DownloadItem ditem = new DownloadItem();

                ditem.setUrl(apkurl);
                // notnotify requests go to the application's offline temp directory; others go to
                // the external storage root when it is writable, otherwise to the app's internal
                // files directory.
                if (notNotify) {// 如果不显示通知的时候，必须要传递路径
                    ditem.setPath(((HuocheTheApplication) getApplication())
                            .getOfflinePathTemp());
                } else {
                    if (StorageUtils.isSdCardWrittenable()) {
                        ditem.setPath(StorageUtils.FILE_ROOT);
                    } else {
                        ditem.setPath("/data/data/com.quavitia.dalritec.huoche/files");
                    }
                }

                synchronized (sync) {
                    // Only pending items are compared here; an equal item already dequeued and
                    // running is no longer in items, and running tasks are checked separately when
                    // started.
                    if (!items.contains(ditem)) {
                        items.add(ditem);
                    }
                }

                // Starts at most one item per intent; the rest wait for finishDownload to pull
                // them.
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
     * Frees a running slot but does not start the next pending item by itself.
     */
    public void removeDownloadTask(DownloadTask dt) {
        synchronized (sync) {
            runDownloadTasks.remove(dt);
        }
    }

    /**
     * Takes the head of the pending list only when a slot is free. Example: three intents in a row
     * start two tasks and leave the third queued until one of them reports finishDownload. A
     * dequeued item that fails isValid is dropped. Notifying tasks get the internal analytics
     * listener; notnotify tasks get only the external listener, if one was set.
     */
    private void startCheckoutOneItem() {
        if (items.size() > 0 && runDownloadTasks.size() < MAX_DOWNLOAD_COUNT) {

            DownloadItem item;

            synchronized (sync) {
                item = items.get(0);
                items.remove(item);
            }
            if(Tools.DEBUG) {
                Log.i("test", "item.name= " + item.getName());
            }
            if (item != null && item.isValid()) {
                try {
                    DownloadTask dt = null;
                    if (!notNotify) {
                        dt = new DownloadTask(this, item,
                                downloadTaskListener);
                        // A later notnotify task therefore starts without an external listener
                        // unless it is set again.
                        mDownloadTaskListener = null;
                    } else {
                        dt = new DownloadTask(this, item, notNotify);
                        if (mDownloadTaskListener != null) {
                            dt.setDownLoadTaskListener(mDownloadTaskListener);
                        }
                    }

                    synchronized (sync) {
                        if(Tools.DEBUG) {
                            Log.i("test", "service 开始下载  1");
                        }
                        // The task enters the running list before startDownload, so the list
                        // already holds it when any of its callbacks calls removeDownloadTask.
                        if (!runDownloadTasks.contains(dt)) {
                            runDownloadTasks.add(dt);
                            dt.startDownload();
                            if(Tools.DEBUG) {
                                Log.i("test", "service 开始下载  2");
                            }
                        }
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Listener for notifying tasks: it records start and completion events in the persisted log,
     * sends analytics events when Tools.UMENG is set, and frees the slot on finish or when the
     * notification is removed. Names are matched in the order huoche, hotel, yiqiwan, plane; other
     * names send no analytics event.
     */
    private DownloadTaskListener downloadTaskListener = new DownloadTaskListener() {
        @Override
        public void preDownload(DownloadTask downloadTask) {
            message = new TongJiMessage();
            message.setmEVT("std");
            // Whole seconds: 12345678 ms becomes 12345.
            message.setmTouch(String.valueOf(System.currentTimeMillis() / 1000));
            downloadMessages.add(message);
            Sp.putLogMessage(downloadMessages);
            if (Tools.UMENG) {
                if (downloadTask != null && downloadTask.getDownloadItem().getName() != null) {
                    if (downloadTask.getDownloadItem().getName().contains("huoche")) {
                        MobclickAgent.onEvent(DownloadService.this, "DOWNLOAD_START_HUOCHE");
                    } else if (downloadTask.getDownloadItem().getName().contains("hotel")) {
                        MobclickAgent.onEvent(DownloadService.this, "DOWNLOAD_START_HOTEL");
                    } else if (downloadTask.getDownloadItem().getName().contains("yiqiwan")) {
                        MobclickAgent.onEvent(DownloadService.this, "DOWNLOAD_START_YIQIWAN");
                    } else if (downloadTask.getDownloadItem().getName().contains("plane")) {
                        MobclickAgent.onEvent(DownloadService.this, "DOWNLOAD_START_PLANE");
                    }
                }
            }
        }

        @Override
        public void updateProcess(DownloadTask downloadTask) {
        }

        @Override
        public void finishDownload(DownloadTask downloadTask) {
            // Removing the task before startCheckoutOneItem frees its slot, so the next pending
            // item can start in this same call.
            removeDownloadTask(downloadTask);
            startCheckoutOneItem();
            if (Tools.UMENG) {
                if (downloadTask != null && downloadTask.getDownloadItem().getName() != null) {
                    if (downloadTask.getDownloadItem().getName().contains("huoche")) {
                        MobclickAgent.onEvent(DownloadService.this, "DOWNLOAD_FINISH_HUOCHE");
                    } else if (downloadTask.getDownloadItem().getName().contains("hotel")) {
                        MobclickAgent.onEvent(DownloadService.this, "DOWNLOAD_FINISH_HOTEL");
                    } else if (downloadTask.getDownloadItem().getName().contains("yiqiwan")) {
                        MobclickAgent.onEvent(DownloadService.this, "DOWNLOAD_FINISH_YIQIWAN");
                    } else if (downloadTask.getDownloadItem().getName().contains("plane")) {
                        MobclickAgent.onEvent(DownloadService.this, "DOWNLOAD_FINISH_PLANE");
                    }
                }
            }
            message = new TongJiMessage();
            message.setmEVT("cpd");
            message.setmTouch(String.valueOf(System.currentTimeMillis() / 1000));
            downloadMessages.add(message);
            Sp.putLogMessage(downloadMessages);

            if(Tools.DEBUG) {
                Log.i("test", "下载成功"
                        + downloadTask.getFile().getAbsolutePath());
            }
        }

        @Override
        public void errorDownload(DownloadTask downloadTask, Throwable error) {
        }

        @Override
        public void deleteNotification(DownloadTask downloadTask) {
            // Frees the slot without pulling the next pending item; that waits for the next finish
            // or start intent.
            removeDownloadTask(downloadTask);
        }

        @Override
        public void pauseDownload(DownloadTask downloadTask) {
            if (Tools.UMENG) {
                if (downloadTask != null && downloadTask.getDownloadItem().getName() != null) {
                    if (downloadTask.getDownloadItem().getName().contains("huoche")) {
                        MobclickAgent.onEvent(DownloadService.this, "DOWNLOAD_PAUSE_HUOCHE");
                    } else if (downloadTask.getDownloadItem().getName().contains("hotel")) {
                        MobclickAgent.onEvent(DownloadService.this, "DOWNLOAD_PAUSE_HOTEL");
                    } else if (downloadTask.getDownloadItem().getName().contains("yiqiwan")) {
                        MobclickAgent.onEvent(DownloadService.this, "DOWNLOAD_PAUSE_YIQIWAN");
                    } else if (downloadTask.getDownloadItem().getName().contains("plane")) {
                        MobclickAgent.onEvent(DownloadService.this, "DOWNLOAD_PAUSE_PLANE");
                    }
                }
            }

        }

        @Override
        public void continueDownload(DownloadTask downloadTask) {
            if (Tools.UMENG) {
                if (downloadTask != null && downloadTask.getDownloadItem().getName() != null) {
                    if (downloadTask.getDownloadItem().getName().contains("huoche")) {
                        MobclickAgent.onEvent(DownloadService.this, "DOWNLOAD_CONTINUE_HUOCHE");
                    } else if (downloadTask.getDownloadItem().getName().contains("hotel")) {
                        MobclickAgent.onEvent(DownloadService.this, "DOWNLOAD_CONTINUE_HOTEL");
                    } else if (downloadTask.getDownloadItem().getName().contains("yiqiwan")) {
                        MobclickAgent.onEvent(DownloadService.this, "DOWNLOAD_CONTINUE_YIQIWAN");
                    } else if (downloadTask.getDownloadItem().getName().contains("plane")) {
                        MobclickAgent.onEvent(DownloadService.this, "DOWNLOAD_CONTINUE_PLANE");
                    }
                }
            }
        }

    };

    /**
     * Applies only to notnotify tasks created after this call, and stays until a notifying task
     * clears it.
     */
    public static void setDownloadTaskListener(DownloadTaskListener listener){
        mDownloadTaskListener = listener;
    }

}
