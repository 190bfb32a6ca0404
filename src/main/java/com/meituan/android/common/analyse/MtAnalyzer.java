/*
 * Holds one process-wide analytics front end built from a supplied factory, and routes activity
 * start/stop and custom events to the resulting Analyzer. Lifecycle calls and logEvent are queued
 * on the shared AnalyseBus as runnables, while the two report methods call the Analyzer directly
 * on the caller's thread. logEvent also writes "MGE" events straight to the Statistics channel
 * before queueing. init must run before getInstance.
 */
package com.meituan.android.common.analyse;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.common.analyse.mtanalyse.Analyzer;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.channel.Channel;
import com.meituan.android.common.statistics.channel.EventName;

import java.util.Map;

import org.json.JSONObject;

public class MtAnalyzer {
	
	/**
	 * Each call builds a fresh instance, so a second init replaces the earlier Analyzer.
	 */
	public static synchronized void init(final Context context, final Analyzer.AnalyzerFactory analyzerFactory) {
		sInstance = new MtAnalyzer(context, analyzerFactory);
	}
	
	public static MtAnalyzer getInstance() {
		if (sInstance == null) {
			throw new IllegalStateException("Must call init before getInstance");
		}
		return sInstance;
	}
	
	private final Analyzer mAnalyzer;
	private final AnalyseBus mAnalyseBus;
	
	private static MtAnalyzer sInstance = null;
	
	public Analyzer getAnalyzer() {
		return mAnalyzer;
	}

	private MtAnalyzer(final Context context, final Analyzer.AnalyzerFactory analyzerFactory) {
		mAnalyzer = analyzerFactory.getAnalyzer(context);
		mAnalyseBus = AnalyseBus.getInstance();
	}
	
	public void onStart(final Activity activity) {
		mAnalyseBus.commit(new Runnable() {
			@Override
			public void run() {
				mAnalyzer.onStart(activity);
			}
		});
	}
	
	public void onStop(final Activity activity) {
		mAnalyseBus.commit(new Runnable() {
			@Override
			public void run() {
				mAnalyzer.onStop(activity);
			}
		});
	}
	
	/**
	 * Passes each event to the Analyzer through the bus; an "MGE" name also gets its own entry on
	 * the Statistics channel first.
	 */
	public void logEvent(final String nm, final Map<String, Object> values) {
		// Any exception in this block, including one from a null values map, is swallowed so the
		// queued Analyzer call below still happens.
		try {
			Channel mChannel = Statistics.getChannel();
			// The MGE branch runs synchronously on the caller's thread. Missing keys become empty
			// strings, and val is wrapped in a JSON object, so val 3 becomes {"custom":"3"}.
			if(!TextUtils.isEmpty(nm) && nm.equalsIgnoreCase("MGE")){
				String bid ="";
				String cid ="";
				String val ="";
				String act ="";
				String lab ="";
				if(values.get("bid")!=null){
					bid = values.get("bid").toString();
				}
				if(values.get("cid")!=null){
					cid = values.get("cid").toString();
				}
				if(values.get("val")!=null){
					JSONObject json = new JSONObject();
					json.put("custom", values.get("val").toString());
					val = json.toString();
				}
				if(values.get("act")!=null){
					act = values.get("act").toString();
				}
				if(values.get("lab")!=null){
					lab = values.get("lab").toString();
				}
				mChannel.writeEvent(EventName.MGE, bid, cid, val, act, lab);
			}
		} catch (Exception e) {
		}
		mAnalyseBus.commit(new Runnable() {
			@Override
			public void run() {
				mAnalyzer.logEvent(nm, values);
			}
		});
	}

   /**
    * 启动统计
    */
    public void launchReport(Map<String, Object> info) {
    	// Runs immediately rather than through the bus, tagged with the "launch" type.
    	mAnalyzer.reportInfo(info, "launch");
    }
	
	/**
	 * 设置统计
	 */
	public void settingReport(Map<String, Object> info) {
		// Also bypasses the bus, tagged with the "chset" type.
		mAnalyzer.reportInfo(info, "chset");
	}
}
