/*
 * Runs queued image-load jobs one at a time on a single background AsyncTask and broadcasts each
 * job's flag when its onLoading returns true. appendLoad adds a job unless an equal one is waiting
 * and starts the worker if none exists. The worker loops until the list is empty, pausing 100 ms
 * between jobs, then clears mLoadTask so a later append starts a new worker. stop() only empties
 * the list, so the worker exits after its current job.
 */
package com.quavitia.core.download;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

public class KxLoadImageHelper {

    // 注册这种类型的广播，可以接收到要处理的Flag
    public static final String BROADCAST_IMAGE_LOADED_FINISH = "com.quavitia.dalritec.BROADCAST_IMAGE_LOADED_FINISH";
    public static final String LOAD_FLAG = "load_flag";

    /**
     * Lock guarding mItems and mItemsSize, which are shared between the caller's thread and the
     * worker.
     */
    protected byte[] sync = new byte[1];
    protected List<KxLoadBean> mItems;
    protected int mItemsSize = 0;

    protected LoadTask mLoadTask;
    protected Context mContext;

    public KxLoadImageHelper(Context context) {
        mContext = context;
        mItems = new ArrayList<KxLoadBean>();
    }

    public void start() {
        // An AsyncTask can run only once, so a new LoadTask is created whenever the previous one
        // has finished and cleared mLoadTask.
        if (mLoadTask == null) {
            mLoadTask = new LoadTask();
            mLoadTask.execute();
        }
    }

    public void stop() {
        synchronized (sync) {
            mItems.clear();
        }
    }

    public void appendLoad(KxLoadBean load) {
        synchronized (sync) {
            if (load != null && !mItems.contains(load)) {
                mItems.add(load);
            } 
        }
        synchronized (sync) {
            mItemsSize = mItems.size();
            
        }   
        if (mItemsSize > 0) {
            start();
        }
    }

    public int getLoadSize() {
        synchronized (sync) {
            return mItems.size();
        }
        
    }

    protected class LoadTask extends AsyncTask<String, String, String> {
        protected KxLoadBean mTmpLoad = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            synchronized (sync) {
                mItemsSize = mItems.size();
            }
            // The loop condition reads the snapshot refreshed under the lock at the end of each
            // pass.
            while (mItemsSize > 0) {
                synchronized (sync) {
                    if (mItemsSize > 0) {
                        mTmpLoad = mItems.get(0);
                        mItems.remove(0);
                    }
                }
                if (mItemsSize > 0 && mTmpLoad != null) {
                    // onLoading runs on the worker thread outside the lock, so callers can append
                    // while a job is loading.
                    if (mTmpLoad.onLoading()) {
                        Intent bi = new Intent(BROADCAST_IMAGE_LOADED_FINISH);
                        bi.putExtra(LOAD_FLAG, mTmpLoad.imageLoadFlag());
                        mContext.sendBroadcast(bi);
                    }
                }

                synchronized (sync) {
                    mItemsSize = mItems.size();
                }
                mTmpLoad = null;
                try {
                    // Pause between jobs. An interruption is ignored and the loop goes on.
                    Thread.sleep(100);

                } catch (Exception e) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the main thread once the list is empty, letting the next start() create a
            // fresh task.
            mLoadTask = null;
        }

    }

    /**
     * Contract for a queued job. onLoading does the work on the worker thread and returns true to
     * have imageLoadFlag broadcast under LOAD_FLAG.
     */
    public interface KxLoadBean {

        /*
         * 执行加载，返回true时发送加载完成广播
         */
        boolean onLoading();

        /*
         * 判断图片文件是否存在
         */
        boolean imageFileExists();

        /*
         * 获取图片的标识
         */
        String imageLoadFlag();

    }
}
