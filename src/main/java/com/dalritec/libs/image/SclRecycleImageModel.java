/*
 * Recycles queued Bitmaps on a background AsyncTask, one every 100 ms, so the caller's thread only
 * enqueues them. appendBitmap adds a bitmap under the sync lock and calls start, which creates a
 * RecycleTask only when none is running. The task takes bitmaps from the head of the list until it
 * reads the list as empty.
 */
package com.dalritec.libs.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SclRecycleImageModel {
	protected byte[] sync = new byte[1];
    protected int mItemsSize = 0;
    protected List<Bitmap> mItems;
    protected RecycleTask mRecycleTask;
    protected Context mContext;
    
    public SclRecycleImageModel(Context context) {
		mContext = context;
        mItems = new ArrayList<Bitmap>();
	}
    
	public void start() {
		if (mRecycleTask == null) {
			mRecycleTask = new RecycleTask();
			mRecycleTask.execute();
		}
	}
    
    /**
     * Null bitmaps and bitmaps already queued are dropped, so this queue never recycles the same
     * one twice; a non-empty queue triggers start.
     */
    public void appendBitmap(Bitmap bitmap) {
		synchronized (sync) {
			if (bitmap != null && !mItems.contains(bitmap)) {
				mItems.add(bitmap);
			}
		}

		synchronized (sync) {
			mItemsSize = mItems.size();
		}

		if (mItemsSize > 0) {
			this.start();
		}
	}
    
    public int getRecycleSize() {
		int ret = 0;
		synchronized (sync) {
			ret = mItems.size();
		}
		return ret;
	}
    
    protected class RecycleTask extends AsyncTask<String, String, String> {
    	protected Bitmap mTmpRecycle;
    	
    	public RecycleTask() {
    		mTmpRecycle = null;
    	}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.i("SclRecycleImageModel", "------------------------------- Start");
		}

		@Override
		protected String doInBackground(String... params) {
			synchronized (sync) {
				mItemsSize = mItems.size();
			}
			while (mItemsSize > 0) {
				synchronized (sync) {
					if (mItemsSize > 0) {
						mTmpRecycle = mItems.get(0);
						mItems.remove(0);
					}
				}
				
				// Bitmaps already recycled elsewhere are skipped.
				if (mItemsSize > 0 && mTmpRecycle != null && !mTmpRecycle.isRecycled()) {
					mTmpRecycle.recycle();
				}
				
				synchronized (sync) {
					mItemsSize = mItems.size();
				}
				
				// 在循环过程中，如果循环过程过快会对APP造成不必要负担，
				// 应该在每次循环体结束时候做短暂时间片停留。
				mTmpRecycle = null;
				try {
					Thread.sleep(100);
				} catch (Exception e) {}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Cleared so a later appendBitmap can start a new task; bitmaps appended after the
			// loop read zero wait until then.
			mRecycleTask = null;
			Log.i("SclRecycleImageModel", "------------------------------- Stop");
		}
    }
}
