/*
 * Queues image download requests and processes them one at a time on an AsyncTask background
 * thread, reporting each result as a broadcast that carries the request's mFlag. appendImage adds
 * a request under the sync lock and calls start(), which runs at most one DownloadTask. The task
 * removes the head of mItems and skips files that already exist and have not expired. Otherwise it
 * saves the image to disk, or, when no path is known, broadcasts the decoded Bitmap. A
 * StatusListener receives start, progress and stop callbacks on the UI thread, and a finished task
 * restarts itself if requests arrived meanwhile.
 */
package com.quavitia.dalritec.plane.model;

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
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 下载图片管理类	
 */
public class SclDownloadImageHelper {
	/** 广播，图片下载失败通知 */
	public static final String BROADCAST_IMAGE_DOWNLOADED_FAILED = "com.quavitia.dalritec.BROADCAST_IMAGE_DOWNLOADED_FAILED";
	/** 广播，图片下载完成通知 */
	public static final String BROADCAST_IMAGE_DOWNLOADED_FINISH = "com.quavitia.dalritec.BROADCAST_IMAGE_DOWNLOADED_FINISH";
	/** sendBroadcast 内置参数标示，数据为图片数据 */
	public static final String IMAGE_DATA = "image_data";
	/**
	 * Byte limit for a Bitmap put into the finish broadcast; a larger one is scaled down first.
	 */
	protected static final int MAX_BROADCAST_BITMAP_BYTES = 512 * 1024;
	/** sendBroadcast 内置参数标示，数据为图片下载的唯一标示 */
	public static final String IMAGE_FLAG = "image_flag";
	/** 连接超时时间 */
	protected static final int TIMEOUT = 15 * 1000;
	/** 从 Http 服务器端成功访问时的状态码 */
	protected static final int HTTP_STATUS_CODE = 200;
	
	/**
	 * 图片描述类
	 */
	public static class Image {
		/** 备份信息，可能存储各种信息 */
		public Object mObj;
		/** 图片在本地存储的路径 */
		public String mPath;
		/** 图片的名字，包括后缀名 */
		public String mName;
		/** 图片的下载地址 */
		public String mUrl;
		/** 是否检查文件已经存在 */
		public boolean mCheckFileExists = true;
		/** 图片下载后的超时时间，为0表示没有超时 */
		public long mTimeout = 0;
		/** 图片标示，随下载结果广播发出，此变量不允许为空或者为null */
		public String mFlag;
		
		/**
		 * Two requests are equal when mFlag, mPath, mName and mUrl all match. appendImage relies
		 * on this through contains to ignore duplicate requests; mObj, mCheckFileExists and
		 * mTimeout play no part.
		 */
		@Override
		public boolean equals(Object o) {
			if(o != null) {
				if(o instanceof Image) {
					Image temp = (Image)o;
					if(temp.mFlag.equals(mFlag) &&
							temp.mPath.equals(mPath) &&
							temp.mName.equals(mName) &&
							temp.mUrl.equals(mUrl)) {
						return true;
					}
				}
			}
			return false;
		}
		
		/**
		 * Uses the same four fields as equals, so equal requests hash alike.
		 */
		@Override
		public int hashCode() {
			return mFlag.hashCode() * 37 + mPath.hashCode() + mName.hashCode() + mUrl.hashCode();
		}
	}
	
	// ----------------------------------- body -------------------------------------
	protected Context mContext;
	/**
	 * Shared by every HttpClient that the download methods create, carrying the 15 second connect
	 * and socket timeouts set in the constructor.
	 */
	protected HttpParams httpParames = new BasicHttpParams();
	protected List<Image> mItems;
	/**
	 * Lock object guarding mItems. The list is changed from the UI thread by appendImage and stop,
	 * and from the background thread by the task.
	 */
	protected byte [] sync = new byte[0];
	protected int mItemsOldSize = 0; // 用于下载时，知道下载进行的具体进度
	/**
	 * Last observed queue length, read again under sync before each decision in the loop.
	 */
	protected int mItemsSize = 0;
	/**
	 * Non-null while a task runs. start() checks it to keep a single task, and onPostExecute
	 * clears it.
	 */
	protected DownloadTask mDownloadTask;
	protected StatusListener mStatusListener;
	protected String mSavePath;
	
	public SclDownloadImageHelper(Context context) {
		HttpConnectionParams.setConnectionTimeout(httpParames, TIMEOUT);//设置连接超时和 Socket 超时
		HttpConnectionParams.setSoTimeout(httpParames, TIMEOUT);
		mContext = context;
		mItems = new ArrayList<Image>();
	}
	
