/*
 * Base for the app's screens. It builds a GestureDetector whose left-swipe callback is routed to
 * the abstract swipe method, and exposes gestureListener so subclasses can attach it to views. It
 * reports resume and pause to Umeng analytics when Tools.UMENG is set.
 */
package com.quavitia.dalritec.hotel;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.quavitia.dalritec.hotel.custom.CustomGestureDetector;
import com.quavitia.dalritec.hotel.custom.LeftSwipeListener;
import com.quavitia.dalritec.hotel.util.Tools;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends Activity {

	private GestureDetector mGestureDetector;
	protected View mBaseView;
	protected View.OnTouchListener gestureListener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both the detector and gestureListener are created here, so a subclass must call
		// super.onCreate before it attaches gestureListener to a view.
		mGestureDetector = new GestureDetector(this, new CustomGestureDetector(this,new LeftSwipeListener() {
			
			@Override
			public void leftSwipe(MotionEvent motionEvent, MotionEvent motionEvent2) {
				swipe(motionEvent,motionEvent2);
			}
		}));
		gestureListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Keeps the last touched view in mBaseView, then lets the detector decide whether
				// the event is consumed.
				mBaseView = v;
				return mGestureDetector.onTouchEvent(event);
			}
		};
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	

	@Override
	protected void onResume() {
		super.onResume();
		if (Tools.UMENG)
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (Tools.UMENG)
		MobclickAgent.onPause(this);
	}


	/**
	 * Touches that no child view consumes reach the same detector, so a swipe anywhere on the
	 * screen can trigger swipe.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	public abstract void swipe(MotionEvent motionEvent, MotionEvent motionEvent2);

}
