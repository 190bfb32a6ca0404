/*
 * Queues image requests and downloads them one at a time on a single background AsyncTask,
 * reporting each result through context broadcasts. appendImage adds a request under the sync lock
 * and calls start, which creates a DownloadTask only when none is running. The task takes requests
 * from the head of mItems until it reads the list as empty. A request with a save directory is
 * streamed to a file and only its flag is broadcast, while a request with no directory is decoded
 * to a Bitmap that travels in the broadcast itself. Progress goes to an optional StatusListener as
 * the batch size and the count still queued.
 */
package com.dalritec.libs.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class SclDownloadImageModel {
	/**
	 * Used for both the connection timeout and the socket read timeout, in milliseconds, so a
	 * stalled server gives up after 15 seconds.
	 */
	protected static final int TIMEOUT = 15 * 1000;
	/**
	 * Only an HTTP 200 response counts as success; any other status yields a null bitmap or a
	 * false result.
	 */
	protected static final int HTTP_STATUS_CODE = 200;
	/**
	 * Ceiling on a Bitmap's pixel bytes before it is put into a broadcast.
	 */
	protected static final int MAX_BROADCAST_BITMAP_BYTES = 512 * 1024;
	public static final String BROADCAST_IMAGE_DOWNLOADED_FINISH = "com.quavitia.dalritec.BROADCAST_IMAGE_DOWNLOADED_FINISH";
	public static final String BROADCAST_IMAGE_DOWNLOADED_FAILED = "com.quavitia.dalritec.BROADCAST_IMAGE_DOWNLOADED_FAILED";
	/**
	 * Intent extra keys: IMAGE_FLAG carries the request's mFlag, and IMAGE_DATA carries the
	 * decoded Bitmap in memory mode.
	 */
	public static final String IMAGE_FLAG = "image_flag";
	public static final String IMAGE_DATA = "image_data";
	protected HttpParams httpParames = new BasicHttpParams();
	/**
	 * Lock for every access to mItems, which appendImage and stop touch from the caller's thread
	 * while DownloadTask reads it in the background.
	 */
	protected byte[] sync = new byte[1];
	/**
	 * Queue length seen at the start of a batch. It stays fixed while items drain so progress can
	 * be reported as total against remaining, and it returns to zero when the queue empties.
	 */
	protected int mItemsOldSize = 0;
	protected int mItemsSize = 0;
	protected Context mContext;
	protected String mSavePath;
	protected List<Image> mItems;
	protected StatusListener mStatusListener;
	protected DownloadTask mDownloadTask;
	
	public SclDownloadImageModel(Context context) {
		HttpConnectionParams.setConnectionTimeout(httpParames, TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParames, TIMEOUT);
		mContext = context;
		mItems = new ArrayList<Image>();
	}
	
	/**
	 * Fetches url and decodes the body straight into a Bitmap without touching disk. Returns null
	 * for a blank url, a non-200 status, a response with no entity, a body BitmapFactory cannot
	 * decode, or any exception. Each call builds its own DefaultHttpClient over the shared timeout
	 * params.
	 */
	protected Bitmap downloadBitmapFromHttpServer(String url) {
		Bitmap image = null;
		if (!isEmpty(url)) {
			HttpParams httpParameters = httpParames;
			String uri = url;
			HttpGet get = new HttpGet(uri);
	        HttpClient client = new DefaultHttpClient(httpParameters);
	        HttpResponse response;
	        HttpEntity entity = null;
	        InputStream in = null;
	        Bitmap bitmapImage = null;
	        try {
	            response = client.execute(get);
	            StatusLine sl = response.getStatusLine();
	            if (sl.getStatusCode() == HTTP_STATUS_CODE) {
	                entity = response.getEntity();
	                if (entity != null) {
	                    try {
	                    	in = entity.getContent();
		                	bitmapImage = BitmapFactory.decodeStream(in);
	                    } finally {
	                    	// Closing the stream and consuming the entity release the connection
	                    	// even when decoding throws.
	                    	if (in != null) in.close();
	                        if (entity != null) entity.consumeContent();
	                    }
	                    image = bitmapImage;
	                }
	            }
	        } catch (Exception ex) {
	        	// Aborting drops the connection after a failure part way through the request.
	        	get.abort();
	        	ex.printStackTrace();
	        }
		}
        return image;   
    }
	
	/**
	 * Streams url into the file path + "/" + name and returns true only when the whole body was
	 * copied and flushed. Any existing file of that name is deleted first, so a failed attempt
	 * never leaves the older copy in place. Returns false on blank arguments, a non-200 status, no
	 * entity, a file that cannot be created, or any exception.
	 */
	protected boolean downloadBitmapFromHttpServer(String url, String path, String name) {
		boolean ret = false;
		if (!isEmpty(url) && !isEmpty(path) && !isEmpty(name)) {
			HttpParams httpParameters = httpParames;
			String uri = url;
			HttpGet get = new HttpGet(uri);
	        HttpClient client = new DefaultHttpClient(httpParameters);
	        HttpResponse response;
	        HttpEntity entity = null;
	        InputStream in = null;
	        FileOutputStream out = null;
	        try {
	            response = client.execute(get);
	            StatusLine sl = response.getStatusLine();
	            if (sl.getStatusCode() == HTTP_STATUS_CODE) {
	                entity = response.getEntity();
	                if (entity != null) {
	                	File f = new File(path + "/" + name);
	                    if (f != null) {
	                    	if (f.exists()) f.delete();
			                if (f.createNewFile()) {
			                	out = new FileOutputStream(f);
			                	byte[] buff = new byte[1024];
			                    int lenght = 0;
			                    try {
			                    	in = entity.getContent();
				                    // Copies in 1 KB chunks; read returns -1 at the end of the
				                    // stream, which ends the loop.
				                    while ((lenght = in.read(buff, 0, buff.length)) > 0) {
				                    	out.write(buff, 0, lenght);
				                    }
				                    out.flush();
				                    ret = true;
			                    } catch (Exception ex) {
			                    	ret = false;
			                    	ex.printStackTrace();
			                    } finally {
			                    	buff = null;
			                    	if (in != null) in.close();
			                    	if (out != null) out.close();
			                    	// A partial file from a failed copy is removed so that a later
			                    	// freshness check does not treat it as a finished download.
			                    	if (!ret) f.delete();
			                        if (entity != null) entity.consumeContent();
			                    }
			                }
	                    }
	                }
	            }
	        } catch (Exception ex) {
	        	ret = false;
	        	get.abort();
	        	ex.printStackTrace();
	        }
		}
        return ret;   
    }
	
	/**
	 * Fallback directory for requests whose own mPath is blank; if both are blank, the image is
	 * kept in memory and broadcast as a Bitmap.
	 */
	public void setSavePath(String path) {
		mSavePath = path;
	}
	
	public void setStatusListener(StatusListener listener) {
		mStatusListener = listener;
	}
	
	/**
	 * Does nothing while a task is running, so repeated calls from appendImage never start a
	 * second loop. AsyncTask.execute must be called on the main thread, which puts start and
	 * appendImage there as well.
	 */
	public void start() {
		if (mDownloadTask == null) {
			mDownloadTask = new DownloadTask();
			mDownloadTask.execute();
		}
	}
	
	/**
	 * Only empties the queue: the request already being downloaded finishes, and the loop ends the
	 * next time it reads the size as zero.
	 */
	public void stop() {
		synchronized (sync) {
			mItems.clear();
		}
	}
	
	/**
	 * Null requests and requests equal to one already queued (same flag, path, name and url) are
	 * dropped. Any non-empty queue triggers start.
	 */
	public void appendImage(Image image) {
		synchronized (sync) {
			if (image != null && !mItems.contains(image)) {
				mItems.add(image);
			}
		}

		synchronized (sync) {
			mItemsSize = mItems.size();
		}

		if (mItemsSize > 0) {
			this.start();
		}
	}
	
	public int getImageSize() {
		int ret = 0;
		synchronized (sync) {
			ret = mItems.size();
		}
		return ret;
	}
	
	/**
	 * Treats null, a string of only spaces, and "null" in any letter case as empty. Each step is
	 * ret || ..., so once ret is true the later checks are skipped and a null string never reaches
	 * replaceAll or toLowerCase.
	 */
	private boolean isEmpty(String str) {
		boolean ret = false;
		ret = ret || (str == null);
		ret = ret || ("".equals(str.replaceAll(" ", "")));
		ret = ret || ("null".equals(str.toLowerCase()));
		return ret;
	}
	
	/**
	 * One download request. mFlag is echoed back in the finish broadcast so receivers can tell
	 * requests apart; mObj, mCheckFileExists and mTimeout play no part in equality.
	 */
	public static class Image {
		public String mName;
		public String mPath;
		public String mFlag;
		public String mUrl;
		public Object mObj;
		public boolean mCheckFileExists = true;
		/**
		 * Freshness window in milliseconds for an existing file; zero or less keeps any existing
		 * file. With 60000, a file written 30 seconds ago is skipped, while one written two
		 * minutes ago is fetched again.
		 */
		public long mTimeout = 0;
		
		@Override
		public boolean equals(Object o) {
			boolean ret = false;
			if (o != null && o instanceof Image) {
				Image image = (Image) o;
				ret = true;
				ret = ret && (image.mFlag == null ? mFlag == null : image.mFlag.equals(mFlag));
				ret = ret && (image.mPath == null ? mPath == null : image.mPath.equals(mPath));
				ret = ret && (image.mName == null ? mName == null : image.mName.equals(mName));
				ret = ret && (image.mUrl == null ? mUrl == null : image.mUrl.equals(mUrl));
			}
			return ret;
		}
		
		@Override
		public int hashCode() {
			return mFlag.hashCode() * 37 + mPath.hashCode() + mName.hashCode() + mUrl.hashCode();
		}
	}
	
	/**
	 * Drains mItems on a background thread, while its callbacks drive the StatusListener.
	 */
	protected class DownloadTask extends AsyncTask<String, Integer, String> {
		private Image mDownloadTmpImage;
		
		public DownloadTask() {
			mDownloadTmpImage = null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			synchronized (sync) {
				mItemsSize = mItems.size();
			}
			if (mStatusListener != null)
				mStatusListener.onDownloadStart(mItemsSize);
			Log.i("SclDownloadImageModel", "------------------------------- Start");
		}

		@Override
		protected String doInBackground(String... params) {
			synchronized (sync) {
				mItemsSize = mItems.size();
			}
			while (mItemsSize > 0) {
				// Captures the batch size once, on the first pass after the queue was empty, so
				// later passes report against the same total.
				if (mItemsOldSize <= 0 && mItemsSize > 0) {
					mItemsOldSize = mItemsSize;
				}
				synchronized (sync) {
					// Read before the head is removed, so when one request is left the size is
					// still 1 and the check below lets it through.
					mItemsSize = mItems.size();
				}
				String path = "";
				synchronized (sync) {
					if (!mItems.isEmpty()) {
						mDownloadTmpImage = mItems.get(0);
						mItems.remove(0);
					}
				}
				
				if (mItemsSize > 0 && mDownloadTmpImage != null &&
						!isEmpty(mDownloadTmpImage.mName) &&
						!isEmpty(mDownloadTmpImage.mUrl)) {
					// The request's own directory wins over mSavePath; with neither set, path
					// stays empty and the in-memory branch below is taken.
					if (!isEmpty(mDownloadTmpImage.mPath)) path = mDownloadTmpImage.mPath;
					else if (!isEmpty(mSavePath)) path = mSavePath;
					
					if (mDownloadTmpImage.mCheckFileExists) {
						File f = new File(path + "/" + mDownloadTmpImage.mName);
						if (f != null && f.exists()) {
							long lastModifiedTime = f.lastModified();
							long fileTimeout = lastModifiedTime + mDownloadTmpImage.mTimeout;
							// Skips the download when no window is set, or when the file's
							// last-modified time plus mTimeout has not yet passed.
							if (mDownloadTmpImage.mTimeout <= 0 || fileTimeout >= System.currentTimeMillis()) {
								// File is present and still fresh: skip the download and go straight on
								synchronized (sync) {
									mItemsSize = mItems.size();
								}
								// Reports the skip like a finished item so the listener's
								// remaining count stays correct. The continue also bypasses the
								// pause at the bottom of the loop.
								if (mStatusListener != null && mItemsOldSize > 0 && mItemsSize >= 0) {
									publishProgress(mItemsOldSize, mItemsSize);
								}
								if (mItemsOldSize > 0 && mItemsSize <= 0) {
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
								// Both sides are scaled by the square root of the byte ratio, so
								// the area, and with it the byte count, shrinks by that ratio. A
								// 1000x1000 picture at 4 bytes per pixel is 4,000,000 bytes; the
								// scale is sqrt(524288 / 4000000) ≈ 0.362, giving 362x362, or
								// 524,176 bytes. Math.max keeps each side at least 1 pixel.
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
							// The failure broadcast carries no extras.
							Intent bi = new Intent(BROADCAST_IMAGE_DOWNLOADED_FAILED);
							mContext.sendBroadcast(bi);
						}
					} else {
						// File mode: the finish broadcast carries only the flag, and receivers
						// read the image from path + "/" + mName.
						boolean ret = downloadBitmapFromHttpServer(mDownloadTmpImage.mUrl, path, mDownloadTmpImage.mName);
						if (ret) {
							Intent bi = new Intent(BROADCAST_IMAGE_DOWNLOADED_FINISH);
							bi.putExtra(IMAGE_FLAG, mDownloadTmpImage.mFlag);
							mContext.sendBroadcast(bi);
						} else {
							Intent bi = new Intent(BROADCAST_IMAGE_DOWNLOADED_FAILED);
							mContext.sendBroadcast(bi);
						}
					}
				}
				
				synchronized (sync) {
					mItemsSize = mItems.size();
				}

				if (mStatusListener != null && mItemsOldSize > 0 && mItemsSize >= 0) {
					publishProgress(mItemsOldSize, mItemsSize);
				}
				// An empty queue resets the batch size to zero so the next batch captures its own
				// total at the top of the loop.
				if (mItemsOldSize > 0 && mItemsSize <= 0) {
					mItemsOldSize = mItemsSize;
				}
				
				// 在循环过程中，如果循环过程过快会对APP造成不必要负担，
				// 应该在每次循环体结束时候做短暂时间片停留。
				mDownloadTmpImage = null;
				try {
					Thread.sleep(100);
				} catch (Exception e) {}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Delivered on the main thread, like onDownloadStart and onDownloadStop.
			if (mStatusListener != null)
				mStatusListener.onDownloading(values[0], values[1]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Cleared before the restart check so that start can create a new task. Requests
			// appended after the loop read zero, but before this point, found a task still set and
			// did not start one, so a non-empty queue starts a fresh task here.
			mDownloadTask = null;
			if (mStatusListener != null)
				mStatusListener.onDownloadStop();
			Log.i("SclDownloadImageModel", "------------------------------- Stop");
			if (getImageSize() > 0) start();
		}
	}
	
	/**
	 * onDownloadStart gets the queue size when a task begins, onDownloading gets the batch total
	 * and the count still queued, and onDownloadStop marks the end of the task.
	 */
	public static interface StatusListener {
		public void onDownloadStart(int taskCount);
		public void onDownloading(int taskOldCount, int taskCurrentCount);
		public void onDownloadStop();
	}
}
