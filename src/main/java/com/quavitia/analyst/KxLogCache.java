/*
 * An in-memory list of log strings that writes itself to a file named log under the given path
 * once it fills up. add collects entries, and flush hands a snapshot to an AsyncTask. The task
 * appends the entries to the file off the main thread and reports failures through KxLog.e.
 */
package com.quavitia.analyst;

import android.os.AsyncTask;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * 
 * 类名:   KxLogCache
 * 包名:   com.quavitia.analyst
 * 描述:   日志缓存集合，用来缓存日志信息
 */
public class KxLogCache extends ArrayList<String> {
	private String path;
	private int maxSize;

	public KxLogCache(int initialCapacity, String path) {
		super(initialCapacity);
		maxSize = initialCapacity;
		this.path = path;
	}

	@Override
	public boolean add(String object) {
		// With maxSize 10, adding at size 8 gives 9 with no flush, and adding at size 9 gives 10
		// and then flushes, so a flush happens when the list reaches maxSize entries.
		if(size() < maxSize-1) {
			return super.add(object);
		} else {
			boolean result = super.add(object);
			flush();
			return result;
		}
	}
	public boolean flush() {
		// The clone is what the background task reads, so clear() can empty this list at once
		// without racing the write.
		ArrayList<String> temp = (ArrayList<String>) this.clone();
		new FlushToLog().execute(temp);
		this.clear();
		return true;
	}
	
	public class FlushToLog extends AsyncTask<ArrayList<String>, Void, Boolean>{

		@Override
		protected Boolean doInBackground(ArrayList<String>... params) {
			OutputStream bos = null;
			try {
				// The file is opened in append mode. Entries are written back to back as UTF-8
				// bytes, so any separators must already be in the strings.
				bos = new BufferedOutputStream(new FileOutputStream(path+"/log", true));
				for(int i = 0; i<params[0].size();i++) {
					bos.write(params[0].get(i).getBytes("UTF-8"));
				}
				bos.flush();
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} finally {
				if(bos != null ) {
					try {
						bos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if(!result) {
				KxLog.e("日志写入失败！");
			}
		}
	}
}
