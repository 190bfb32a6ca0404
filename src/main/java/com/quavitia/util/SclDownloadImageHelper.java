/*
 * Downloads a queue of images one at a time on a background AsyncTask and reports each result with
 * a broadcast carrying the image's mFlag. appendImage adds an Image to the shared list mItems
 * under the sync lock and calls start, which launches a DownloadTask only when none is running.
 * The task removes items from the front of the list until it is empty, and when it finishes it
 * checks the list again and restarts itself if items arrived. Each image is saved to a file when a
 * path is known, or else sent as a Bitmap inside the broadcast. Progress goes to the optional
 * StatusListener as the batch total and the number still queued.
 */
package com.quavitia.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 图片下载处理辅助类
 */
public class SclDownloadImageHelper {

    /**
     * Applied in the constructor as both the connect timeout and the socket read timeout, in
     * milliseconds.
     */
    protected static final int TIMEOUT = 15000;
    /**
     * Only a 200 status counts as success; any other code makes both download methods give up.
     */
    protected static final int HTTP_STATUS_CODE = 200;
    protected HttpParams httpParames = new BasicHttpParams();

    public static final String BROADCAST_IMAGE_DOWNLOADED_FINISH = "com.quavitia.dalritec.BROADCAST_IMAGE_DOWNLOADED_FINISH";
    public static final String BROADCAST_IMAGE_DOWNLOADED_FAILED = "com.quavitia.dalritec.BROADCAST_IMAGE_DOWNLOADED_FAILED";
    public static final String IMAGE_DATA = "image_data";
    /**
     * 512 * 1024 = 524,288 bytes; an in-memory Bitmap larger than this is scaled down before it is
     * broadcast.
     */
    protected static final int MAX_BROADCAST_BITMAP_BYTES = 512 * 1024;
    public static final String IMAGE_FLAG = "image_flag";

    protected DownloadTask mDownloadTask;
    protected List<Image> mItems;
    protected Context mContext;

    protected String mSavePath;

    protected StatusListener mStatusListener;

    /**
     * Lock guarding mItems, which is shared by the caller's thread (appendImage, stop,
     * getImageSize) and the task's background thread.
     */
    protected byte[] sync = new byte[0];

    /**
     * Total of the current batch, fixed when its first item is taken and reset to 0 once the list
     * empties, so the next batch records a new total.
     */
    protected int mItemsOldSize = 0;
    /**
     * Last size read from mItems; the task's loop runs while it is above zero.
     */
    protected int mItemsSize = 0;

    /**
     * 图片下载处理状态监听器
     */
    public interface StatusListener {
        /**
         * 图片开始下载处理
         * 
         * @param size 准备处理图片的总数
         */
        void onDownloadStart(int size);

        /**
         * 正在下载中...
         * 
         * @param oldSize 准备处理图片总数
         * @param size 目前剩余处理图片数量
         */
        void onDownloading(int oldSize, int size);

        /**
         * 图片已经下载完毕
         */
        void onDownloadStop();
    }

    /**
     * 图片Class类
     */
    public static class Image {
        /**
         * 下载后保存的名字
         */
        public String mName;

        /**
         * 任务Flag
         */
        public String mFlag;

        /**
         * 图片下载链接地址
         */
        public String mUrl;

        /**
         * 图片保存路径. 为null或""时使用默认保存路径；两者都为空则不保存到文件里
         */
        public String mPath;

        /**
         * 是否检查文件存在，如果存在就不下载
         */
        public boolean mCheckFileExists = true;

        /**
         * 文件过期时间，毫秒
         */
        public long mTimeout = 0;

        /**
         * 其他用户信息Object
         */
        public Object mObj;

        /**
         * Two Images are equal when flag, path, name and url all match, ignoring mCheckFileExists,
         * mTimeout and mObj; appendImage relies on this to drop repeated requests.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null || !(o instanceof Image))
                return false;
            Image i = (Image) o;
            return TextUtils.equals(i.mFlag, mFlag) && TextUtils.equals(i.mPath, mPath)
                    && TextUtils.equals(i.mName, mName) && TextUtils.equals(i.mUrl, mUrl);
        }

        /**
         * Combines the same four fields that equals compares, so equal Images give equal hashes.
         */
        @Override
        public int hashCode() {
            return mFlag.hashCode() * 37 + mPath.hashCode() + mName.hashCode() + mUrl.hashCode();
        }
    }

