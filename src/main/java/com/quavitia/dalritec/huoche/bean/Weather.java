/*
 * Builds one day's weather entry from a JSON object and can load its icon on demand through the
 * asset manager from Tools.getAssertManage.
 */
package com.quavitia.dalritec.huoche.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.quavitia.dalritec.huoche.util.Tools;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class Weather {

	public String mWeek="";
	public String mDate="";
	public String mtemp="";
	public String mWeatherDes="";
	public String mImageName="";
	
	public Bitmap bit;
	
	public Weather(JSONObject json) {
		setJson(json);
	}
	
	/**
	 * A null json leaves every field at "". A missing key throws JSONException, so fields read
	 * before it keep their values and later ones stay empty.
	 */
	private void setJson(JSONObject json){
		if (json != null) {
			try {
				mWeek = json.getString("week");
				mDate = json.getString("date");
				mtemp = json.getString("temp");
				mWeatherDes = json.getString("des");
				mImageName = json.getString("image");
				if (Tools.DEBUG) {
					Log.i("test ", "imagename yuan = " + mImageName);
				}
				// Every "gif" in the name becomes "png", e.g. "d1.gif" to "d1.png".
				if (mImageName.contains("gif")){
					mImageName = mImageName.replace("gif", "png");
				}
				if (Tools.DEBUG) {
					Log.i("test ", "imagename hou = " + mImageName);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Decodes only once: later calls do nothing while bit is set, and an empty name is skipped.
	 */
	public void getBitMap(String name , Context context) {
		
		try {
			if (bit == null && !Tools.isEmpty(name)) {
				bit = BitmapFactory.decodeStream(Tools.getAssertManage(context).open(name));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		
	}
	
	@Override
	public String toString() {
		return mWeek + " " + mDate
				+ " " + mtemp + " " + mWeatherDes + " " + mImageName ;
	}
}
