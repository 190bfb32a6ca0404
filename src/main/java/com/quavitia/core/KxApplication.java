/*
 * Base application that holds one KxActModel per activity class name, so models outlive activity
 * instances, and that can finish every KxActivity through a local broadcast. The map is created in
 * onCreate, so the lookup methods depend on it having run. Subclasses supply the database and
 * image paths.
 */
package com.quavitia.core;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public abstract class KxApplication extends Application {
	public abstract String getDbPath();
	public abstract String getImagePath();
	protected HashMap<String,KxActModel> actModelMap;
	public void putActModelWithActivityName(String act, KxActModel am) {actModelMap.put(act, am);}
	public KxActModel getActModelWithActivityName(String act) {return actModelMap.get(act);}
	/**
	 * Matches exact classes only, so subclasses of _cls are excluded; each call returns a new
	 * list, which is empty when nothing matches.
	 */
	public ArrayList<KxActModel> getActModelWithClass(Class<? extends KxActModel> _cls) { 
		ArrayList<KxActModel> kxmodels = new ArrayList<KxActModel>();
		Collection<KxActModel> models = actModelMap.values();
		for(KxActModel model:models) {
			if(model.getClass().equals(_cls))
				kxmodels.add(model);
		}
		return kxmodels;
	}
	
	public void killSelf() {
		// Only receivers registered with LocalBroadcastManager for this action in this process get
		// it; KxActivity registers one in onCreate.
		Intent i = new Intent("KxApplication.KillSelf");
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		actModelMap = new HashMap<String,KxActModel>();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	
}
