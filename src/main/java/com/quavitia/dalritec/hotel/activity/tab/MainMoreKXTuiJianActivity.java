/*
 * Shows a remote web page in a JavaScript-enabled WebView, with a loading message shown over it
 * until the page finishes. onCreate registers the activity in the application's shared activity
 * list, then calls init to wire up the views. init sets a WebChromeClient whose progress callback
 * sends message 1 to the Handler created in onCreate, and the Handler then hides the loading text.
 */
package com.quavitia.dalritec.hotel.activity.tab;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.quavitia.dalritec.hotel.BaseActivity;
import com.quavitia.dalritec.hotel.QueryHotelActivity;
import com.quavitia.dalritec.hotel.TheApplication;
import com.quavitia.dalritec.huoche.R;

import java.util.List;

public class MainMoreKXTuiJianActivity extends BaseActivity{
    public static final String URL="http://m.travelapp.example/spread.html";
	private WebView mWebView;
	private Handler handler;
	private TextView mTvShow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_more_activity_web);			
		TheApplication mApplication = (TheApplication) getApplication();
		List<Activity> mListActivty = mApplication.getActivityList();
		// The runtime class name is compared with QueryHotelActivity so that screen is kept out of
		// the shared list; for an instance of this class the test passes and the activity is
		// added.
		if (!this.getClass().getName().equals(QueryHotelActivity.class.getName())) {
			mListActivty.add(this);
		}
		init();
		loadurl(mWebView, URL);
		// init runs before this assignment, so the progress callback relies on handler being set
		// by the time a page reaches 100.
		handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                 if(!Thread.currentThread().isInterrupted()){
                    switch (msg.what) {
                    // Message 1 means loading finished. GONE removes the text view from the layout
                    // instead of just making it invisible.
                    case 1:
                    	mTvShow.setVisibility(View.GONE);
                        break;
                    default:
                           //nothing to do!
                        break;
                }
            }
            super.handleMessage(msg);
       }
   };
	}
	
	/**
	 * Must run after setContentView, because it looks up views in that layout. It also starts a
	 * load of URL.
	 */
	public void init(){
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setWebChromeClient(new WebChromeClient() {    //监听网页读取完毕
                @Override
                public void onProgressChanged(WebView view, int progress) {
                             if (progress == 100) {   //当进度为100时说明网页读取完毕    可以对网页做任何操作
                            	 handler.sendEmptyMessage(1);
                             }            
                             super.onProgressChanged(view, progress);
                    }
        });
		mTvShow=(TextView) findViewById(R.id.textView_show);
		mTvShow.setText("数据载入中，请稍候！");
		mWebView.loadUrl(URL);
	}
	

	
	/**
	 * Posts the load through runOnUiThread, so it can be called from any thread. On the main
	 * thread the load runs at once.
	 */
	public void loadurl(final WebView view, final String url){
	    runOnUiThread(new Runnable(){
	        public void run() {
	            view.loadUrl(url);
	        }
	    });
	}

	/**
	 * Left empty, so swipe gestures do nothing on this screen.
	 */
	@Override
	public void swipe(MotionEvent e1, MotionEvent e2) {
		
	}
		@Override
		protected void onDestroy() {
			super.onDestroy();
		}
}
