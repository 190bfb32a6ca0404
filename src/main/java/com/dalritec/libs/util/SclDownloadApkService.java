/*
 * Downloads a file over HTTP in a background service and shows progress in an ongoing status-bar
 * notification, ending with a tap-to-install notification for the saved package or a failure
 * notice. A caller may first call the static setRemoteViewsIds to supply a custom progress layout,
 * then start the service with an intent carrying the url, path, file, title and icon extras.
 * onStart checks the extras, posts the first notification and runs downloadFile on a new thread.
 * That thread hands the result to updateHandler, which rewrites the notification and stops the
 * service. The static mRunning flag lets only one download run at a time.
 */
package com.dalritec.libs.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/** 
 * 下载服务.<br> 
 * 主程序调用服务下载相关数据：<br> 
 *     1、oncreate时调用setRemoteViewsIds函数，加载下载通知所需的view控件<br> 
 *     2、开始下载时，传入icon、title、url、path和file五个参数并启动service<br>
 *  
 */  
public class SclDownloadApkService extends Service {  
    
	private String mUrl;	//下载地址
	private String mTitle;	//下载标题
	private String mPath;	//保存结果路径
	private String mFile;   //保存结果文件
	private int mIcon;		//下载icon
	/**
	 * Full path of the saved file, set by the worker thread and read by updateHandler to build the
	 * install Uri.
	 */
	private File mDownloadFile;
	
    /** 消息：下载完成 */  
    public static final int DOWNLOAD_COMPLETE = 1;  
    /** 消息：下载失败 */  
    public static final int DOWNLOAD_FAIL = 0;  
    
    /** 下载通知id */  
	public static final int NOTIFICATION_ID = 1238869;  
    
    /** 启动本服务Action */  
	public static final String ACTION = SclDownloadApkService.class.getName();  
	
    public static final String DOWNLOAD_URL = "url";
    public static final String DOWNLOAD_TITLE = "title";
    public static final String DOWNLOAD_ICON = "icon";
    public static final String DOWNLOAD_SAVE_PATH = "path";
    public static final String DOWNLOAD_SAVE_FILE = "file";
    
    /** 是否已在运行中 */
    private static boolean mRunning = false;
	
	private Notification downloadNotification; 	//通知栏通知
	private NotificationManager downloadNotificationManager;	//通知栏管理器
	/**
	 * Static custom layout filled by setRemoteViewsIds; when null, progress falls back to the
	 * standard text notification. onDestroy clears it, so it must be set again before each
	 * download to keep the custom view.
	 */
	private static RemoteViews mRemoteViews;
	/**
	 * 空intent，仅用于构造通知的PendingIntent
	 */
	private Intent downloadIntent;				
	private PendingIntent downloadPendingIntent;	//延时intent

	/**
	 * View ids inside mRemoteViews for the icon, title, percentage text and progress bar, read
	 * only while mRemoteViews is non-null.
	 */
	private static int mIconId;
	private static int mNameId;
	private static int mInfoId;
	private static int mPbId;
 
	@Override 
	public IBinder onBind(Intent intent) { 
		return null; 
	} 

	/**
	 * Must be called before the service is started; the ids are used only during the download's
	 * progress updates.
	 */
	public static void setRemoteViewsIds(String pakeageName, int layoutId, 
			int iconId, int nameId, int infoId, int pbId) {
		mRemoteViews = new RemoteViews(pakeageName, layoutId);
		mIconId = iconId;
		mNameId = nameId;
		mInfoId = infoId;
		mPbId = pbId;
	}

