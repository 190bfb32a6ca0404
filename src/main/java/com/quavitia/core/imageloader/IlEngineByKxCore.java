/*
 * Downloads images through a KxActModel or through a download service, and hands finished files to
 * the shared onResponse. The constructor registers a broadcast receiver at once, so close must be
 * called to unregister it. addTask records the target directory under the MD5 of the URL before
 * sending the download bean. A finish broadcast is accepted only when it carries this engine's
 * flag and its name and path match a recorded task.
 */
package com.quavitia.core.imageloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.quavitia.core.KxActModel;
import com.quavitia.core.download.DownloadBeanImpl;
import com.quavitia.core.download.KxDownloadBean;

public class IlEngineByKxCore extends AbstractImageloaderEngine implements ImageloaderEngine {
	private static final String DOWNLOADFLAG = "Imageloader";
	private BroadcastReceiver mReceiver;
	private KxActModel mActModel;
	private Context context;
	private String appDataPath= "";
	/**
	 * Maps each MD5 file name to the directory it was sent to; a repeat request for the same URL
	 * replaces the earlier entry.
	 */
	private final Map<String, String> mTaskPaths = Collections.synchronizedMap(new HashMap<String, String>());
	
	private String sdPath = "/sdcard";
	private String rootPath = sdPath + "/quavitia";
	private String hotelRootPath = rootPath + "/apps";
	private String imagePath = hotelRootPath + "/image";
	
	
	public IlEngineByKxCore(KxActModel kxActModel, Context context,Imageloader imageloader) {
		this(context,imageloader);
		mActModel=kxActModel;
	}
	
	
	public IlEngineByKxCore(Context context,Imageloader imageloader) {
		super(imageloader);
		this.context=context;
		appDataPath=context.getFilesDir().getAbsolutePath();
		mImageloader=imageloader;
		// Registration happens inside the constructor, so every engine holds a receiver until
		// close or finalize runs.
		init();
	}
	
	@Override
	public void init() {
		mReceiver=new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if ("com.quavitia.core.download.BROADCAST_DOWNLOADED_FINISH".equals(intent.getAction())) {
					// 下载完成的任务
					DownloadBeanImpl bean = intent.getParcelableExtra("com.quavitia.core.download.KxDownloadService.DownloadBean");
					// Beads submitted by addTask carry DOWNLOADFLAG; broadcasts with another flag,
					// and START broadcasts, fall through with no action.
					if (DOWNLOADFLAG.equals(bean.downloadFlag())) {
						// 下载图片后，刷新内存缓存LRU，显示图片
						onResponse(bean);
					}
				}
				
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.quavitia.core.download.BROADCAST_DOWNLOADED_START");
		filter.addAction("com.quavitia.core.download.BROADCAST_DOWNLOADED_FINISH");
		
		context.registerReceiver(mReceiver, filter);
	}
	
	@Override
	public void close() {
		if(mReceiver!=null){
			context.unregisterReceiver(mReceiver);
			mReceiver=null;
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		close();
	}
	
	@Override
	public void addTask(String url) {
		addTask(url,null);
	}
	
	@Override
	public void addTask(final String url,final String path) {
				// A null path falls back to getImagePath, which picks external storage or the app
				// files directory at call time.
				final String targetPath = path==null?getImagePath():path;
				mTaskPaths.put(Utils.MD5(url), targetPath);
				KxDownloadBean bean = new BaseKxDownloadBean() {
					@Override
					public String url() {
						return url;
					}
					
					@Override
					public String path() {
						return targetPath;
					}
					
					@Override
					public String name() {
						return Utils.MD5(url);
					}
					
					@Override
					public String downloadFlag() {
						return DOWNLOADFLAG;
					}
				};
				
				// Without a KxActModel, the service action is read from the
				// DOWNLOAD_SERVICE_ACTION meta-data of the app, and a RuntimeException is thrown
				// when the app has no meta-data.
				if (mActModel != null) {
					mActModel.startDownload(bean);
				} else {
					
					try {
						ApplicationInfo ai = context.getPackageManager()
								.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
						if (ai != null) {
							Bundle b = ai.metaData;
							if (b == null) {
								throw new RuntimeException("");
							}
							String DownloadServiceAction = b.getString("DOWNLOAD_SERVICE_ACTION");
							Intent di = new Intent(DownloadServiceAction);
							di.putExtra("com.quavitia.core.download.KxDownloadService.DownloadBean", new DownloadBeanImpl(bean));
							context.startService(di);
						}
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
	}
	
	public void onResponse(DownloadBeanImpl bean){
		String key=bean.name();
		String path=bean.path();
		// Drops broadcasts with no name or path, and those whose path differs from what addTask
		// recorded for that name.
		if (key == null || path == null || !path.equals(mTaskPaths.get(key))) {
			return;
		}
		super.onResponse(key, path);
		
		
	}
	
	/**
	 * External storage gives /sdcard/quavitia/apps/image; otherwise the app's internal files
	 * directory is used.
	 */
	public String getImagePath(){
        boolean sdused = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		//如果外部存储可用，则使用外部存储进行文件的读取缓存
		return sdused ? imagePath : appDataPath;	
	}
	
	
	/**
	 * Fixes the options shared by every image download: no progress display, no title,
	 * checkFileExists true and a timeout of 0.
	 */
	abstract class BaseKxDownloadBean implements KxDownloadBean{
		@Override
		public abstract String url();
		@Override
		public abstract String path();
		@Override
		public abstract String name();
		@Override
		public abstract String downloadFlag();
		@Override
		public boolean showDownloadProgress() {
			return false;
		}
		@Override
		public String showDownloadTitle() {
			return null;
		}
		@Override
		public boolean checkFileExists() {
			return true;
		}
		@Override
		public long timeout() {
			return 0;
		}
	}
	
	
}
