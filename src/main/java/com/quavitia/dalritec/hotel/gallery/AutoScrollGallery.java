/*
 * Gallery that steps one item to the right every mDelay milliseconds (2000 by default) and turns
 * each fling into a one-item step. A java.util.Timer thread runs AutoSlideTimerTask, which posts
 * to AutoSlideHandler so the step runs on the thread that created the handler. Sliding starts in
 * the constructor, pauses while a finger is down, resumes on lift, stops on detach and restarts on
 * reattach if it was running.
 */
package com.quavitia.dalritec.hotel.gallery;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import java.util.Timer;
import java.util.TimerTask;

public class AutoScrollGallery extends Gallery {

	private static final boolean DEFAULT_AUTO_SLIDE = true;
	private static final long DEFAULT_DELAY = 2000;

	private static final int MSG_AUTO_SLIDE = 1;

	private long mDelay;
	private boolean mIsAutoSlide;
	/**
	 * When null, timer runs post nothing.
	 */
	private Handler mHandler;
	private TimerTask mTimerTask;
	private Timer mTimer;
	/**
	 * True only between a detach that stopped a live timer and the next attach.
	 */
	private boolean mStoppedOnDetach;

	public AutoScrollGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void setAutoSlide(boolean isAutoSlide) {
		mIsAutoSlide = isAutoSlide;
	}

	public void setDelay(long delay) {
		mDelay = delay;
	}

	private void init() {
		mDelay = DEFAULT_DELAY;
		mIsAutoSlide = DEFAULT_AUTO_SLIDE;
		// Called from the constructor, so the first schedule uses the defaults even if setDelay or
		// setAutoSlide is called right after inflation.
		startAutoSlide();
	}

	public void startAutoSlide() {
		if (mIsAutoSlide) {
			if (mHandler == null) {
				mHandler = new AutoSlideHandler();
			}

			if (mTimerTask == null) {
				mTimerTask = new AutoSlideTimerTask();
			}

			if (mTimer == null) {
				mTimer = new Timer();
			}

			// The first tick comes after mDelay, then one every mDelay: 2000 gives 2 s, 4 s, 6 s.
			// New task and timer objects exist only after cancelAutoSlide has cleared the old
			// ones.
			mTimer.schedule(mTimerTask, mDelay, mDelay);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Lifting the finger restarts the full countdown, and the event still reaches Gallery.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (mIsAutoSlide) {
				cancelAutoSlide();
			}
			break;
		case MotionEvent.ACTION_UP:

			if (mIsAutoSlide) {
				startAutoSlide();
			}

			break;
		}

		return super.onTouchEvent(event);
	}

	public void cancelAutoSlide() {
		if (mHandler != null) {
			// Once cleared, a timer run that reads the field posts nothing.
			mHandler = null;
		}

		if (mTimerTask != null) {
			// A canceled task or timer cannot be scheduled again, so both are dropped for
			// startAutoSlide to rebuild.
			mTimerTask.cancel();
			mTimerTask = null;
		}

		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mStoppedOnDetach && mTimer == null) {
			startAutoSlide();
		}
		mStoppedOnDetach = false;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Read before cancelAutoSlide, which nulls mTimer.
		mStoppedOnDetach = mTimer != null;
		cancelAutoSlide();
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A positive velocityX is a rightward swipe and shows the left item; zero or negative goes
		// right. Gallery's own fling is not run.
		if (velocityX > 0) {
			scrollToLeft();
		} else {
			scrollToRight();
		}
		return true;
	}

	// Moves exactly one item by simulating a D-pad key press.
	private void scrollToRight() {
		onScroll(null, null, 1, 0);
		super.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
	}

	private void scrollToLeft() {
		onScroll(null, null, -1, 0);
		super.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
	}

	class AutoSlideTimerTask extends TimerTask {
		@Override
		public void run() {
			// The local copy keeps a concurrent cancelAutoSlide from nulling the field between the
			// check and the send.
			Handler handler = mHandler;
			if (handler != null) {
				handler.sendEmptyMessage(MSG_AUTO_SLIDE);
			}
		}
	};

	class AutoSlideHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_AUTO_SLIDE:
				scrollToRight();
				break;
			}
		}
	}
}
