/*
 * Base activity that wraps any content view a subclass sets inside a full-screen layout with a
 * hidden loading overlay, and binds itself to a KxActModel that the application keeps per activity
 * class name. onCreate must run before the loading overlay or the model is used: it creates the
 * handler that toggles the overlay and fetches or creates the model, then attaches itself and
 * posts a view update. Download, query and image callbacks arrive from the model as empty hooks
 * for subclasses to override. A local KillSelf broadcast finishes the activity.
 */
package com.quavitia.core;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.quavitia.core.download.ActDownloadListener;
import com.quavitia.core.download.ActImageLoadListener;
import com.quavitia.core.download.KxDownloadBean;
import com.quavitia.core.query.ActQueryListener;
import com.quavitia.core.query.IMethod;
import com.quavitia.core.query.QueryResult;

public abstract class KxActivity extends Activity implements ActDownloadListener,ActQueryListener,ActImageLoadListener{
	protected KxApplication app = null;
	protected Handler handler = null;
	
    /**
     * Written from any thread and read by posted runnables and onKeyDown, which is why it is
     * volatile.
     */
    private volatile boolean isLoadRootShowed;
    private RelativeLayout loadRoot,root;
    private View rootView;
    
	@Override
	public void setContentView(int layoutResID) {
		// Inflating with a null parent drops the layout params of the XML root;
		// setContentView(View) then gives the view MATCH_PARENT params.
		View view =  LayoutInflater.from(this).inflate(layoutResID, null);
		setContentView(view);
	}
	
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// The view is passed on to setContentView(View), which replaces these params with
		// MATCH_PARENT RelativeLayout params.
		view.setLayoutParams(params);
		setContentView(view);
	}
	
	@Override
	public void setContentView(View view) {
		rootView = view;
		// Children are stacked in order, content first and overlay last, so a visible overlay
		// covers the content.
		root = new RelativeLayout(this);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		root.setLayoutParams(params);
		// rootview
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		rootView.setLayoutParams(p);
		root.addView(rootView);
		// loadroot
		loadRoot = new RelativeLayout(this);
		RelativeLayout.LayoutParams p0 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		loadRoot.setLayoutParams(p0);
		root.addView(loadRoot);
		// loadbackgrund
		Button but = new Button(this);
		RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		but.setLayoutParams(p1);
		but.setBackgroundColor(0xaa000000);
		loadRoot.addView(but);
		// dialog
		View dialog = onCreateLoadDialog();
		// A null dialog leaves only the dimmed backdrop.
		if(dialog != null) {
            RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            p2.addRule(RelativeLayout.CENTER_IN_PARENT);
            dialog.setLayoutParams(p2);
            loadRoot.addView(dialog);
		}
        // The overlay starts hidden, which matches the initial false value of isLoadRootShowed.
        loadRoot.setVisibility(View.INVISIBLE);
		super.setContentView(root);
	}

	@Override
	public View findViewById(int id) {
		// Lookups search only the subclass's content view, never the overlay or the dialog.
		return rootView.findViewById(id);
	}

	protected View onCreateLoadDialog() {
		return null;
	}
	
	public boolean isLoadDialogShowed() {
		return isLoadRootShowed;
	}
	
	public void showLoadDialog() {
		// The flag is set at once so repeated calls post only one update. The visibility change
		// goes through the handler, so this needs onCreate (handler) and setContentView (loadRoot)
		// to have run.
		if(!isLoadRootShowed) {
			isLoadRootShowed = true;
			handler.post(new Runnable() {
				@Override
				public void run() {
					loadRoot.setVisibility(isLoadRootShowed ? View.VISIBLE : View.INVISIBLE);
				}
			});
		}
	}
	
	/**
	 * The flag clears at once and visibility is posted. Each posted runnable applies the latest
	 * flag, so a later show is not lost.
	 */
	public void hideLoadDialog() {
		if(isLoadRootShowed) {
			isLoadRootShowed = false;
			handler.post(new Runnable() {
				@Override
				public void run() {
					loadRoot.setVisibility(isLoadRootShowed ? View.VISIBLE : View.INVISIBLE);
				}
			});
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// While the overlay is showing, every key, Back included, is consumed.
    	if(isLoadRootShowed)
    		return true;
    	else
    		return super.onKeyDown(keyCode, event);
    }
    
	///////////////////
	// Handler
	//////////////////
	public Handler getHandler() { return handler;}

	/////////////////////////
	// KxActModel
    ////////////////////////
    protected KxActModel actModel;
    public KxActModel getActModel() {return actModel;}
    
	@Override
	public void onDownloadStart(KxDownloadBean _bean) {}

	@Override
	public void onDownloadCompleled(KxDownloadBean _bean) {}
	
	@Override
	public void onLoadImageCompleled(String _flag) {}

	@Override
	public void onQueryStart(String _name) {}
	
	@Override
	public void onQueryCompleled(QueryResult _result) {}

	/**
	 * Override to give this activity its own model subclass; returning null gets a plain model and
	 * a logged warning.
	 */
	protected KxActModel onCreateActModel() {
		return null;
	}
	public void onUpdateViewsWithActModel(KxActModel actModel) {}
	
	private void makeKxActModel(KxApplication app) {
		actModel = onCreateActModel();
		if(actModel == null) {
			actModel = new KxActModelImp(app);
			try {
				// The exception is thrown and caught only to carry the warning text to the log.
				throw new KxApplicationException("重写KxActivity的onCreateActModel方法，可以扩展针对此Activity的KxActModel");
			} catch (KxApplicationException e) {
				Log.w(this.getComponentName().getShortClassName(), e.getMessage());
			}
		}
	}
	private class KxActModelImp extends KxActModel {
		public KxActModelImp(KxApplication _app) {
			super(_app);
		}
	}
	private class KillSelfReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}
	/**
	 * Registered in onCreate and unregistered in onDestroy, so KxApplication.killSelf finishes
	 * every live instance.
	 */
	private KillSelfReceiver killSelfReceiver = new KillSelfReceiver();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
		LocalBroadcastManager.getInstance(this).registerReceiver(killSelfReceiver, new IntentFilter("KxApplication.KillSelf"));
		// KxApplication
		Application apt = this.getApplication();
		// When the application is not a KxApplication, app stays null and no model is created, so
		// the model wrappers below do nothing.
		if(apt != null && apt instanceof KxApplication) {
			app = (KxApplication)apt;
		}
		if(app == null) {
			try {
				throw new KxApplicationException("请为应用设置一个从KxApplication继承来的Application");
			} catch (KxApplicationException e) {
				e.printStackTrace();
			}
		}
		else {
			// KxActModel
			KxActModel am = app.getActModelWithActivityName(this.getComponentName().getClassName());
			if(am == null) {
				makeKxActModel(app);
				app.putActModelWithActivityName(this.getComponentName().getClassName(), actModel);
			}
			else 
				actModel = am;
			// The handler created above must exist before notifyDataSetChanged posts through it.
			actModel.onCreate(this);
			actModel.notifyDataSetChanged();
		}
	}	

	@Override
	protected void onResume() {
		super.onResume();
		if(actModel != null)
			actModel.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(actModel != null)
			actModel.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(killSelfReceiver);
		// Detaches this instance only; the model stays in the application's map for the next
		// instance.
		if(actModel != null)
			actModel.onDestroy(this);
	}
	
	//////////////////////
	// 下载
	//////////////////////
	public void setDownloadServiceAction(String _action) {
		if(actModel != null)
			actModel.setDownloadServiceAction(_action);
	}
	protected void startDownload(KxDownloadBean _bean) { 
		if(actModel != null)
			actModel.startDownload(_bean);
	}
	//////////////////////
	// 查询
	//////////////////////
	public void setQueryServiceAction(String _action) {
		if(actModel != null)
			actModel.setQueryServiceAction(_action);
	}
	protected void startQuery(IMethod m) { 
		if(actModel != null)
			actModel.startQuery(m);
	}
	protected void cancelQuery(String action) {
		if(actModel != null)
			actModel.cancelQuery(action);
	}
	/**
	 * The result of isQuerying is not returned.
	 */
	protected void isQuerying(String action) { 
		if(actModel != null)
			actModel.isQuerying(action);
	}
}
