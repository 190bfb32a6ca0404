/*
 * Takes queued download requests from the service one at a time and runs each as a background HTTP
 * download into a temporary ".download" file, which is renamed to the final name on success.
 * check() removes the head of the service's queue, decides from file timestamps whether a download
 * is needed, and starts a DTask. Each DTask reports its start, progress and outcome through the
 * service's handler and broadcasts, then calls check() again, so requests run one after another
 * until the queue is empty and the service is stopped. A cancelled download is kept as
 * ".interrupt" and resumed later with a Range request. A separate blocking method fetches one URL
 * straight to a file.
 */
package com.quavitia.core.download;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Message;
import android.os.StatFs;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import com.quavitia.dalritec.huoche.download.FileAlreadyExistException;
import com.quavitia.dalritec.huoche.download.NoMemoryException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

class DownloadTask {
    protected static final int HTTP_STATUS_CODE = 200;
    /**
     * Applied as both connect and socket timeout to httpParames, which only the DefaultHttpClient
     * in downloadBitmapFromHttpServer uses; DTask builds its own AndroidHttpClient without these
     * params.
     */
    protected static final int TIMEOUT = 30000;

    private KxDownloadService service = null;
    /**
     * Snapshot of the service queue's size, taken under sync and then used to decide whether the
     * head may be removed.
     */
    private int downloadBeanSize = 0;
    protected HttpParams httpParames = new BasicHttpParams();
    /**
     * One-byte array used only as a lock object for this instance.
     */
    private byte[] sync = new byte[1];

    public KxDownloadService getDownloadService() {
        return service;
    }

    /**
     * Sets the timeouts and then calls check() once, so constructing the task may already start
     * the first queued download.
     */
    public DownloadTask(KxDownloadService service) {
        this.service = service;
        HttpConnectionParams.setConnectionTimeout(httpParames, TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParames, TIMEOUT);
        check();
    }

    /**
     * Dequeues at most one request per call and always returns null. With mCheckFileExists, an
     * existing final file is downloaded again only when mTimeout > 0 and it is older than
     * mTimeout. For example, lastModified 1,000,000, mTimeout 60,000 and now 1,100,000 give
     * 1,060,000 < now, so it is stale and downloaded. With mTimeout <= 0, an existing file is
     * never downloaded again.
     */
    public String check() {
        DownloadBeanImpl bean = null;
        if (service != null) {
            synchronized (sync) {
                downloadBeanSize = service.getDownloadBeanArray().size();
            }
            synchronized (sync) {
                if (downloadBeanSize > 0) {
                    // Removes the head, so requests are served in the order they were appended.
                    bean = service.getDownloadBeanArray().remove(0);
                }
            }

            // A request whose URL, path or name is null or blank has already been removed and is
            // dropped here, with no task and no broadcast.
            if (bean != null && !isEmpty(bean.mUrl) && !isEmpty(bean.mPath) && !isEmpty(bean.mName)) {
                boolean canDownload = true;
                boolean isSendBroadcast = false;
                // Without mCheckFileExists, canDownload stays true and the request always
                // downloads.
                if (bean.mCheckFileExists) {
                    File file = new File(bean.mPath + "/" + bean.mName);
                    if (file != null && file.exists()) {
                        long sum = file.lastModified() + bean.mTimeout;
                        if (bean.mTimeout > 0 && sum < System.currentTimeMillis()) {
                            canDownload = true;
                        } else {
                            canDownload = false;
                            isSendBroadcast = true;
                        }
                    } else {
                        // The class lock is the same one DTask holds while renaming between
                        // ".download" and ".interrupt", so this existence test never sees a rename
                        // half done in another task.
                        synchronized (DownloadTask.class) {
                            File downingFile = new File(bean.mPath + "/" + bean.mName + ".download");
                            if (downingFile != null && downingFile.exists()) {
                                long sum = downingFile.lastModified() + bean.mTimeout;
                                // A fresh ".download" file means the request is skipped silently,
                                // with no broadcast. A stale one, or mTimeout > 0 with an old
                                // timestamp, lets the download restart over it.
                                if (bean.mTimeout > 0 && sum < System.currentTimeMillis()) {
                                    canDownload = true;
                                } else {
                                    canDownload = false;
                                }
                            }
                        }
                    }
                }

                if (canDownload) {
                    // The DTask constructor calls execute() itself, so no reference is kept here.
                    new DTask(service, bean, service.getNotifHandler());
                }
                // When an up-to-date file already exists, listeners get the same finish broadcast
                // as after a real download, but no handler message is sent.
                if (isSendBroadcast) {
                    Intent fbi = new Intent(KxDownloadService.BROADCAST_DOWNLOADED_FINISH);
                    fbi.putExtra(KxDownloadService.DOWNLOAD_BEAN, bean);
                    service.sendBroadcast(fbi);
                }
            }
        }
        return null;
    }

