/*
 * Gallery that, once startAutoSlide is called, steps one item to the right every mDelay
 * milliseconds (3000 by default) and turns each fling into a one-item step. A java.util.Timer
 * thread runs AutoSlideTimerTask, which posts to AutoSlideHandler so the step runs on the thread
 * that created the handler. Construction only sets defaults. A touch-down cancels sliding and a
 * lift does not restart it, so the caller has to call startAutoSlide again.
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

public class AutoSlideGallery extends Gallery {

	private static final boolean DEFAULT_AUTO_SLIDE = true;
	private static final long DEFAULT_DELAY = 3000;

	private static final int MSG_AUTO_SLIDE = 1;

	private long mDelay;
	private boolean mIsAutoSlide;
	/**
	 * When null, timer runs post nothing.
	 */
	private Handler mHandler;
	private TimerTask mTimerTask;
	private Timer mTimer;

	public AutoSlideGallery(Context context, AttributeSet attrs) {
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

			// With the default 3000, ticks come at 3 s, 6 s and 9 s. New task and timer objects
			// exist only after cancelAutoSlide has cleared the old ones.
			mTimer.schedule(mTimerTask, mDelay, mDelay);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (mIsAutoSlide) {
				cancelAutoSlide();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mIsAutoSlide) {
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	public void cancelAutoSlide() {
		// Clearing the handler mutes later timer runs. The task and timer are dropped because
		// canceled ones cannot be scheduled again.
		if (mHandler != null) {
			mHandler = null;
		}

		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}

		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// A positive velocityX, a rightward swipe, shows the left item; zero or negative goes
		// right, and Gallery's own fling is skipped.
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
				// Runs on the handler's thread, not the timer thread.
				scrollToRight();
				break;
			}
		}
	}
}
