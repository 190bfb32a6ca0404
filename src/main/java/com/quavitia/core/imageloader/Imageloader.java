/*
 * Loads a URL into an ImageView by checking the in-memory cache first, then the disk cache
 * directory, then starting a remote download. The Build builder collects settings, and the
 * constructor picks either a HashMap-backed cache or a sized ImageLruCacheImpl, sets up the
 * optional disk cache and the bitmap options, and rejects any download type other than KUXUNCORE.
 * Each load tags the view with the URL's MD5 and queues it in a task list shared with the engine,
 * which later drains it. Only views whose tag still matches receive the bitmap. The engine is
 * created lazily on the first remote load.
 */
package com.quavitia.core.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quavitia.core.KxActModel;

import java.util.HashMap;

public class Imageloader {
	/**
	 * Starts as IMAGELOADER, but the constructor throws unless the builder set KUXUNCORE.
	 */
	private int downloadType=IMAGELOADER;
	
	public static final int IMAGELOADER=0;
	public static final int KUXUNCORE=1;

	protected static final String TAG = "KxImageloader";
	/**
	 * load prefers per-call options, then opts (from the builder or setBitmapOptions), then
	 * defaultOpts, which is built only when the builder had none.
	 */
	private IlBitmapOptions opts;
	private IlBitmapOptions defaultOpts;	
	private boolean isDiskCache = false;
	private ImageLruCache mImageLruCache;
	private DiskLruCache mDiskLruCache;
	private String diskCachePath;
	private int cacheMaxSize;
	private int diskCacheMaxSize;
	private Context context;
	private KxActModel mActModel;
	private ImageloaderEngine engine;
	private TaskListWrap mTaskList=new TaskListWrap();
	
	public Imageloader(Build build) {
		// Null or 0 selects a map that keeps every entry it is given; cacheMaxSize is still
		// recorded as 5*1024*1024 = 5,242,880.
		if (build.cacheMaxSize == null || build.cacheMaxSize == 0) {//如果开发者没设置最大内存LRU缓存的大小
			//默认缓存5M
			mImageLruCache = new ImageLruCache<String, Bitmap>() {
				
				private HashMap<String, Bitmap> mHashMap=new HashMap<String, Bitmap>();
				
				@Override
				public void clear() {
					mHashMap.clear();
				}
				
				@Override
				public Bitmap put(String key, Bitmap value) {
					return mHashMap.put(key, value);
				}
				
				@Override
				public Bitmap get(String key) {
					return mHashMap.get(key);
				}
			};
			cacheMaxSize = 5*1024*1024;
		} else {
			cacheMaxSize = build.cacheMaxSize;
			mImageLruCache = new ImageLruCacheImpl(cacheMaxSize);
		}
		
		if (build.isDiskCache) {//如果开发者需要文件缓存，就初始化DiskLruCache
			isDiskCache = true;
			//初始化并 设置DiskCache最大的数量
			if(build.diskCacheMaxSize == null || build.diskCacheMaxSize == 0) {
				mDiskLruCache = new DiskLruCache();
				diskCacheMaxSize = 0;
			} else {
				mDiskLruCache = new DiskLruCache(diskCacheMaxSize);
				diskCacheMaxSize = build.diskCacheMaxSize;
			}
			
			//设置DiskCache的存储路径
			if(build.diskCachePath != null) {
				diskCachePath = build.diskCachePath;
				Utils.checkPath(diskCachePath);//检测路径的正确性
				mDiskLruCache.setCachePath(diskCachePath);
			} else {
				diskCachePath = DiskLruCache.DEFAULTPATH;
			}
		}
		
		//目前只支持KUXUNCORE下载模式
		if(build.downloadType != null && KUXUNCORE == build.downloadType) {
			downloadType=build.downloadType;
		}else{
			throw new RuntimeException("目前只支持KUXUNCORE下载模式，请设置setDownloadType！");
		}
		
		if(build.context != null) {
			context = build.context;
		}
		
		if(build.mActModel != null) {
			mActModel = build.mActModel;
		}
		
		if(build.mBitmapOpts == null) {//如果开发者没有设置BitmapOpts，就在这里初始化一个默认的
			defaultOpts = new IlBitmapOptions();
			defaultOpts.inPreferredConfig = Bitmap.Config.RGB_565;
			defaultOpts.inPurgeable = true;
			defaultOpts.inInputShareable = true;
		}else{
			opts=build.mBitmapOpts;
		}
	}
	
	public void setBitmapOptions(IlBitmapOptions opts){
		this.opts=opts;
	}

	public static Build getBuilder(){
		return new Build();
	}

	/**
	 * Setters return this for chaining; setDiskCachePath also turns on the disk cache.
	 */
	public static class Build {

		public boolean isDiskCache;
		public String diskCachePath;

		private Context context;
		private KxActModel mActModel;
		private IlBitmapOptions mBitmapOpts;
		private Integer downloadType;
		private Integer cacheMaxSize;
		private Integer diskCacheMaxSize;
		
		public Build setContext(Context context){
			this.context = context;
			return this;
		}
		
		public Build setActModel(KxActModel mActModel){
			this.mActModel = mActModel;
			return this;
		}
		
		public Build setDownloadType(int type){
			this.downloadType = type;
			return this;
		}
		
		public Build openDiskCache(){
			this.isDiskCache = true;
			return this;
		}
		