	/**
	 * 实现图片的异步下载
	 */
	protected class DownloadTask extends AsyncTask<String, Integer, String> {
		private Image mDownloadTmpImage = null;
		
		@Override
		protected void onPreExecute() { // 在doInBackground执行前回调
			super.onPreExecute();
			synchronized(sync) {
				mItemsSize = mItems.size();
			}
			if(mStatusListener != null) mStatusListener.onDownloadStart(mItemsSize);// 通知处于开启状态
			Log.i("SclDownloadImageModel", "------------------------------- Start");
		}
		
		@Override
		protected String doInBackground(String... params) { // 在 onPreExecute 执行后回调，在此函数内 不允许操作 UI 。
			synchronized(sync) {
				mItemsSize = mItems.size();
			}
			// 循环下载文件
			while(mItemsSize > 0) {
				// Records the batch size once, at the start of the batch. For example, with 5
				// requests queued, mItemsOldSize becomes 5 and stays there while the queue drains,
				// giving onDownloading(5, 4), then (5, 3) and so on.
				if(mItemsOldSize <= 0 && mItemsSize > 0) { // 这个地方只处理进度提示，为了保证进度的确定性
					mItemsOldSize = mItemsSize;
				}
				synchronized(sync) { // 拿出一个文件实现下载
					mItemsSize = mItems.size();
				}
				// Taking and removing the head inside one locked block keeps appendImage and stop
				// from changing the list between the two steps.
				synchronized(sync) {
					mItemsSize = mItems.size();
					if(mItemsSize > 0) {
						mDownloadTmpImage = mItems.get(0);
						mItems.remove(0);
					}
				}
				// A request without a usable name or URL is dropped without any broadcast.
				if(mItemsSize > 0 && mDownloadTmpImage != null && !isEmpty(mDownloadTmpImage.mName) && !isEmpty(mDownloadTmpImage.mUrl))
				{
					String path = "";
					// The request's own mPath wins over the global mSavePath. If both are empty,
					// the image is only downloaded into memory.
					if(!isEmpty(mDownloadTmpImage.mPath)) { // 有图片路径指定
						path = mDownloadTmpImage.mPath;
					}
					else if(!isEmpty(mSavePath)) { // 全局图片路径指定
						path = mSavePath;
					}
					if(mDownloadTmpImage.mCheckFileExists) { // 检测此时图片是否存在
						File file = new File(path + "/" + mDownloadTmpImage.mName);
						if(file != null && file.exists()) {
							long fileModifiedTime = file.lastModified();
							long limitTime = fileModifiedTime + mDownloadTmpImage.mTimeout;
							// Example: with mTimeout 60000 and a file last modified two minutes
							// ago, limitTime is already past, so the file counts as expired and is
							// downloaded again. With mTimeout 0, an existing file never expires.
							if(mDownloadTmpImage.mTimeout > 0 && limitTime < System.currentTimeMillis()) {} // 文件已经过期
							else { // 文件没有过期
								synchronized(sync) { // 更新待下载数量
									mItemsSize = mItems.size();
								}
								// A skipped file still counts as progress, so the listener sees
								// the same countdown as for a real download.
								if(mStatusListener != null && mItemsOldSize > 0 && mItemsSize >= 0) {
									publishProgress(mItemsOldSize, mItemsSize);// 下载中
								}
								// 结束本次循环
								if(mItemsOldSize > 0 && mItemsSize <= 0) { // 下载完成
									// Once the queue is empty, mItemsOldSize drops to 0 or below,
									// so the next batch records a fresh total at the top of the
									// loop.
									mItemsOldSize = mItemsSize;
								}
								mDownloadTmpImage = null;
								continue;
							}
						}
					}
					// 开始下载
					if(isEmpty(path)) { // 没有指定图片存储路径。只下载，不保存。
						Bitmap b = downloadBitmapFromHttpServer(mDownloadTmpImage.mUrl);
						if(b != null) {
							// The Bitmap extra travels whole in the broadcast's binder transaction,
							// which holds about 1 MB, so a larger picture is scaled down to fit.
							if (b.getByteCount() > MAX_BROADCAST_BITMAP_BYTES) {
								// The byte count grows with the square of the side length, so the
								// square root of the byte ratio is applied to each side. For
								// example, a 4-byte-per-pixel 1024x512 bitmap of 2,097,152 bytes
								// gives scale 0.5 and becomes 512x256, a quarter of the bytes;
								// Math.max keeps each side at least one pixel.
								double scale = Math.sqrt((double) MAX_BROADCAST_BITMAP_BYTES / b.getByteCount());
								Bitmap scaled = Bitmap.createScaledBitmap(b, Math.max(1, (int) (b.getWidth() * scale)), Math.max(1, (int) (b.getHeight() * scale)), true);
								b.recycle();
								b = scaled;
							}
							Intent bi = new Intent(BROADCAST_IMAGE_DOWNLOADED_FINISH);
							bi.putExtra(IMAGE_DATA, b);
							bi.putExtra(IMAGE_FLAG, mDownloadTmpImage.mFlag);
							mContext.sendBroadcast(bi);
							b.recycle(); // 释放图片占用的本地内存
						}
						else { // 发送图片下载失败通知
							Intent bi = new Intent(BROADCAST_IMAGE_DOWNLOADED_FAILED);
							bi.putExtra(IMAGE_FLAG, mDownloadTmpImage.mFlag);
							mContext.sendBroadcast(bi);
						}
					}
					else {
						// On this path the broadcast carries only the flag, so receivers must read
						// the file at path/name themselves.
						if(downloadBitmapFromHttpServer(mDownloadTmpImage.mUrl, path, mDownloadTmpImage.mName)) {
							Intent bi = new Intent(BROADCAST_IMAGE_DOWNLOADED_FINISH);
							bi.putExtra(IMAGE_FLAG, mDownloadTmpImage.mFlag);
							mContext.sendBroadcast(bi);
						}
						else { // 发送图片下载失败通知
							Intent bi = new Intent(BROADCAST_IMAGE_DOWNLOADED_FAILED);
							bi.putExtra(IMAGE_FLAG, mDownloadTmpImage.mFlag);
							mContext.sendBroadcast(bi);
						}
					}
				}
				
				// Progress is published after every item, dropped ones included, as the batch
				// total and the count still remaining.
				synchronized(sync) { // 更新待下载数量
					mItemsSize = mItems.size();
				}
				if(mStatusListener != null && mItemsOldSize > 0 && mItemsSize >= 0) {
					publishProgress(mItemsOldSize, mItemsSize);// 通知进度
				}
				if(mItemsOldSize > 0 && mItemsSize <= 0) { // 下载完成
					mItemsOldSize = mItemsSize;
				}
				mDownloadTmpImage = null;
				
				// 休息一会
				try {
					// Pauses 100 ms between items; an interruption is ignored and the loop goes
					// on.
					Thread.sleep(100);
				} 
				catch (Exception e) {
				}
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) { // 在 UI 线程通知进度
			super.onProgressUpdate(values);
			if(mStatusListener != null) mStatusListener.onDownloading(values[0], values[1]);
		}
		
		@Override
		protected void onPostExecute(String result) { // doInBackground 执行后回调
			super.onPostExecute(result);
			// Cleared before the restart check so that start() can create a new task.
			mDownloadTask = null;
			if(mStatusListener != null) mStatusListener.onDownloadStop(); // 通知处于停止状态
			Log.i("SclDownloadImageModel", "------------------------------- Stop");
			// A request appended after the loop saw an empty queue, but before this point, found
			// mDownloadTask still set, so its start() call did nothing; restarting here picks such
			// requests up.
			if(getImageSize() > 0) start();
		}
	}
	
