/*
 * Horizontal scroller used as a two-position drawer: the revealed position is scroll x
 * contentLeftWidth and the hidden one is 0. Drags are handled only when the down point recorded
 * during interception lies within 30 dp of the left edge. On release, the direction of the final
 * movement chooses hide() (moving right) or show() (moving left). While the view is attached, a
 * background thread polls getScrollX() about every millisecond and reports each change to the
 * ScrollListener. show() and hide() post their work, update isShow and notify both listeners.
 */
package com.quavitia.dalritec.huoche.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.quavitia.dalritec.huoche.util.Tools;
import com.dalritec.libs.util.SclTools;

public class CheCiHorizontalScrollView extends HorizontalScrollView {
	public static final String DEBUG_TAG = "PageContentView";
	/**
	 * Together with last2X, holds the two most recent x positions so the direction of the final
	 * step can be judged on ACTION_UP.
	 */
	private float lastX = 0;
	private float last2X = 0;
	/**
	 * Written only in onInterceptTouchEvent; onTouchEvent reads the value recorded there.
	 */
	private float downX = 0;
	private float leftTouchWidth;
	private int contentLeftWidth;
	/**
	 * Last scroll x the polling thread reported, compared against getScrollX() so that only
	 * changes reach the listener.
	 */
	private float oldx = 0;
	/**
	 * A polling thread runs while this is true; stop() clears it and the loop ends after its
	 * current sleep.
	 */
	private boolean running = false;

	public CheCiHorizontalScrollView(Context context) {
		super(context);
		init(context);
	}

	public CheCiHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CheCiHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * The running check keeps a second thread from starting while one is active. onScrollBy is
	 * called on this background thread, not the UI thread.
	 */
	private void start() {
		if (!running) {
			running = true;
			new Thread(new Runnable() {

				@Override
				public void run() {
					while (running) {
						if (getScrollX() != oldx) {
							if (scrollListener != null) {
								scrollListener.onScrollBy(getScrollX());
							}
							oldx = getScrollX();
						}
						try {
							Thread.sleep(1);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		}
	}

	private void stop() {
		running = false;
	}

	/**
	 * Polling lasts only while the view is attached to a window.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		start();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stop();
	}

	private void init(Context context) {
		if (Tools.DEBUG) {
			Log.i("test", "init pageContent");
		}
		// Width of the left edge zone in pixels, converted from 30 dp.
		leftTouchWidth = SclTools.dp2px(context, 30);

	}

	private ScrollListener scrollListener;

	public void setScrollListener(ScrollListener s) {
		scrollListener = s;
	}

	public interface ScrollListener {
		public void onScrollBy(int x);

		public void onShowStarted();

		public void onHideStarted();
	}

	public interface TejiaScrollListener {
		public void onScrollBy(int x);

		public void onScrollEnd(int page);

	}

	/**
	 * Scroll x of the revealed position used by show() and showOnce(); until it is set, both
	 * scroll to 0.
	 */
	public void setContentLeftWidth(int w) {
		contentLeftWidth = w;
	}

	/**
	 * A move that began at or beyond leftTouchWidth returns false so children keep the gesture.
	 * Down events and edge drags fall through to HorizontalScrollView. E.g. with a 60 px zone, a
	 * down at x=40 may be intercepted but a down at x=100 is not.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			last2X = lastX = event.getX();
			if (Tools.DEBUG) {
				Log.i("test", "onInterceptTouchEvent dowm downX = " + downX);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (Tools.DEBUG) {
				Log.i("test", "  true  onInterceptTouchEvent move downX = "
						+ downX);
			}
			if (downX < leftTouchWidth) {
				if (Tools.DEBUG) {
					Log.i("test", "<15onInterceptTouchEvent move downX = "
							+ downX);
				}
			} else {
				return false;
			}
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (Tools.DEBUG) {
				Log.i("test", "onTouchEvent dowm");
			}
			last2X = lastX = event.getX();
			// Returning false for a down outside the edge zone declines the gesture, so later
			// moves and the release do not reach this method.
			if (downX < leftTouchWidth) {
				if (Tools.DEBUG) {
					Log.i("test", "<15onInterceptTouchEvent move downX = "
							+ downX);
				}
			} else {
				return false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (Tools.DEBUG) {
				Log.i("test", "onTouchEvent move");
			}
			// Shift the previous position back before recording the new one.
			last2X = lastX;
			lastX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			if (Tools.DEBUG) {
				Log.i("test", "onTouchEvent up");
			}
			lastX = event.getX();
			// The release x is compared with the position two samples back. Rightward movement
			// hides and anything else shows, e.g. 120→130 calls hide() while 130→130 calls show().
			if (lastX > last2X) {
				hide();
			} else {
				show();
			}
			break;

		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Changed only when the posted runnables of show() or hide() run, not at the moment those
	 * methods are called.
	 */
	public boolean isShow = true;

	/**
	 * Jumps without animation, and sets neither isShow nor the shadow listener. Posting defers the
	 * jump to the view's message queue.
	 */
	public void showOnce() {
		this.post(new Runnable() {
			@Override
			public void run() {
				if (scrollListener != null) {
					scrollListener.onShowStarted();
				}
				scrollTo(contentLeftWidth, 0);
			}
		});
	}

	/**
	 * The shadow listener is notified just after the smooth scroll starts, not when it finishes.
	 */
	public void show() {
		this.post(new Runnable() {
			@Override
			public void run() {
				isShow = true;
				if (scrollListener != null) {
					scrollListener.onShowStarted();
				}
				smoothScrollTo(contentLeftWidth, 0);
				if (mOnShowShadwoListener != null) {
					mOnShowShadwoListener.showShadow();
				}
			}
		});
	}

	/**
	 * Mirror of show(): scrolls to 0 and cancels the shadow as the scroll starts.
	 */
	public void hide() {
		this.post(new Runnable() {
			@Override
			public void run() {
				isShow = false;
				if (scrollListener != null) {
					scrollListener.onHideStarted();
				}
				smoothScrollTo(0, 0);
				if(mOnShowShadwoListener!=null){
					mOnShowShadwoListener.cancelShadow();
				}
			}
		});
	}

	/**
	 * Optional; show() and hide() skip it when it is null.
	 */
	private OnShowShadwoListener mOnShowShadwoListener;

	public void setOnShowShadwoListener(OnShowShadwoListener onShowShadwoListener) {
		mOnShowShadwoListener = onShowShadwoListener;
	}

	public interface OnShowShadwoListener {
		public void showShadow();
		public void cancelShadow();
	}
}
