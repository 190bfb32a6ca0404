/*
 * A horizontal scroll view that slides its content between a shown position (scrollX equal to
 * contentLeftWidth) and a hidden one (scrollX 0). A drag may start only from an edge strip: from x
 * below leftTouchWidth when shown, or from x at least contentLeftWidth minus rightTouchWidth when
 * hidden. On release, the direction of the last move decides: a move to the right hides the
 * content, anything else shows it. While the view is attached to a window, a background thread
 * polls getScrollX and sends each change to ScrollListener.onScrollBy. setContentLeftWidth must be
 * called first, or show and showOnce scroll to 0.
 */
package com.quavitia.dalritec.hotel.activity.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.quavitia.dalritec.hotel.util.Tools;
import com.dalritec.libs.util.SclTools;

public class SildingContentView extends HorizontalScrollView {
	public final static String DEBUG_TAG = "PageContentView";
	/** 内容区域左侧可用于触发滑动的范围区域宽度 **/
	private float leftTouchWidth;
	/** 内容区域左侧未显示区域宽度 **/
	private int contentLeftWidth;
	/** 内容区域右侧可用于触发滑动的范围区域宽度 **/
	private float rightTouchWidth;

	/**
	 * onScrollBy is called from the polling thread, while onShowStarted and onHideStarted are
	 * called from runnables posted to the UI thread.
	 */
	private ScrollListener scrollListener;

	public static interface ScrollListener {
		public void onScrollBy(int x);

		public void onHideStarted();

		public void onShowStarted();
	}

	public static interface TejiaScrollListener {
		public void onScrollBy(int x);

		public void onScrollEnd(int scrollX);
	}

	// Android X值
	private float lastX = 0;
	/**
	 * last2X is the X of the previous event and lastX the latest; at ACTION_UP their order gives
	 * the final direction.
	 */
	private float last2X = 0;
	/**
	 * Set only in onInterceptTouchEvent at ACTION_DOWN and read by onTouchEvent; it stays 0 until
	 * the first intercepted down.
	 */
	private float downX = 0;

	// 是否在显示状态的标志
	public boolean isShow = true;

	public SildingContentView(Context context) {
		super(context);
		init(context);
	}

	public SildingContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SildingContentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * oldx holds the last scroll value reported; running keeps the polling loop alive.
	 */
	private float oldx = 0;
	private boolean running = false;

	private void start() {
		// Prevents a second polling thread when the view is attached again while one is still
		// running.
		if (running)
			return;
		running = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (running) {
					if (getScrollX() != oldx) {
						if (scrollListener != null)
							scrollListener.onScrollBy(getScrollX());
						oldx = getScrollX();
					}
					try {
						// Polls about once per millisecond, so a listener can be called very often
						// during a smooth scroll.
						Thread.sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	private void stop() {
		// The loop ends at its next check of running, after the current sleep.
		running = false;
	}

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
		// Edge strip widths are converted once, from 50 and 30 dp, to pixels for comparison with
		// touch X.
		leftTouchWidth = SclTools.dp2px(context, 50f);
		rightTouchWidth = SclTools.dp2px(context, 30f);
	}

	public void setScrollListener(ScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	public void setContentLeftWidth(int contentLeftWidth) {
		this.contentLeftWidth = contentLeftWidth;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Returning false leaves the gesture with the children; otherwise
			// HorizontalScrollView's own logic decides whether to intercept.
			if (isShow) {
				if (Tools.DEBUG) {
					Log.i("test", "  true  onInterceptTouchEvent move downX = "
							+ downX);
				}
				if (downX < leftTouchWidth) {
					if (Tools.DEBUG) {
						Log.i("test",
								"<15onInterceptTouchEvent move downX = "
										+ downX);
					}
				} else {
					// 不在可触发滑动的区域内，不拦截
					return false;
				}
			} else {
				if (Tools.DEBUG) {
					Log.i("test",
							" false onInterceptTouchEvent move downX = "
									+ downX);
				}
				// Example: with contentLeftWidth 600 and rightTouchWidth 60, a down at x 500 is
				// not intercepted, and one at x 550 may be.
				if (downX < contentLeftWidth - rightTouchWidth) {
					// 不在可触发滑动的区域内，不拦截
					return false;
				} else {
					if (Tools.DEBUG) {
						Log.i("test", ">=onInterceptTouchEvent move downX = "
								+ downX);
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_DOWN:
			// Both lastX and last2X start at the down point, so a release without a move counts as
			// "not rightward" and shows the content.
			downX = event.getX();
			lastX = event.getX();
			last2X = lastX;
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (Tools.DEBUG) {
				Log.i("test", "onTouchEvent move");
			}

			last2X = lastX;
			lastX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			// 根据最后一次移动的方向决定隐藏或显示
			lastX = event.getX();
			// Example: last2X 200 and lastX 210 hides (scrolls to 0); 210 then 200, or equal
			// values, shows it.
			if (lastX > last2X) {
				hide();
			} else {
				show();
			}
			break;
		case MotionEvent.ACTION_DOWN:
			last2X = event.getX();
			lastX = last2X;
			if (isShow) {// 如果是出来的状态
				// downX is still 0 when no down was seen by onInterceptTouchEvent or the touch is
				// at the exact left edge; the event is then consumed.
				if (downX == 0) {
					return true;
				} else if (downX >= leftTouchWidth) {
					return false;
				}
			} else {
				if (downX < contentLeftWidth - rightTouchWidth) {
					return false;
				}
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 用于 隐藏、显示功能键区时 内容区域的卷动
	 */
	public void showOnce() {
		// Unlike show, this jumps without animation and leaves isShow and the shadow listener
		// unchanged.
		post(new Runnable() {
			@Override
			public void run() {
				if (scrollListener != null) {
					scrollListener.onShowStarted();
				}
				scrollTo(contentLeftWidth, 0);

			}
		});
	}

	public void show() {
		// Posting runs the change on the UI thread, so isShow changes only when the runnable runs,
		// not when show returns.
		post(new Runnable() {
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

	public void hide() {
		post(new Runnable() {
			@Override
			public void run() {
				isShow = false;
				if (scrollListener != null) {
					scrollListener.onHideStarted();
				}
				smoothScrollTo(0, 0);
				if (mOnShowShadwoListener != null) {
					mOnShowShadwoListener.cancelShadow();
				}
			}
		});
	}

	/**
	 * Told showShadow when the content is shown and cancelShadow when it is hidden.
	 */
	private OnShowShadwoListener mOnShowShadwoListener;

	public interface OnShowShadwoListener {
		public void showShadow();

		public void cancelShadow();

	}

	public void setOnShowShadwoListener(
			OnShowShadwoListener onShowShadwoListener) {
		this.mOnShowShadwoListener = onShowShadwoListener;
	}
}