    /**
     * 
     * @param context 上下文对象
     */
    public SclDownloadImageHelper(Context context) {
        // Every DefaultHttpClient the download methods create reuses httpParames, so these
        // timeouts apply to all requests.
        HttpConnectionParams.setConnectionTimeout(httpParames, TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParames, TIMEOUT);

        mContext = context;
        mItems = new ArrayList<Image>();
    }

    /**
     * Decodes the response body straight into a Bitmap without writing a file; returns null for an
     * empty url, a non-200 status, a missing body, a body BitmapFactory cannot decode, or any
     * exception, which also aborts the request.
     */
    protected Bitmap downloadBitmapFromHttpServer(String url) {
        Bitmap bitmap = null;

        if (isEmpty(url)) {
            return bitmap;
        }

        HttpGet httpGet = new HttpGet(url);
        DefaultHttpClient httpClient = new DefaultHttpClient(httpParames);

        try {
            HttpResponse httpResponse = httpClient.execute(httpGet);
            if (HTTP_STATUS_CODE != httpResponse.getStatusLine().getStatusCode()) {
                return bitmap;
            }
            HttpEntity entity = httpResponse.getEntity();
            if (entity != null) {
                InputStream is = null;
                try {
                    is = entity.getContent();
                    bitmap = BitmapFactory.decodeStream(is);
                } finally {
                    if (is != null) {
                        is.close();
                    }
                    entity.consumeContent();
                }
            }

        } catch (Exception e) {
            httpGet.abort();
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Streams the body of url into path/name and returns true only after the bytes are written and
     * flushed; an empty argument, a non-200 status or a missing body gives false.
     */
    protected boolean downloadBitmapFromHttpServer(String url, String path, String name) {
        if (isEmpty(url) || isEmpty(path) || isEmpty(name)) {
            return false;
        }

        HttpGet httpGet = new HttpGet(url);
        DefaultHttpClient httpClient = new DefaultHttpClient(httpParames);

        try {
            HttpResponse httpResponse = httpClient.execute(httpGet);
            if (HTTP_STATUS_CODE != httpResponse.getStatusLine().getStatusCode()) {
                return false;
            }
            HttpEntity entity = httpResponse.getEntity();
            if (entity != null) {
                InputStream is = null;
                File file = new File(path + "/" + name);

                if (file == null) {
                    return false;
                }

                // Any older copy is removed first so the new file is written from scratch.
                if (file.exists()) {
                    file.delete();
                }

                if (file.createNewFile() == false) {
                    return false;
                }

                FileOutputStream fos = new FileOutputStream(file);
                byte[] buff = new byte[1024];
                int lenght = 0;
                try {
                    is = entity.getContent();
                    while ((lenght = is.read(buff, 0, buff.length)) > 0) {
                        fos.write(buff, 0, lenght);
                    }
                    fos.flush();
                    // The finally block still closes both streams and consumes the body before
                    // this true reaches the caller.
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed read deletes the partly written file so a later existence check
                    // does not count it as present; the method then falls through to false.
                    file.delete();
                } finally {
                    if (is != null) {
                        is.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                    entity.consumeContent();
                }
            }
        } catch (Exception e) {
            httpGet.abort();
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 设置默认保存的路径
     * 
     * @param path 路径
     */
    public void setSavePath(String path) {
        mSavePath = path;
    }

    /**
     * 设置图片下载处理状态监听器
     * 
     * @param listener 图片下载处理状态监听器对象
     */
    public void setStatusListener(StatusListener listener) {
        mStatusListener = listener;
    }

    /**
     * 开始下载图片任务
     */
    public void start() {
        // Only one task runs at a time; while one is active, new items just join mItems and are
        // taken by the running loop.
        if (mDownloadTask == null) {
            mDownloadTask = new DownloadTask();
            mDownloadTask.execute();
        }
    }

    /**
     * 停止下载任务，停止后，需要重新append图片任务才能开启
     */
    public void stop() {
        // With the list empty, the running loop stops after the image it is handling, which is
        // still completed and broadcast.
        synchronized (sync) {
            mItems.clear();
        }
    }

    /**
     * 添加图片URL,适合已经设置过保存路径的模式
     * 
     * @param image 图片对象
     */
    public void appendImage(Image image) {
        synchronized (sync) {
            // Null images and duplicates by equals are not added.
            if (image != null && !mItems.contains(image)) {
                mItems.add(image);
            }
        }

        synchronized (sync) {
            mItemsSize = mItems.size();
        }

        // Starts only if something is queued; start itself ignores the call while a task is
        // running.
        if (mItemsSize > 0) {
            start();
        }
    }

    /**
     * 获取所有批准下载图片数量
     * 
     * @return 图片总数
     */
    public int getImageSize() {
        synchronized (sync) {
            return mItems.size();
        }
    }

    /**
     * Null, a string of only spaces, and "null" in any letter case all count as empty, so "  " and
     * "NULL" are treated as missing.
     */
    private boolean isEmpty(String str) {
        return str == null || "".equals(str.replaceAll(" ", "")) || "null".equals(str.toLowerCase());
    }

    /**
     * 图片下载处理异步任务
     */
    protected class DownloadTask extends AsyncTask<String, Integer, String> {

        private Image mDownloadTmpImage = null;

        /**
         * Runs on the main thread before the loop and reports the queue size at that moment
         * through onDownloadStart.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            synchronized (sync) {
                mItemsSize = mItems.size();
            }
            if (mStatusListener != null) {
                mStatusListener.onDownloadStart(mItemsSize);
            }
            Log.i("SclDownloadImageModel", "------------------------------- Start");
        }

        @Override
        protected String doInBackground(String... params) {

            synchronized (sync) {
                mItemsSize = mItems.size();
            }
            // Trace for three queued images: mItemsOldSize becomes 3, the first image is removed
            // and handled and (3, 2) is published, then (3, 1), then (3, 0), after which
            // mItemsOldSize returns to 0 and the loop ends.
            while (mItemsSize > 0) {

                if (mItemsOldSize <= 0 && mItemsSize > 0) {
                    mItemsOldSize = mItemsSize;
                }

                synchronized (sync) {
                    mItemsSize = mItems.size();
                }

                synchronized (sync) {
                    mItemsSize = mItems.size();
                    if (mItemsSize > 0) {
                        // mItemsSize keeps the size read before removal, so the check below still
                        // passes when the last image has just been taken.
                        mDownloadTmpImage = mItems.get(0);
                        mItems.remove(0);
                    }
                }

                if ((mItemsSize > 0) && (mDownloadTmpImage != null)
                        && (!isEmpty(mDownloadTmpImage.mName))
                        && (!isEmpty(mDownloadTmpImage.mUrl))) {

                    String path = "";

                    // Uses the image's own mPath, else mSavePath, else leaves the path empty,
                    // which makes the picture go out in memory instead of to a file.
                    if (!isEmpty(mDownloadTmpImage.mPath)) {
                        path = mDownloadTmpImage.mPath;
                    } else if (!isEmpty(mSavePath)) {
                        path = mSavePath;
                    }

                    if (mDownloadTmpImage.mCheckFileExists) {
                        File file = new File(path + "/" + mDownloadTmpImage.mName);
                        if (file != null && file.exists()) {
                            long sum = file.lastModified() + mDownloadTmpImage.mTimeout;
                            // The file counts as fresh when mTimeout is 0 or less, or when it was
                            // modified within the last mTimeout milliseconds: with 60000, a file
                            // written 30 seconds ago is kept and one from 90 seconds ago is
                            // fetched again. A kept image sends no broadcast but still reports
                            // progress.
                            if (mDownloadTmpImage.mTimeout <= 0 || sum >= System.currentTimeMillis()) {
                                synchronized (sync) {
                                    mItemsSize = mItems.size();
                                }
                                if (mStatusListener != null && (mItemsOldSize > 0)
                                        && (mItemsSize >= 0)) {
                                    publishProgress(mItemsOldSize, mItemsSize);
                                }
                                if ((mItemsOldSize > 0) && (mItemsSize <= 0)) {
                                    mItemsOldSize = mItemsSize;
                                }
                                mDownloadTmpImage = null;
                                continue;
                            }
                        }
                    }

                    if (isEmpty(path)) {
                        Bitmap b = downloadBitmapFromHttpServer(mDownloadTmpImage.mUrl);
                        if (b != null) {
                            // The Bitmap extra travels whole in the broadcast's binder transaction,
                            // which holds about 1 MB, so a larger picture is scaled down to fit.
                            if (b.getByteCount() > MAX_BROADCAST_BITMAP_BYTES) {
                                // Scaling both sides by the square root of the byte ratio brings
                                // the byte count down to the limit: a 1000x1000 bitmap of
                                // 4,000,000 bytes gets a factor of about 0.362 and becomes
                                // 362x362, or 524,176 bytes. Math.max keeps each side at least 1
                                // pixel.
                                double scale = Math.sqrt((double) MAX_BROADCAST_BITMAP_BYTES / b.getByteCount());
                                Bitmap scaled = Bitmap.createScaledBitmap(b, Math.max(1, (int) (b.getWidth() * scale)), Math.max(1, (int) (b.getHeight() * scale)), true);
                                b.recycle();
                                b = scaled;
                            }
                            Intent bi = new Intent(BROADCAST_IMAGE_DOWNLOADED_FINISH);
                            bi.putExtra(IMAGE_DATA, b);
                            bi.putExtra(IMAGE_FLAG, mDownloadTmpImage.mFlag);
                            mContext.sendBroadcast(bi);
                            b.recycle();
                        } else {
                            Intent bi = new Intent(BROADCAST_IMAGE_DOWNLOADED_FAILED);
                            bi.putExtra(IMAGE_FLAG, mDownloadTmpImage.mFlag);
                            mContext.sendBroadcast(bi);
                        }
                    } else if (downloadBitmapFromHttpServer(mDownloadTmpImage.mUrl, path,
                            mDownloadTmpImage.mName)) {
                        // In file mode the success broadcast carries only the flag; the picture is
                        // in the chosen path under mName.
                        Intent bi = new Intent(BROADCAST_IMAGE_DOWNLOADED_FINISH);
                        bi.putExtra(IMAGE_FLAG, mDownloadTmpImage.mFlag);
                        mContext.sendBroadcast(bi);
                    } else {
                        Intent bi = new Intent(BROADCAST_IMAGE_DOWNLOADED_FAILED);
                        bi.putExtra(IMAGE_FLAG, mDownloadTmpImage.mFlag);
                        mContext.sendBroadcast(bi);
                    }
                }

                synchronized (sync) {
                    mItemsSize = mItems.size();
                }
                // Reported after every handled item, failed or not, as (batch total, items still
                // queued).
                if (mStatusListener != null && (mItemsOldSize > 0)
                        && (mItemsSize >= 0)) {
                    publishProgress(mItemsOldSize, mItemsSize);
                }
                if ((mItemsOldSize > 0) && (mItemsSize <= 0)) {
                    mItemsOldSize = mItemsSize;
                }
                mDownloadTmpImage = null;

                try {
                    // Pauses 100 ms between images.
                    Thread.sleep(100);
                } catch (Exception e) {
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Delivered on the main thread, like onDownloadStart and onDownloadStop.
            if (mStatusListener != null) {
                mStatusListener.onDownloading(values[0], values[1]);
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Cleared before the listener runs so that start, here or from appendImage, can create
            // a new task.
            mDownloadTask = null;
            if (mStatusListener != null) {
                mStatusListener.onDownloadStop();
            }

            Log.i("SclDownloadImageModel", "------------------------------- Stop");

            // Items appended after the loop saw an empty list, but before this point, found the
            // task still set, so start ignored them; this check picks them up.
            if (getImageSize() > 0) {
                start();
            }
        }

    }

}
