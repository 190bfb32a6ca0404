/*
 * Queues Load jobs and runs each job's onLoading on one AsyncTask background thread, one job at a
 * time with a 100 ms pause between them. appendLoad adds a job under the sync lock and calls
 * start(), which creates a LoadTask only if none is running. Each successful job sends a broadcast
 * carrying the mFlag given at construction, so receivers can tell which helper finished.
 */
package com.quavitia.dalritec.plane.model;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载图片管理器
 */
public class SclLoadImageHelper {
	/** 广播，图片加载完成通知 */
	public static final String BROADCAST_IMAGE_LOADED_FINISH = "com.quavitia.dalritec.BROADCAST_IMAGE_LOADED_FINISH";
	/** sendBroadcast 内置参数标示，数据为加载器的标示 */
	public static final String LOAD_FLAG = "load_flag";
	
	/**
	 * 定义加载接口
	 * 		在onLoading 中应该执行读取图片，索引等操作，本质是耗时性操作
	 */
	public interface Load {
		/** 
		 * 此函数在后台线程中执行，具体的加载方法请实现 
		 * return 加载是否成功
		 */
		public boolean onLoading();
	}
	
	// ------------------------------- body ------------------------------------
	protected Context mContext;
	/**
	 * Pending jobs, guarded by sync because the UI thread appends and clears while the task
	 * removes.
	 */
	protected List<Load> mItems;
	protected String mFlag;
	protected byte [] sync = new byte[0];
	protected int mItemsSize = 0;
	/**
	 * Non-null while a task runs; start() checks it to keep a single task.
	 */
	protected LoadTask mLoadTask;
	
	/**
	 * @param flag -- 标示是那些执行类加载完成---用以区分
	 */
	public SclLoadImageHelper(Context context, String flag) {
		mContext = context;
		mFlag = flag;
		mItems = new ArrayList<Load>();
	}
	
	/**
	 * 实现图片的异步加载， 因为读取图片是个耗时性工作，如列表adapterView getView函数
	 */
	protected class LoadTask extends AsyncTask<String, String, String> {
		protected Load mTmpLoad = null;
		
		@Override
		protected void onPreExecute() { // 在doInBackground执行前回调
			super.onPreExecute();
			Log.i("SclLoadImageModel", "------------------------------- Start");
		}
		
		@Override
		protected String doInBackground(String... params) {
			synchronized(sync) {
				mItemsSize = mItems.size();
			}
			while(mItemsSize > 0) {
				// 拿出一个加载项
				synchronized(sync) {
					// The head is taken and removed in one locked block. If stop() has emptied the
					// list, mTmpLoad stays null and no job runs.
					if(!mItems.isEmpty()) {
						mTmpLoad = mItems.get(0);
						mItems.remove(0);
					}
				}
				if(mItemsSize > 0 && mTmpLoad != null) {
					// A failed job sends nothing, so receivers hear only of successes.
					if(mTmpLoad.onLoading()) { // 加载图片成功，只有成功的时候才会回调
						Intent bi = new Intent(BROADCAST_IMAGE_LOADED_FINISH);
						bi.putExtra(LOAD_FLAG, mFlag);
						mContext.sendBroadcast(bi);
					}
				}
				
				synchronized(sync) {
					mItemsSize = mItems.size();
				}
				
				mTmpLoad = null;
				// 休息一会
				try {
					Thread.sleep(100);
				} catch (Exception e) {
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) { // doInBackground 执行后回调
			super.onPostExecute(result);
			// Clearing the field lets the next start() create a task. Jobs appended after the loop
			// ended stay queued until appendLoad or start is called again.
			mLoadTask = null;
			Log.i("SclLoadImageModel", "------------------------------- Stop");
		}
	}
	
	/**
	 * 启动图片加载器
	 */
	public void start() {
		if(mLoadTask == null) {
			mLoadTask = new LoadTask();
			mLoadTask.execute(new String[] {});
		}
	}
	
	/**
	 * 停止图片加载器 ，将已经追加到当前、还没来得及加载的图片全部丢弃
	 */
	public void stop() {
		synchronized(sync) {
			mItems.clear();
		}
	}
	
	/**
	 * 此函数将待加载项添加到加载队列
	 */
	public void appendLoad(Load load) {
		synchronized(sync) {
			// null jobs, and jobs equal to one already queued (by the job's own equals), are
			// ignored.
			if(load != null &&	!mItems.contains(load)) { // 添加到待加载队列
				mItems.add(load);
			}
		}
		synchronized(sync) {
			mItemsSize = mItems.size();
		}
		/** -- 启动加载程序 --  */
		if(mItemsSize > 0) {
			this.start();
		}
	}
	
	/**
	 * 返回添加后的长度
	 */
	public int getLoadSize() {
	synchronized(sync) {
		return mItems.size();
	}
	}
}