    /**
     * Lifecycle: constructor, then execute, then onPreExecute on the main thread, then
     * doInBackground on a worker, with onProgressUpdate on the main thread, and finally
     * onPostExecute or onCancelled.
     */
    private class DTask extends AsyncTask<Void, Integer, Long> {
        /**
         * Stall limit in milliseconds used by copy: if the measured speed stays at 0 for longer
         * than this, the download fails.
         */
        private static final int TIME_OUT = 1000 * 30;
        private static final int BUFFER_SIZE = 8 * 1024;
        private Context context;
        private KxDownloadService.NotifHandler handler;
        private DownloadBeanImpl bean;

        private File file;
        private File downingFile;
        private File interruptFile;
        private AndroidHttpClient client;
        private RandomAccessFile outputStream;

        /**
         * Bytes written in this session only. Bytes already on disk from an interrupted run are
         * kept apart in previousFileSize.
         */
        private long downloadSize;
        private long previousFileSize;
        /**
         * Content-Length of the first response. It is -1 when the server does not send one.
         */
        private long totalSize;
        /**
         * Average bytes per millisecond since onPreExecute, computed on the main thread and read
         * by copy on the worker to detect stalls.
         */
        private long networkSpeed;
        private long previousTime;
        private long totalTime;
        private long updateTime;

        /**
         * Set only in onCancelled. The copy loop, download's size check and onPostExecute test it.
         */
        private boolean interrupt = false;

        public DTask(Context context, DownloadBeanImpl bean, KxDownloadService.NotifHandler handler) {
            this.context = context;
            this.bean = bean;
            downloadSize = 0;
            previousFileSize = 0;
            totalSize = 0;
            networkSpeed = 0;
            previousTime = 0;
            totalTime = 0;
            interrupt = false;
            this.handler = handler;

            file = new File(bean.mPath, bean.mName);
            downingFile = new File(bean.mPath, bean.mName + ".download");
            interruptFile = new File(bean.mPath, bean.mName + ".interrupt");
            // execute() runs from the constructor, so a DTask must be created on the main thread,
            // as AsyncTask requires.
            this.execute();
        }

        @Override
        protected void onPreExecute() {
            // Start time for the speed average in onProgressUpdate.
            previousTime = System.currentTimeMillis();
            // All sizes are still zero here, so DOWNLOAD_START always reports 0 of 0.
            bean.mTotalSize = totalSize;
            bean.mDownloadSize = downloadSize + previousFileSize;
            Message msg = handler.obtainMessage();
            msg.obj = bean;
            msg.what = KxDownloadService.NotifHandler.DOWNLOAD_START;
            msg.sendToTarget();

            Intent sbi = new Intent(KxDownloadService.BROADCAST_DOWNLOADED_START);
            sbi.putExtra(KxDownloadService.DOWNLOAD_BEAN, bean);
            service.sendBroadcast(sbi);
        }