		public Build setDiskCachePath(String path){
			this.diskCachePath = path;
			openDiskCache();
			return this;
		}
		
		public Build setCacheMaxSize(int size){
			this.cacheMaxSize = size;
			return this;
		}
		
		public Imageloader build(){
			return new Imageloader(this);
		}

		public Build setBitmapOpitons(IlBitmapOptions opts) {
			this.mBitmapOpts = opts;
			return this;
		}  
	}

	public void load(String url, ImageView mImageView,IlBitmapOptions options) {
		// The MD5 key is both the view tag and the file name on disk, so a view reused for another
		// URL is left alone when the earlier image arrives.
		String key=Utils.MD5(url);
		mImageView.setTag(key); 
		IlBitmapOptions tmpOpts;
		if(options!=null){
			tmpOpts=options;
			// Mutates the caller's options object. With isFitView, the layout width and height are
			// used when positive, otherwise the view's current width and height.
			initOptions(mImageView, tmpOpts);
		}else if(opts!=null){
			tmpOpts=opts;
		}else{
			tmpOpts=defaultOpts;
		}
		// Queued before the cache checks, because checkDisk reads the queued options and
		// setBitmapToImageView pulls the entry back out.
		mTaskList.put(key,mImageView,tmpOpts);
		
		// The disk is read only on a memory miss, and a download starts only when both miss or the
		// view's tag no longer matches.
		if(!(checkCache(key) || checkDisk(key))){
			this.loadRemote(url);
		}
	}

	private void initOptions(ImageView mImageView, IlBitmapOptions tmpOpts) {
		ViewGroup.LayoutParams layoutParams = mImageView.getLayoutParams();
		if(tmpOpts.isFitView){
			if(layoutParams!=null && layoutParams.width>0 && layoutParams.height>0){
				tmpOpts.fixedWidth=layoutParams.width;
				tmpOpts.fixedheight=layoutParams.height;
			}else{
				tmpOpts.fixedWidth=mImageView.getWidth();
				tmpOpts.fixedheight=mImageView.getHeight();
			}
		}
	}

	/**
	 * Example: 100 px at density 2.0 gives 100/2.0+0.5 = 50.5, truncated to 50; the +0.5 rounds to
	 * the nearest whole dip.
	 */
	public static int px2dip(Context context, float pxValue) { 
		final float scale = context.getResources().getDisplayMetrics().density; 
		return (int) (pxValue / scale + 0.5f); 
	} 


	public void load(String url, ImageView mImageView) {
		this.load(url, mImageView, null);
	}

	private void loadRemote(String url) {
		if(engine==null){
			if(mActModel!=null){
				engine=new IlEngineByKxCore(mActModel, context, this);
			}else{
				engine=new IlEngineByKxCore(context, this);
			}
		}
		// With disk caching, files download into diskCachePath so checkDisk finds them later;
		// otherwise the engine chooses the directory.
		if(isDiskCache){
			engine.addTask(url,diskCachePath);
		}else{
			engine.addTask(url);
		}

	}

	private boolean checkDisk(String key) {
		boolean result = false;
		if(isDiskCache && diskCachePath != null) {//先判断diskCachePath字段有值，准备用户已经配置diskCache
			ImageWeakBean imageWeakBean=mTaskList.getTop(key);
			if(imageWeakBean!=null){//判断用户之前是否加载过该地址，有就取出参数
				// Decodes diskCachePath/key with the queued view's options, then copies the bitmap
				// into the memory cache.
				Bitmap bm = IlBitmapFactory.decodeFile(diskCachePath+"/"+key,imageWeakBean.getOptions());
				if(bm!=null){
					mImageLruCache.put(key, bm);
					result = setBitmapToImageView(key,bm);
				}
			}
		}
		return result;

	}



	private boolean checkCache(String key) {
		Bitmap mBitmap = (Bitmap) mImageLruCache.get(key);
		if(mBitmap != null) {
			return setBitmapToImageView(key, mBitmap);
		}
		return false;
	}

	/**
	 * Returns true when no view is queued for the key or the queued view still carries this key,
	 * and false only when its tag has changed.
	 */
	private boolean setBitmapToImageView(String key, Bitmap mBitmap) {
		boolean returnValue=true;
		ImageWeakBean imageWeakBean=mTaskList.pullTop(key);
		if(imageWeakBean!=null){
			ImageView mImageView=imageWeakBean.getImageView();
			if (mImageView.getTag().equals(key)) {
				mImageView.setImageBitmap(mBitmap);
			}else{
				returnValue=false;
			}
		}
		return returnValue;
	}


	public void clear() {
		clearElement();//如果开发都调用clear方法，应该是彻底不在开辟用户资源，所以同时也调用clearDisk()清楚DiskCache
		clearDisk();
	}

	public void clearElement(){
		if(mImageLruCache!=null){
			mImageLruCache.clear();
		}
	}

	public void clearDisk() {
		if(mDiskLruCache != null)
			mDiskLruCache.clear();
	}

	public ImageLruCache getImageLruCache() {
		return mImageLruCache;
	}
	
	public TaskListWrap getTaskList() {
		return mTaskList;
	}

	/**
	 * Empties both caches, then lets the engine unregister its broadcast receiver.
	 */
	public void close() {
		clear();
		if(engine!=null){
			engine.close();
		}
	}

}
