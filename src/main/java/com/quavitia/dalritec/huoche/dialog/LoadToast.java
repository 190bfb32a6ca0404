/*
 * Shows a loading view as its own window, added directly to the activity's WindowManager. mShowing
 * records whether the caller wants it visible, and show and cancel set and clear it. onPause only
 * removes the window, and onResume re-adds it if mShowing is still set, so both belong in the
 * activity's matching lifecycle methods.
 */
package com.quavitia.dalritec.huoche.dialog;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.quavitia.dalritec.huoche.R;

public class LoadToast {

	private WindowManager mWindowManager;

	private LayoutInflater mLif;

	private View mContentView;
	
	private boolean mShowing;

	public LoadToast(Activity act) {
		mWindowManager = act.getWindowManager();
		mLif = LayoutInflater.from(act);

		mContentView = mLif.inflate(R.layout.huoche_load_toast, null);
		
		mShowing = false;
	}

	public void onResume() {
		if (mShowing && mContentView != null) {
			try {
				// Removing first avoids adding a view that already has a parent, which
				// WindowManager rejects.
				if (mContentView.getParent() != null) {
					mWindowManager.removeView(mContentView);
				}

				WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
				// The window keeps the screen on and takes neither touches nor focus, so the
				// activity beneath stays usable.
				mParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
				mParams.format = PixelFormat.TRANSLUCENT;
				mParams.windowAnimations = R.style.Animation_LoadToast;
				mWindowManager.addView(mContentView, mParams);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void onPause() {
		if (mContentView != null) {
			try {
				// This removes without checking for a parent. If the view is not attached, the
				// exception is caught and printed.
				mWindowManager.removeView(mContentView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void show() {
		// Calling show while already showing does nothing, so the view is never added twice.
		if (mContentView != null && !mShowing) {
			try {
				WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
				mParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
				mParams.format = PixelFormat.TRANSLUCENT;
				mParams.windowAnimations = R.style.Animation_LoadToast;
				mWindowManager.addView(mContentView, mParams);
				mShowing = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void cancel() {
		if (mContentView != null) {
			try {
				if (mContentView.getParent() != null) {
					mWindowManager.removeView(mContentView);
				}
				mShowing = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