        @Override
        protected Long doInBackground(Void... params) {
            // A non-negative result is the number of bytes copied in this session. Negative
            // results are codes that onPostExecute maps to handler messages. A stall's
            // ConnectTimeoutException is an IOException and so becomes -5.
            long result = 0;
            try {
                result = download();
            } catch (NetworkErrorException e) {
                result = -2;
            } catch (FileAlreadyExistException e) {
                result = -3;
            } catch (NoMemoryException e) {
                result = -4;
            } catch (IOException e) {
                result = -5;
            } finally {
                // Covers failures before copy runs. Once copy has run, its finally has already
                // closed the client and set it to null.
                if (client != null) {
                    client.close();
                }
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // A two-value update, published once as (0, totalSize), carries the total. A one-value
            // update carries the cumulative bytes written in this session.
            if (progress.length > 1) {
                this.totalSize = progress[1];
            } else {
                totalTime = System.currentTimeMillis() - previousTime;
                downloadSize = progress[0];
                // Integer division gives bytes per millisecond. For example, 409,600 bytes after
                // 2,000 ms give 204.
                networkSpeed = downloadSize / totalTime;
                bean.mTotalSize = totalSize;
                // Adds the resumed bytes so the bean reports the whole file's progress, not just
                // this session's.
                bean.mDownloadSize = downloadSize + previousFileSize;

                // 下载进度500毫秒更新一次
                if (System.currentTimeMillis() - this.updateTime >= 500) {
                    // updateTime starts at 0, so the first progress update is always sent; later
                    // ones are sent at most once every 500 ms.
                    this.updateTime = System.currentTimeMillis();
                    Message msg = handler.obtainMessage();
                    msg.obj = bean;
                    msg.what = KxDownloadService.NotifHandler.DOWNLOAD_PROGRESS;
                    // arg1 and arg2 carry the total and downloaded byte counts narrowed to int.
                    msg.arg1 = (int) bean.mTotalSize;
                    msg.arg2 = (int) bean.mDownloadSize;
                    msg.sendToTarget();
                }
            }
        }

        @Override
        protected void onPostExecute(Long result) {
            bean.mTotalSize = totalSize;
            bean.mDownloadSize = downloadSize + previousFileSize;
            Message msg = handler.obtainMessage();
            msg.obj = bean;
            // Codes -1, -2 and -5 all become DOWNLOAD_FAILED, -3 becomes FILE_EXISTS and -4
            // becomes NO_MEMORY.
            if (result == -1) {
                msg.what = KxDownloadService.NotifHandler.DOWNLOAD_FAILED;
                msg.sendToTarget();
            } else if (result == -2) {
                msg.what = KxDownloadService.NotifHandler.DOWNLOAD_FAILED;
                msg.sendToTarget();
            } else if (result == -3) {
                msg.what = KxDownloadService.NotifHandler.DOWNLOAD_FILE_EXISTS;
                msg.sendToTarget();
            } else if (result == -4) {
                msg.what = KxDownloadService.NotifHandler.DOWNLOAD_NO_MEMORY;
                msg.sendToTarget();
            } else if (result == -5) {
                msg.what = KxDownloadService.NotifHandler.DOWNLOAD_FAILED;
                msg.sendToTarget();
            } else if (interrupt) {
                msg.what = KxDownloadService.NotifHandler.DOWNLOAD_INTERRUPT;
                msg.sendToTarget();
            } else {
                // Only a completed, uninterrupted download moves ".download" to the final name;
                // every failure leaves the partial file in place.
                downingFile.renameTo(file);
                msg.what = KxDownloadService.NotifHandler.DOWNLOAD_SUCCESS;
                msg.sendToTarget();
            }

            Intent fbi = new Intent(KxDownloadService.BROADCAST_DOWNLOADED_FINISH);
            fbi.putExtra(KxDownloadService.DOWNLOAD_BEAN, bean);
            service.sendBroadcast(fbi);

            // check() takes the next queued request. If nothing remains in the queue after that,
            // the service is stopped, which also clears its list and drops its DownloadTask.
            DownloadTask.this.check();
            // 队列为空时停止服务
            if (service.getDownloadBeanArray().size() <= 0) {
                service.stop();
            }
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            // Sends no handler message. It marks the task interrupted and keeps the partial data
            // for a later resume.
            interrupt = true;
            // 重命名为*.interrupt继续下载
            synchronized (DownloadTask.class) {
                // The ".interrupt" name is what download() looks for to resume with a Range
                // request. The class lock keeps the rename apart from check()'s existence test.
                downingFile.renameTo(interruptFile);
            }
            Intent fbi = new Intent(KxDownloadService.BROADCAST_DOWNLOADED_FINISH);
            fbi.putExtra(KxDownloadService.DOWNLOAD_BEAN, bean);
            service.sendBroadcast(fbi);

            DownloadTask.this.check();
            // 队列为空时停止服务
            if (service.getDownloadBeanArray().size() <= 0) {
                service.stop();
            }
        }

        // 下载文件
        private long download() throws NetworkErrorException, IOException, FileAlreadyExistException, NoMemoryException {

            if (!isNetworkAvailable(context)) {
                throw new NetworkErrorException("网络不可用，请检查网络!");
            }
            // 先请求一次，得到文件大小
            client = AndroidHttpClient.newInstance("DownloadTask");
            HttpGet httpGet = new HttpGet(bean.mUrl);
            HttpResponse response = client.execute(httpGet);
            // Only the status of this first response is checked.
            if (response.getStatusLine().getStatusCode() != HTTP_STATUS_CODE) {
                throw new IOException("下载失败: " + response.getStatusLine().getStatusCode());
            }
            totalSize = response.getEntity().getContentLength();
            bean.mTotalSize = totalSize;
            bean.mDownloadSize = downloadSize + previousFileSize;
            // A final file whose length equals Content-Length counts as already downloaded. For
            // example, a 2,048,000-byte file against a Content-Length of 2,048,000 gives -3.
            if (bean.mCheckFileExists && (file.exists() && totalSize == file.length())) {
                throw new FileAlreadyExistException("文件已经存在!");
            } else if (interruptFile != null && interruptFile.exists()) {
                // 从中断处继续下载
                synchronized (DownloadTask.class) {
                    interruptFile.renameTo(downingFile);
                }
                // Resumes after the bytes already saved. For example, 1,048,576 bytes on disk send
                // "bytes=1048576-".
                httpGet.addHeader("Range", "bytes=" + downingFile.length() + "-");
                previousFileSize = downingFile.length();
                // The first response is abandoned by closing its client, and the ranged request
                // goes out on a fresh client.
                client.close();
                client = AndroidHttpClient.newInstance("DownloadTask");
                response = client.execute(httpGet);
            }
            long availableStorage = getAvailableStorage();
            // Compares the bytes still needed with the free space on external storage, whatever
            // bean.mPath is. For example, a total of 10,000,000 with 4,000,000 on disk needs
            // 6,000,000. A total of -1 gives a negative need and always passes, while a storage
            // read failure returns 0 and fails any positive need.
            if ((totalSize - downingFile.length()) > availableStorage) {
                throw new NoMemoryException("SD card no memory.");
            }

            outputStream = new ProgressReportingRandomAccessFile(downingFile, "rw");
            // Truncates to previousFileSize. A leftover ".download" is cut back to 0 when not
            // resuming, and the resumed bytes are kept when resuming.
            outputStream.setLength(previousFileSize);
            // Two-value progress so that onProgressUpdate records the total before any bytes
            // arrive.
            publishProgress(0, (int) totalSize);
            InputStream input = response.getEntity().getContent();
            int bytesCopied = copy(input, outputStream);
            // Checks the whole file against Content-Length. For example, a resumed 1,048,576 bytes
            // plus 3,000,000 copied must equal 4,048,576. The check is skipped when the length is
            // unknown (-1) or the task was interrupted.
            if (previousFileSize + bytesCopied != totalSize && totalSize != -1 && !interrupt) {
                throw new IOException("下载: " + bytesCopied + " != " + totalSize);
            }
            // Returns only this session's bytes, not the file's full size.
            return bytesCopied;
        }

        /**
         * Returns -1 for a null stream, which onPostExecute reports as failure. Otherwise it
         * returns the bytes copied before the end of the stream or until interrupt is set.
         */
        public int copy(InputStream input, RandomAccessFile out) throws IOException, NetworkErrorException {
            if (input == null || out == null) {
                return -1;
            }
            byte[] buffer = new byte[BUFFER_SIZE];

            BufferedInputStream in = new BufferedInputStream(input, BUFFER_SIZE);

            int count = 0, n = 0;
            long errorBlockTimePreviousTime = -1;
            try {
                // Seeks to the end so new data lands after any resumed bytes.
                out.seek(out.length());
                while (!interrupt) {
                    n = in.read(buffer, 0, BUFFER_SIZE);
                    if (n == -1) {
                        break;
                    }
                    // out is the progress-reporting file, so each write also publishes the running
                    // count.
                    out.write(buffer, 0, n);
                    count += n;

                    if (!isNetworkAvailable(context)) {
                        throw new NetworkErrorException("网络不可用，请检查网络!");
                    }

                    // networkSpeed is an integer average since the start, so it stays 0 while the
                    // average is below 1 byte per millisecond. For example, 20,000 bytes in 25,000
                    // ms is still 0. The first such chunk starts the clock, a later one after more
                    // than TIME_OUT ms throws, and any non-zero speed resets the clock.
                    if (networkSpeed == 0) {
                        if (errorBlockTimePreviousTime > 0) {
                            long expired = System.currentTimeMillis() - errorBlockTimePreviousTime;
                            if (expired > TIME_OUT) {
                                throw new ConnectTimeoutException("连接超时!");
                            }

                        } else {
                            errorBlockTimePreviousTime = System.currentTimeMillis();
                        }
                    } else {
                        errorBlockTimePreviousTime = -1;
                    }

                }
            } finally {
                // Runs on success and on failure. Closing the client and setting it to null here
                // leaves nothing for doInBackground's finally to close.
                client.close();
                client = null;
                out.close();
                in.close();
                input.close();
            }

            return count;
        }

        /**
         * True if any network is CONNECTED or CONNECTING. A missing ConnectivityManager or network
         * list counts as no network.
         */
        boolean isNetworkAvailable(Context context) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            } else {
                NetworkInfo[] tmp = cm.getAllNetworkInfo();

                if (tmp == null) {
                    return false;
                }
                for (int i = 0; i < tmp.length; i++) {
                    if (tmp[i].getState() == NetworkInfo.State.CONNECTED || tmp[i].getState() == NetworkInfo.State.CONNECTING) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Publishes progress from inside write, so copy does not have to report it. Only the
         * three-argument write, which copy uses, is overridden.
         */
        private final class ProgressReportingRandomAccessFile extends RandomAccessFile {
            /**
             * Counts from 0 for each instance, so it excludes resumed bytes. onProgressUpdate adds
             * previousFileSize to get the file's total.
             */
            private int progress = 0;

            public ProgressReportingRandomAccessFile(File file, String mode) throws FileNotFoundException {
                super(file, mode);
            }

            @Override
            public void write(byte[] buffer, int offset, int count) throws IOException {
                super.write(buffer, offset, count);
                progress += count;
                publishProgress(progress);
            }

        }

        /**
         * Get the available size of the external storage.
         * 
         * @see android.os.StatFs#getAvailableBlocks()
         * @see android.os.StatFs#getBlockSize()
         * @see Environment#getExternalStorageDirectory
         * @return the available size, or 0 if it cannot be read
         */
        long getAvailableStorage() {
            String storageDirectory = Environment.getExternalStorageDirectory().toString();

            long availableBlocks = 0;
            long blockSize = 0;

            try {
                StatFs stat = new StatFs(storageDirectory);
                availableBlocks = stat.getAvailableBlocks();
                blockSize = stat.getBlockSize();
            } catch (RuntimeException e) {
                return 0;
            }

            // The multiplication is done in long. For example, 100,000 free blocks of 4,096 bytes
            // give 409,600,000.
            return availableBlocks * blockSize;
        }

    }

    /**
     * Blocking single-file fetch that does not use the queue. It returns true only when the status
     * is 200, there is a body, the target file can be recreated and the whole body is written. Any
     * other outcome returns false.
     */
    protected boolean downloadBitmapFromHttpServer(String httpUrl, String saveToPath, String saveAsFileName) {
        if (isEmpty(httpUrl) || isEmpty(saveToPath) || isEmpty(saveAsFileName)) {
            return false;
        }

        HttpGet httpGet = new HttpGet(httpUrl);
        try {
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParames);
            HttpResponse httpResponse = httpClient.execute(httpGet);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode != HTTP_STATUS_CODE) {
                return false;
            }
            HttpEntity entity = httpResponse.getEntity();
            if (entity != null) {
                InputStream is = null;
                FileOutputStream fos = null;
                File file = new File(saveToPath + "/" + saveAsFileName);
                if (file != null) {
                    if (file.exists()) {
                        // Deleting first lets createNewFile succeed. If the delete fails,
                        // createNewFile returns false and the method returns false.
                        file.delete();
                    }
                    if (file.createNewFile()) {
                        fos = new FileOutputStream(file);
                        byte[] buff = new byte[1024];
                        int lenght = 0;
                        try {
                            is = entity.getContent();
                            while (true) {
                                lenght = is.read(buff, 0, buff.length);
                                // End of stream (-1) ends the loop, and so does a zero-length
                                // read.
                                if (lenght <= 0) {
                                    break;
                                }
                                fos.write(buff, 0, lenght);
                            }

                            fos.flush();
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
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
                }
            }
        } catch (Exception e) {
            // Any exception, including one thrown while closing in the finally above, aborts the
            // request and leads to false.
            httpGet.abort();
            e.printStackTrace();
        }
        return false;
    }

    private boolean isEmpty(String text) {
        // Only plain spaces are stripped, so "   " counts as empty but a tab does not.
        if (text == null || "".equals(text.replaceAll(" ", ""))) {
            return true;
        }
        return false;
    }
}