	@Override 
	public void onStart(Intent intent, int startId) { 
		super.onStart(intent, startId);
		
		// A request arriving while a download runs, or a null intent, is dropped without any
		// notification.
		if (!mRunning && intent != null) {	
			//以下初始化一些参数
			mIcon = intent.getIntExtra(DOWNLOAD_ICON, 0);
			mTitle = intent.getStringExtra(DOWNLOAD_TITLE);
			// A title that SclTools.isEmpty rejects is replaced by an empty string before it
			// reaches the notifications.
			if (SclTools.isEmpty(mTitle)) {
				mTitle = "";
			}
			mUrl = intent.getStringExtra(DOWNLOAD_URL);
			mPath = intent.getStringExtra(DOWNLOAD_SAVE_PATH);
			mFile = intent.getStringExtra(DOWNLOAD_SAVE_FILE);
			
			// Url, path and file are all required; if any is rejected nothing is shown and
			// mRunning stays false.
			if (!SclTools.isEmpty(mUrl) && !SclTools.isEmpty(mPath) && !SclTools.isEmpty(mFile)) {
		        Toast.makeText(this, "开始下载", Toast.LENGTH_SHORT).show();
		        
		        //实例化通知栏管理器
		        downloadNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE); 
		        //创建一个通知
		        downloadNotification = new Notification();
		        //延迟启动空intent
		        downloadIntent = new Intent();
		        // The empty broadcast intent gives the progress notification a tap target that
		        // does nothing; on success updateHandler swaps it for an install intent.
		        downloadPendingIntent = PendingIntent.getBroadcast(this, 0, downloadIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				//以下进行下载操作
		        downloadNotification.icon = mIcon;
                downloadNotification.flags = Notification.FLAG_ONGOING_EVENT;
                downloadNotification.tickerText = "开始下载";
                downloadNotification.contentView = null;
                downloadNotification.setLatestEventInfo(this, "正在下载", "...", downloadPendingIntent);
                downloadNotificationManager.notify(NOTIFICATION_ID, downloadNotification);
		        // Set after the notification is posted and before the thread starts, so a second
		        // onStart during the download is ignored.
		        mRunning = true;
		        new Thread(new Runnable() {
					// The Message is obtained once per thread and sent exactly once, either on the
					// result branch or in the catch block.
					Message message = updateHandler.obtainMessage();
		        	@Override
					public void run() {
		        		long ret = 0;
		        		try {
							mDownloadFile = new File(mPath);
							// The directory is created first, then any file of the same name is
							// deleted and recreated so the download starts from an empty file.
							mDownloadFile.mkdirs();
							mDownloadFile =
									new File(mPath + "/" + mFile);
							if (mDownloadFile.exists()) {
								mDownloadFile.delete();
							}
							mDownloadFile.createNewFile();
							ret = downloadFile(mUrl, mDownloadFile); 
		        			
							//更新UI
							if (ret > 0) {  
								message.what = DOWNLOAD_COMPLETE;  
								updateHandler.sendMessage(message);  
							} else {  
								message.what = DOWNLOAD_FAIL;  
								updateHandler.sendMessage(message);  
							}
							mRunning = false;
		        		} catch(Exception e) {
		        			e.printStackTrace();
		        			message.what = DOWNLOAD_FAIL;  
							updateHandler.sendMessage(message);
							mRunning = false;
		        		}
					}  
				  }).start();
			}
		}
	}
	
	@Override 
	public void onDestroy() { 
		super.onDestroy(); 
		
		// Resetting here lets a new download start even if the service is stopped before the
		// worker thread finishes.
		mRunning = false;
		mRemoteViews = null;
	} 
	
