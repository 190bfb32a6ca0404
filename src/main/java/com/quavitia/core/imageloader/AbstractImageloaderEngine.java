/*
 * Base for download engines: subclasses supply init, close and task submission, then call
 * onResponse once a file named by the key exists under path. onResponse drains the loader's task
 * list for that key and decodes the file once for each waiting view, using that view's options.
 * Each bitmap goes into the loader's memory cache, and it is shown only where the view's tag still
 * equals the key.
 */
package com.quavitia.core.imageloader;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public abstract class AbstractImageloaderEngine implements ImageloaderEngine{
	protected Imageloader mImageloader;
	 
	 AbstractImageloaderEngine(Imageloader imageloader){
		 this.mImageloader=imageloader;
	 }
	
	@Override
	public abstract void init();
	
	@Override
	public abstract void close();
	
	@Override
	public abstract void addTask(String url);
	
	@Override
	public abstract void addTask(String url,String path);
	
	public void onResponse(String key,String path){
		// Runs until pullTop returns null for the key; a missing file is only logged and the loop
		// goes on, while a failed decode stops it.
		for(;;){
			ImageWeakBean imageWeakBean=mImageloader.getTaskList().pullTop(key);
			if(imageWeakBean==null){
				break;
			}
			
			ImageView imageView=imageWeakBean.getImageView();
			FileInputStream in=null;
			try {
				in=new FileInputStream(path+"/"+key);
				Bitmap bm=IlBitmapFactory.decodeStream(in,null,imageWeakBean.getOptions());
				if(key==null){
					if(bm==null){
						Log.i("ddd","key == null bm==null ");
					}else{
						Log.i("ddd","key == null");
					}
					break;
				}else if(bm!=null){
					mImageloader.getImageLruCache().put(key, bm);
					if (imageView.getTag().equals(key)) {
						imageView.setImageBitmap(bm);
						imageView.postInvalidate();
					}
					
				}else{
					Log.i("ddd",key+" bm==null "+path+"/"+key);
					break;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				closeQuietly(in);
			}
		}
	}

	private static void closeQuietly(FileInputStream in){
		if(in!=null){
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