	/** 用来监听当前状态的回调接口，比如开始，下载中， 下载完成 */
	public interface StatusListener {
		/** 准备开始下载 */
		public void onDownloadStart(int size);
		/** 下载停止 */
		public void onDownloadStop();
		/** 处于下载中的状态 */
		public void onDownloading(int oldSize, int size);
	}
	
	/** 
	 * 下载图片，并返回图片的 Bitmap 类型
	 * @param url, 图片目标地址
	 * @return Bitmap
	 */
	protected Bitmap downloadBitmapFromHttpServer(String url) {
		if(!isEmpty(url)) {
			HttpGet httpGet = new HttpGet(url);
			try {
				// A new client is built for each call on the shared timeout parameters.
				HttpClient client = new DefaultHttpClient(httpParames); // 初始化客户端, 考虑连接超时等信息
				HttpResponse response = client.execute(httpGet); // 调用客户端
				// Any status other than 200 yields null, with no retry.
				if(response.getStatusLine().getStatusCode() == HTTP_STATUS_CODE) {
					HttpEntity entity = response.getEntity(); // 获取数据
					if (entity != null) {
						InputStream is = null;
						try {
							is = entity.getContent();
							// decodeStream returns null when the bytes are not a decodable image,
							// and the caller then reports a failed download.
							return BitmapFactory.decodeStream(is);
						}
						finally {
							// The stream is closed and the entity consumed whether decoding
							// succeeds or throws.
							if(is != null) is.close();
							entity.consumeContent();
						}
					}
				}
			}
			catch(Exception e) {
				// On any failure the request is aborted and the method returns null.
				httpGet.abort();
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/** 
	 * 根据 Http 下载图片，保存在指定的路径下，文件名
	 * @param url，图片下载的地址
	 * @param path，保存的路径，字符串形式
	 * @param name，图片的名字，需要加上后缀名
	 * @return boolean，下载结果，成功返回 true
	 */
	protected boolean downloadBitmapFromHttpServer(String url, String path, String name) {
		// If any argument is empty in the sense of isEmpty, the method returns false without
		// making a request.
		if(!isEmpty(url) && !isEmpty(path) && !isEmpty(name)) {
			HttpGet httpGet = new HttpGet(url);
			try {
				HttpClient client = new DefaultHttpClient(httpParames); // 初始化客户端, 考虑连接超时等信息
				HttpResponse response = client.execute(httpGet); // 调用客户端
				if(response.getStatusLine().getStatusCode() == HTTP_STATUS_CODE) {
					HttpEntity entity = response.getEntity(); // 获取数据
					if (entity != null) {
						InputStream is = null;
						FileOutputStream fos = null;
						File file = new File(path + "/" + name);
						if(file != null) {
							if(file.exists()) {
								// An existing file is removed first so that createNewFile can
								// succeed. If createNewFile still returns false, the method
								// returns false.
								file.delete(); // 不管有没有，先删除
							}
							if(file.createNewFile()) { // 创建新文件
								fos = new FileOutputStream(file);
								byte[] buff = new byte[1024];
								int lenght = 0;
								try {
									is = entity.getContent();
									while ((lenght = is.read(buff, 0, buff.length)) > 0) {  
										fos.write(buff, 0, lenght);  
									}
									fos.flush();  
									// true is returned only after the whole body has been written
									// and flushed; the finally block still closes both streams.
									return true;
								} 
								catch (Exception e) {
									e.printStackTrace();
									// A partial file left by a failed read or write is deleted, so
									// a later request with mCheckFileExists does not treat it as
									// present.
									file.delete();
								} 
								finally {
									if(is != null) is.close();
									if(fos != null) fos.close();
									entity.consumeContent();
								}
							}
						}
					}
				}
			}
			catch(Exception e) {
				httpGet.abort();
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/** 指定图片的存储路径，需要包含绝对路径,不包括文件名 */
	public void setSavePath(String path) {
		mSavePath = path;
	}
	
	/** 设置状态监听 */
	public void setStatusListener(StatusListener listener) {
		mStatusListener = listener;
	}
	
	/** 启动图片下载器 */
	public void start() {
		// Only one task runs at a time. A call while a task exists does nothing and relies on the
		// running task, or its restart in onPostExecute, to drain the queue.
		if(mDownloadTask == null) {
			mDownloadTask = new DownloadTask();
			mDownloadTask.execute(new String[] {});
		}
	}
	
	/** 停止图片下载器，会将已经追加到当前、还没来得及下载的图片全部丢弃 */
	public void stop() {
		// The running task finishes its current item and then ends when it finds the queue empty.
		synchronized(sync) {
			mItems.clear();
		}
	}
	
	/* 此函数将待下载图片添加到下载队列 */
	public void appendImage(Image image) {
		synchronized(sync) {
			// null requests, and requests equal to one already queued, are ignored. A request the
			// task has already taken off the queue can be queued again.
			if(image != null &&	!mItems.contains(image)) { // 添加到待下载队列
				mItems.add(image);
			}
		}
		synchronized(sync) {
			mItemsSize = mItems.size();
		}
		/** -- 启动下载程序 --  */
		if(mItemsSize > 0) {
			this.start();
		}
	}
	
	/** 返回添加后的长度 */
	public int getImageSize() {
		synchronized(sync) {
			return mItems.size();
		}
	}
	
	private boolean isEmpty(String str) {
		// Treats null, a string of only spaces and "null" in any letter case as empty; for
		// example, "  " and "NULL" both count as empty.
		if (str == null || "".equals(str.replaceAll(" ", "")) || "null".equals(str.toLowerCase())) {
			return true;
		} 
		else {
			return false;
		}
	}
}
