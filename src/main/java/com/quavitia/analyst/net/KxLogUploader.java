/*
 * Moves a pending event log file aside for upload, either once or on a repeating timer, depending
 * on the upload type in the KxConfig. init must supply the context and config before start,
 * because start reads both from static fields.
 */
package com.quavitia.analyst.net;

import android.content.Context;

import com.quavitia.analyst.bean.KxConfig;
import com.quavitia.analyst.utils.NetworkUtils;
import com.quavitia.analyst.utils.Utils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * 
 * 类名:   KxLogUploader
 * 包名:   com.quavitia.analyst.net
 * 描述:   日志上传类
 */
public class KxLogUploader implements KxLoader{
	private static KxLogUploader mKxLogUploader;
	private static KxConfig mKxConfig;
	private static Context mContext;
	protected static final String TAG = null;
	
	private KxLogUploader() {
		
	}

	public static void init(Context mContext, KxConfig kxConfig) {
		KxLogUploader.mKxConfig = kxConfig;
		KxLogUploader.mContext = mContext;
	}
	
	public static KxLogUploader getInstance() {
		if(mKxLogUploader == null) {
			mKxLogUploader = new KxLogUploader();
		}
		return mKxLogUploader;
	}
	
	@Override
	public void start() {
		String eventLogPath = Utils.getEventLogPath(mContext);
		final String wait4uploadFile = eventLogPath+"/log";
		String uploadType = mKxConfig.getUploadType();
		long intervalUploadTime = mKxConfig.getIntervalUpload();
		// Type "1" processes the file once, immediately. Type "2" schedules the work 1000 ms from
		// now and then every intervalUpload milliseconds, which must be positive or Timer.schedule
		// throws. Any other value does nothing.
		if("1".equals(uploadType)){
			uploadFile(wait4uploadFile);
		}else if("2".equals(uploadType)) {
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					uploadFile(wait4uploadFile);
				}
			}, 1000, intervalUploadTime);
		}
	}
	
	public void uploadFile(String wait4uploadFile) {
		if(NetworkUtils.isNetworkAvailable(mContext)) {//检测网络状态，可用时才处理
			//检测文件状态
			String uploadingFile = wait4uploadFile + ".downloading";
			File waitfile = new File(wait4uploadFile);//等待上传的日志文件，存在时重命名为uploadingFile文件
			if(waitfile.exists()) {//待上传文件存在
				File uploadFile = new File(uploadingFile);//已改名为正在上传的文件
				if(uploadFile.exists()) {//正在上传的文件已存在，先处理该文件
					uploadFile(uploadingFile);
				}
				// Renaming the pending file to the .downloading name means later log writes start
				// a fresh log file instead of touching the one being processed.
				waitfile.renameTo(uploadFile);//修改名称，避免上传冲突
			}
		}
	}

}
