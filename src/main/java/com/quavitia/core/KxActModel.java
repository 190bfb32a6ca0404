/*
 * Per-activity model that outlives the activity: it reads settings from the application's manifest
 * meta-data, owns the download, query and image-load helpers, and listens for their broadcasts and
 * status callbacks. Starting a download or query records its flag or action, and only events that
 * match a recorded entry reach this model's hooks and then the attached activity. onCreate
 * attaches an activity and onDestroy(KxActivity) detaches it, so events that arrive while no
 * activity is attached still reach the model's own hooks. With a null application, the helpers and
 * receivers are never set up.
 */
package com.quavitia.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;

import com.quavitia.core.download.ActDownloadModel;
import com.quavitia.core.download.DownloadBeanImpl;
import com.quavitia.core.download.KxDownloadBean;
import com.quavitia.core.download.KxLoadImageHelper;
import com.quavitia.core.query.ActQueryModel;
import com.quavitia.core.query.IMethod;
import com.quavitia.core.query.IQueryStatus;
import com.quavitia.core.query.QueryResult;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

public abstract class KxActModel extends BroadcastReceiver {
	/**
	 * Actions of queries started through startQuery; QueryStatus ignores callbacks for any other
	 * action, and cancelQuery removes the action again.
	 */
	protected ArrayList<String> queryActions = new ArrayList<String>();
	/**
	 * Flags of downloads started through startDownload. Download broadcasts carry beans from every
	 * model, so this list picks out this model's own; entries are never removed.
	 */
	protected ArrayList<String> downloadFlags = new ArrayList<String>();
	protected KxApplication app = null;
	protected KxActivity act = null;
	
