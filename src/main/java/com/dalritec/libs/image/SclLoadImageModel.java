/*
 * Runs queued Load callbacks one after another on a background AsyncTask, pausing 100 ms between
 * them. appendLoad adds a callback under the sync lock and calls start, which creates a LoadTask
 * only when none is running. Each callback that returns true from onLoading triggers a broadcast
 * of the finish action, carrying the flag given to the constructor so receivers can tell which
 * model finished.
 */
package com.dalritec.libs.image;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SclLoadImageModel {
	public static final String BROADCAST_IMAGE_LOADED_FINISH = "com.example.imagelib.BROADCAST_IMAGE_LOADED_FINISH";
	public static final String LOAD_FLAG = "load_flag";
    protected Context mContext;
	protected byte[] sync = new byte[1];
    protected int mItemsSize = 0;
    protected List<Load> mItems;
    protected LoadTask mLoadTask;
    protected String mFlag;
    
    /**
     * onLoading runs on the background thread; returning true announces completion with a
     * broadcast, and returning false sends nothing.
     */
    public static interface Load {
    	public boolean onLoading();
    }
    
    public SclLoadImageModel(Context context, String flag) {
		mContext = context;
        mFlag = flag;
        mItems = new ArrayList<Load>();
	}
    
	public void start() {
		if (mLoadTask == null) {
			mLoadTask = new LoadTask();
			mLoadTask.execute();
		}
	}
	
	/**
	 * Empties the queue; a callback already running still completes, and the loop then ends.
	 */
	public void stop() {
		synchronized (sync) {
			mItems.clear();
		}
	}
    
    /**
     * Null callbacks and ones already queued, judged by equals, are dropped; a non-empty queue
     * triggers start.
     */
    public void appendLoad(Load load) {
		synchronized (sync) {
			if (load != null && !mItems.contains(load)) {
				mItems.add(load);
			}
		}

		synchronized (sync) {
			mItemsSize = mItems.size();
		}

		if (mItemsSize > 0) {
			this.start();
		}
	}
    
    public int getLoadSize() {
		int ret = 0;
		synchronized (sync) {
			ret = mItems.size();
		}
		return ret;
	}
    
    protected class LoadTask extends AsyncTask<String, String, String> {
    	protected Load mTmpLoad;
    	
    	public LoadTask() {
    		mTmpLoad = null;
    	}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.i("SclLoadImageModel", "------------------------------- Start");
		}

		@Override
		protected String doInBackground(String... params) {
			synchronized (sync) {
				mItemsSize = mItems.size();
			}
			while (mItemsSize > 0) {
				synchronized (sync) {
					if (!mItems.isEmpty()) {
						mTmpLoad = mItems.get(0);
						mItems.remove(0);
					}
				}
				
				// The size was read before removal, so the last queued callback still passes this
				// check.
				if (mItemsSize > 0 && mTmpLoad != null && mTmpLoad.onLoading()) {
					Intent bi = new Intent(BROADCAST_IMAGE_LOADED_FINISH);
					bi.putExtra(LOAD_FLAG, mFlag);
					mContext.sendBroadcast(bi);
				}
				
				synchronized (sync) {
					mItemsSize = mItems.size();
				}
				
				// 在循环过程中，如果循环过程过快会对APP造成不必要负担，
				// 应该在每次循环体结束时候做短暂时间片停留。
				mTmpLoad = null;
				try {
					Thread.sleep(100);
				} catch (Exception e) {}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Cleared so the next appendLoad or start can create a new task; loads appended after
			// the loop read zero stay queued until then.
			mLoadTask = null;
			Log.i("SclLoadImageModel", "------------------------------- Stop");
		}
    }
}
