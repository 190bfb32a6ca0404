/*
 * Shows a loading view as an overlay window added straight to an Activity's WindowManager; the
 * overlay takes no touches or focus and keeps the screen on. mShowing records whether show() added
 * the view. onPause removes the window but keeps the flag, and onResume re-adds the view while the
 * flag is set, so the host must call both from its own lifecycle. cancel() removes the view and
 * clears the flag, and every window error is printed and swallowed.
 */
package com.quavitia.dalritec.hotel.dialog;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.quavitia.dalritec.huoche.R;

public class LoadToast {
	private View mContentView;
	private WindowManager mWindowManager;
	private LayoutInflater mLif;
	private boolean mShowing;
	
	@SuppressWarnings("deprecation")
	public LoadToast(Activity act) {
		mWindowManager = act.getWindowManager();
		mLif = LayoutInflater.from(act);
		mContentView = mLif.inflate(R.layout.hotel_load_toast, null);
		mShowing = false;
	}
	
	public void onResume() {
		if (mShowing && mContentView != null) {
			try {
				// Removing first avoids adding a view that is still attached, which would throw; a
				// failure here is ignored so the add still runs.
				try {
					mWindowManager.removeView(mContentView);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 基本的布局参数
				WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
				// Not touchable and not focusable lets touches and keys pass through to the
				// Activity beneath.
				mParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
				mParams.format = PixelFormat.TRANSLUCENT;
				mParams.windowAnimations = R.style.Animation_LoadToast;
				mWindowManager.addView(mContentView, mParams);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void onPause() {
		if (mContentView != null && mShowing ) {
			try {
				mWindowManager.removeView(mContentView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void show() {
		if (mContentView != null && !mShowing) {
			try {
				// 基本的布局参数
				WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
				mParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
				mParams.format = PixelFormat.TRANSLUCENT;
				mParams.windowAnimations = R.style.Animation_LoadToast;
				mWindowManager.addView(mContentView, mParams);
				// Set only after addView succeeds, so a failed add lets a later show() retry.
				mShowing = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void cancel() {
		if (mContentView != null && mShowing) {
			try {
				mWindowManager.removeView(mContentView);
				// If removeView throws, mShowing stays true and a later onResume will try to add
				// the view back.
				mShowing = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