	/**  
	 * 下载文件  
	 * @param strURL 请求url地址  
	 * @param file 保存文件  
	 * @return 0->下载失败 >0->下载成功并返回文件大小
	 */  
	private long downloadFile(String strURL, File file) {  
		// Streams the response into file in reads of up to 1024 bytes and returns the total bytes
		// written; a 404, any exception, or a body of zero bytes yields 0. The connection, stream
		// and file are closed in finally on every path.
		long ret = 0;
		URL url = null;  
		int BUFFER_SIZE = 1024;  
		int downloadCount = 0;
		byte[] buf = new byte[BUFFER_SIZE];  
		int size = 0;  
		int length = 0;
		HttpURLConnection httpUrl = null;  
		InputStream is = null;  
		FileOutputStream fos = null;  
		long totalSize = 0;
		try {  
			url = new URL(strURL);  
			httpUrl = (HttpURLConnection)url.openConnection();  
			httpUrl.setRequestProperty("User-Agent", "PacificHttpClient");
			// Connect and read each time out after 15 seconds, which surfaces as an IOException
			// and a 0 result.
			httpUrl.setConnectTimeout(15000);
			httpUrl.setReadTimeout(15000);
			// Only 404 is checked here; other error statuses fail when getInputStream is called.
			if (httpUrl.getResponseCode() == 404) {
				throw new Exception("fail!");
			}
			is = httpUrl.getInputStream();
			// Is -1 when the server sends no length, which switches progress to a kilobyte count
			// instead of a percentage.
			length = httpUrl.getContentLength();
			fos = new FileOutputStream(file);  
			//下载文件到本地
			while ((size = is.read(buf)) > 0) {  
				fos.write(buf, 0, size);
				totalSize += size;
				//每读取50次更新一次通知
				if (downloadCount%50 == 0) {
					downloadNotification.flags = Notification.FLAG_ONGOING_EVENT;
					if (length > 0) {
						// Percentage from bytes so far over the declared length, e.g. 51200 of
						// 204800 bytes gives 0.25 * 100 = 25.
						int per = (int) (((float) totalSize / (float) length) * 100);
						downloadNotification.contentView = mRemoteViews;
						if (null != downloadNotification.contentView) {
							downloadNotification.contentIntent = downloadPendingIntent;
							downloadNotification.contentView.setImageViewResource(mIconId, mIcon);
							downloadNotification.contentView.setCharSequence(mNameId, "setText", mTitle);
							downloadNotification.contentView.setCharSequence(mInfoId, "setText", per+"%");
							downloadNotification.contentView.setProgressBar(mPbId, 100, per, false);
						} else {
							downloadNotification.setLatestEventInfo(this, "正在下载", per+"%", downloadPendingIntent);
						}
					} else {
						downloadNotification.contentView = null;
						// Without a length the text shows whole kilobytes, e.g. 150000 bytes gives
						// 146K.
						downloadNotification.setLatestEventInfo(this, "正在下载", (totalSize/1024)+"K", downloadPendingIntent);
					}
					downloadNotificationManager.notify(NOTIFICATION_ID, downloadNotification);				
				}
				downloadCount++;
			}  
			//下载完成
			ret = totalSize;
		} catch (MalformedURLException e) {  
			e.printStackTrace();  
		} catch (IOException e) {  
			e.printStackTrace();  
		} catch (Exception e) {  
			e.printStackTrace();  
		} finally {  
			if (httpUrl != null) {
				httpUrl.disconnect();  
			}
			if (is != null) {
				try {  
					is.close();  
				} catch (IOException e) {  
					e.printStackTrace();  
				}  
			}
			if (fos != null) {
				try {  
					fos.close();  
				} catch (IOException e) {  
					e.printStackTrace();  
				}  
			}
		}  
		return ret;  
	}  
	
	/**
	 * 下载结果处理UI线程
	 */
	private Handler updateHandler = new Handler() { 
		@Override 
		public void handleMessage(Message msg) { 
			switch (msg.what) { 
				case DOWNLOAD_COMPLETE:  
					// 点击安装 PendingIntent
					Uri uri = Uri.fromFile(mDownloadFile); 
					Intent installIntent = new Intent(Intent.ACTION_VIEW); 
					installIntent.setDataAndType(uri, "application/vnd.android.package-archive"); 
					// Replaces the empty broadcast target so tapping the finished notification
					// opens the saved file as an Android package.
					downloadPendingIntent = PendingIntent.getActivity(SclDownloadApkService.this, 0, installIntent, 0);
					
					// Auto-cancel replaces the ongoing flag, so the notification can be dismissed
					// and clears when tapped.
					downloadNotification.flags = Notification.FLAG_AUTO_CANCEL;
					downloadNotification.defaults = 1;
					downloadNotification.tickerText = "下载完成";
					downloadNotification.contentView = null;
					downloadNotification.setLatestEventInfo(SclDownloadApkService.this, mTitle, "下载完成, 点击安装", downloadPendingIntent);
					downloadNotificationManager.notify(NOTIFICATION_ID, downloadNotification);  
					stopSelf();  
					break; 
				 // This case has no break and falls through to default, so stopSelf runs for it
				 // and for any unknown message.
				 case DOWNLOAD_FAIL:  
					 //下载失败  
					 downloadNotification.flags = Notification.FLAG_AUTO_CANCEL;
					 downloadNotification.tickerText = "下载失败";
					 downloadNotification.contentView = null;
					 downloadNotification.setLatestEventInfo(SclDownloadApkService.this, mTitle, "下载失败", downloadPendingIntent);
					 downloadNotificationManager.notify(NOTIFICATION_ID, downloadNotification);  
				 default: 
					 stopSelf(); 
					 break; 
			} 
		} 
	}; 
}