	public KxActModel(KxApplication _app) {
		app = _app;
		if(app != null) {
			// Meta-data has to be read first because the two service actions passed to the setters
			// below come from it.
			updateManifestInfos();
			downloadModel = new ActDownloadModelImp(app);
			queryModel = new ActQueryModelImp(app);
			loadHelper = new KxLoadImageHelper(app);
			setQueryServiceAction(QueryServiceAction);
			setDownloadServiceAction(DownloadServiceAction);
			// Download start and finish share one filter, and image-load completion uses a second
			// filter on the same receiver; onReceive tells them apart by action.
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.quavitia.core.download.BROADCAST_DOWNLOADED_START");
			intentFilter.addAction("com.quavitia.core.download.BROADCAST_DOWNLOADED_FINISH");
			app.registerReceiver(this, intentFilter);
			
			intentFilter = new IntentFilter();
			intentFilter.addAction("com.quavitia.dalritec.BROADCAST_IMAGE_LOADED_FINISH");
			app.registerReceiver(this, intentFilter);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if("com.quavitia.core.download.BROADCAST_DOWNLOADED_START".equals(action)) {
			DownloadBeanImpl bean = intent.getParcelableExtra("com.quavitia.core.download.KxDownloadService.DownloadBean");
			// A download started by another model carries a flag that is not in this list, so it
			// is ignored here.
			if(downloadFlags.contains(bean.mFlag)) {
				onDownloadStart(bean);
				if(act != null)
					act.onDownloadStart(bean);
			}
		}
		else if("com.quavitia.core.download.BROADCAST_DOWNLOADED_FINISH".equals(action)) {
			DownloadBeanImpl bean = intent.getParcelableExtra("com.quavitia.core.download.KxDownloadService.DownloadBean");	
			if(downloadFlags.contains(bean.mFlag)) {
				onDownloadCompleled(bean);
				if(act != null) 
					act.onDownloadCompleled(bean);
			}
		}
		else if("com.quavitia.dalritec.BROADCAST_IMAGE_LOADED_FINISH".equals(action)) {
			// Image-load completions are not checked against any list, so every load_flag reaches
			// this model and its activity.
			String flag = intent.getStringExtra("load_flag");
			onLoadImageCompleled(flag);
			if(act != null)
				act.onLoadImageCompleled(flag);
		}
	}

	/**
	 * Replaces any previously attached activity and returns this for chaining.
	 */
	public KxActModel onCreate(KxActivity _act) {
		act = _act;
		return this;
	}
	
	/**
	 * The activity is detached only when it is the one attached, so destroying an older instance
	 * that shares this model (the application keys models by class name) leaves a newer one
	 * attached.
	 */
	public void onDestroy(KxActivity _act) {
		if(act == _act)
			act = null;
	}
	
	protected void onResume() {}
	
	protected void onPause() {}
	
	protected void onDestroy() {}
	
	//////////////////////
	// 下载
	//////////////////////
	
	protected void onDownloadStart(KxDownloadBean _bean) {}
	
	protected void onDownloadCompleled(KxDownloadBean _bean) {}
	
	//////////////////
	// 图片下载
	//////////////////////
	protected KxLoadImageHelper loadHelper;
	
	protected void onLoadImageCompleled(String _flag) {}
	
	//////////////////////
	// 查询
	//////////////////////
	
	protected void onQueryStart(String _name){}
	
	protected void onQueryCompleled(QueryResult _result) {}
	
	//////////////////////
	// 配置信息
	//////////////////////
	protected String ROOTURL = "";
	protected String APPNAME = "";
	protected String INTERFACEVERSION = "android/1";
	protected HashMap<String,String> INTERFACEVERSIONS = new HashMap<String,String>();
	protected String SERVERTJSTRING = "||";
	protected String QueryServiceAction = "";
	protected String DownloadServiceAction = "";
	/**
	 * A key such as INTERFACE_VERSION_login splits on '_' into three parts, so its value becomes
	 * the version for method login; a method name that itself contains '_' gives more than three
	 * parts and is skipped.
	 */
	protected void updateManifestInfos() {
		if(app != null) {
			try {
				ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
				if(info != null) {
					Bundle metaData = info.metaData;
					if(metaData != null) {
						ROOTURL = metaData.getString("URL_SITE_ROOT");
						APPNAME = metaData.getString("APP_NAME");
						
						// 接口访问版本
						// 全局默认版本
						INTERFACEVERSION = metaData.getString("INTERFACE_VERSION");
						// Clearing first keeps a repeated call from leaving per-method versions
						// whose keys are no longer present.
						INTERFACEVERSIONS.clear();
						// 每个访问的版本
						Set<String> keys = metaData.keySet();
						Iterator<String> it = keys.iterator();
						while(it.hasNext()) {
							String key = it.next();
							String value = metaData.getString(key);
							if(key.startsWith("INTERFACE_VERSION_")) {
								String[] temps = key.split("_");
								if(temps.length==3) {
									String method = temps[2];
									if(method.length()>0) {
										INTERFACEVERSIONS.put(method, value);
									}
								}
							}
						}
						
						// 查询、下载服务的Action
						QueryServiceAction = metaData.getString("QUERY_SERVICE_ACTION");
						DownloadServiceAction = metaData.getString("DOWNLOAD_SERVICE_ACTION");
						
						// 友盟渠道ID
						String umengChannel = metaData.getString("UMENG_CHANNEL");
						String versionName = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_RECEIVERS).versionName;
						String release = Build.VERSION.RELEASE;
						// Channel, version name and OS release are joined with '|' and then
						// URL-encoded. For example, "abc", "1.2" and "9" give abc|1.2|9, which
						// becomes abc%7C1.2%7C9, so the string fits in one URL path segment.
						SERVERTJSTRING = umengChannel + "|" + versionName + "|" + release;
						SERVERTJSTRING = URLEncoder.encode(SERVERTJSTRING);
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	public String getROOTURL() {
		return ROOTURL;
	}
	
	public String getAPPNAME() {
		return APPNAME;
	}
	
	/**
	 * A per-method version from INTERFACE_VERSION_<method> wins; otherwise the global
	 * INTERFACE_VERSION is used.
	 */
	public String getINTERFACEVERSION(String method) {
		String vs = INTERFACEVERSIONS.get(method);
		if(vs == null)
			vs = INTERFACEVERSION;
		return vs;
	}
	
	public String getSERVERTJSTRING() {
		return SERVERTJSTRING;
	}
	
	/**
	 * With root R, method login, version android/1 and statistics abc%7C1.2%7C9, the result is
	 * R/login/android/1/abc%7C1.2%7C9/, always ending with '/'.
	 */
	public String getFullUrl(String method) {
		return getROOTURL()+"/"+method+"/"+getINTERFACEVERSION(method)+"/"+getSERVERTJSTRING()+"/";
	}
	/**
	 * A random UUID is generated once and stored in a private preferences file named after the
	 * package; later calls return the stored value, and with no application the result is "".
	 */
	public String getDEVICEID(){
		String did = "";
		if(app != null) {
			String DIDKEY = "DEVICE.ID";// 唯一ID
			SharedPreferences sharedPreference = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
			did = sharedPreference.getString(DIDKEY, "");
			if (did == null || did.length() <= 0) {
				did = UUID.randomUUID().toString();
				sharedPreference.edit().putString(DIDKEY, did).commit();
			}
		}
		return did;
	}
	///////////
	// 数据通知
	///////////
	public void notifyDataSetChanged(){
		// Posting through the activity's handler runs onUpdateViewsWithActModel on the handler's
		// thread. The activity is checked again inside the runnable because it may be detached
		// between post and run.
		if(act != null) {
			act.getHandler().post(new Runnable() {
				@Override
				public void run() {
					if(act != null)
						act.onUpdateViewsWithActModel(KxActModel.this);
				}
			});
		}
	}
	
	//////////////////////
	// 下载
	//////////////////////
	protected ActDownloadModel downloadModel = null;
	private class ActDownloadModelImp extends ActDownloadModel {
		protected ActDownloadModelImp(KxApplication _app) {
			super(_app);
		}
	}
	
	public void setDownloadServiceAction(String _action) {downloadModel.setDownloadServiceAction(_action);}
	public void startDownload(KxDownloadBean _bean) {
		// Recording the flag before starting lets onReceive accept the download's start broadcast;
		// a null flag is not recorded, so its broadcasts are ignored.
		if(_bean!=null && _bean.downloadFlag() != null &&!downloadFlags.contains(_bean.downloadFlag()))
			downloadFlags.add(_bean.downloadFlag());
		downloadModel.startDownload(_bean);
	}
	
	public void startLoadImage(KxLoadImageHelper.KxLoadBean _bean) {
		if(_bean != null) {
			loadHelper.appendLoad(_bean);
		}
	}

	//////////////////////
	// 查询
	//////////////////////
	protected ActQueryModel queryModel = null;
	private class ActQueryModelImp extends ActQueryModel {
		protected ActQueryModelImp(KxApplication _app) {
			super(_app, new QueryStatus());
		}
		
	}
	/**
	 * These callbacks run on whatever thread the query model invokes them from; only queries whose
	 * action is in queryActions are forwarded.
	 */
	protected class QueryStatus extends IQueryStatus.Stub {
		
		@Override
		public void queryStarted(String _action, String _name)
				throws RemoteException {
			// This method filters on the _action argument, while queryEnded and queryProgress
			// filter on the action inside the result's query.
			if(queryActions.contains(_action)) {
				onQueryStart(_name);
				if(act != null) 
					act.onQueryStart(_name);
			}
		}

		@Override
		public void queryEnded(String _action, QueryResult _result)
				throws RemoteException {
			if(_result != null && _result.getQuery()!=null && _result.getQuery().getAction()!=null) {
				String action = _result.getQuery().getAction();
				if(queryActions.contains(action)) {
					onQueryCompleled(_result);
					if(act != null) 
						act.onQueryCompleled(_result);
				}
			}
		}
		
		@Override
		public void queryProgress(String _action, QueryResult _result)
				throws RemoteException {
			// Progress results go through the same onQueryCompleled hooks as final results, so
			// handlers see each partial result as a completion.
			if(_result != null && _result.getQuery()!=null && _result.getQuery().getAction()!=null) {
				String action = _result.getQuery().getAction();
				if(queryActions.contains(action)) {
					onQueryCompleled(_result);
					if(act != null) 
						act.onQueryCompleled(_result);
				}
			}
		}

		/**
		 * Cancellation is not forwarded to any hook.
		 */
		@Override
		public void queryCanceled(String _action) throws RemoteException {}
	}
	
	public void setQueryServiceAction(String _action) {queryModel.setQueryServiceAction(_action);}
	public void startQuery(IMethod m) { 
		if(m != null && m.getAction() != null && !queryActions.contains(m.getAction()))
			queryActions.add(m.getAction());
		queryModel.startQuery(m);}
	public void cancelQuery(String action) {
		// Once the action is removed, later status callbacks for it are ignored; the action is
		// passed to the query model even when it is null.
		if(action!=null)
			queryActions.remove(action);
		queryModel.cancelQuery(action);}
	public boolean isQuerying(String action) { 
		return queryModel.isQuerying(action);
	}
}
