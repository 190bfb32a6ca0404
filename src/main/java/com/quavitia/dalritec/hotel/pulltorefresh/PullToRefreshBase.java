/*
 * Stacks the subclass's refreshable view, weighted to fill the space, above a hint TextView, and
 * runs a small state machine from touch events. onInterceptTouchEvent takes over an upward drag
 * that begins while isReadyForPull holds. onTouchEvent updates the hint as the drag grows, and on
 * release either calls setRefreshing or hides the hint. mRefreshing blocks all touch handling
 * until onRefreshComplete clears it, so callers must call onRefreshComplete when loading ends or
 * no later pull is recognised.
 */
package com.quavitia.dalritec.hotel.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical layout around one refreshable view (made by createRefreshableView) with a hint row
 * below it. Pulling up from the end of the content past the hint's height starts a refresh (the
 * lists load their next page): the hint says so and the listener's onRefresh runs;
 * onRefreshComplete hides the hint again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * Halves the finger's travel, so reaching the threshold takes twice its length in movement.
	 */
	private static final float FRICTION = 2.0f;
	private static final String HINT_PULL = "上拉加载更多";
	private static final String HINT_RELEASE = "松开加载更多";
	private static final String HINT_REFRESHING = "正在加载...";

	private final T mRefreshableView;
	private final TextView mHeader;
	private OnRefreshListener mOnRefreshListener;
	private boolean mPullToRefreshEnabled = true;
	/**
	 * Set by setRefreshing and cleared only by onRefreshComplete; while it is set, no touch is
	 * intercepted or handled.
	 */
	private boolean mRefreshing;
	/**
	 * True once onInterceptTouchEvent has taken the gesture; onTouchEvent ignores events without
	 * it.
	 */
	private boolean mPulling;
	private float mDownY;
	private int mHeaderHeight;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setText(HINT_PULL);
		mHeader.setVisibility(GONE);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		mHeader.setPadding(0, pad, 0, pad);
		// The release threshold is three paddings; for example, at density 2 the padding is 24 px
		// and mHeaderHeight is 72 px.
		mHeaderHeight = pad * 3;
		// Called from the superclass constructor, before a subclass's own field initialisers have
		// run, so an override must not rely on those fields.
		mRefreshableView = createRefreshableView(context, attrs);
		// Height 0 with weight 1 gives the content all the space the hint doesn't take.
		addView(mRefreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		addView(mHeader, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the content is scrolled to its end, so a pull may start. */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public void setPullToRefreshEnabled(boolean enabled) {
		mPullToRefreshEnabled = enabled;
	}

	public boolean isPullToRefreshEnabled() {
		return mPullToRefreshEnabled;
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	/** Starts a refresh as a pull would. */
	public void setRefreshing() {
		// Guards against a second call during a refresh, which would otherwise run onRefresh
		// twice.
		if (!mRefreshing) {
			mRefreshing = true;
			mHeader.setText(HINT_REFRESHING);
			mHeader.setVisibility(VISIBLE);
			if (mOnRefreshListener != null) {
				mOnRefreshListener.onRefresh();
			}
		}
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mPulling = false;
		mHeader.setText(HINT_PULL);
		mHeader.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mPullToRefreshEnabled || mRefreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Kept for onTouchEvent too, which measures the pull from this same press point.
			mDownY = ev.getY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Upward travel is mDownY - y. The gesture is taken once the travel exceeds a third of
			// mHeaderHeight (integer division), for example 24 px at density 2, and only while the
			// content is at its end.
			if (isReadyForPull() && mDownY - ev.getY() > mHeaderHeight / 3) {
				mPulling = true;
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mPullToRefreshEnabled || mRefreshing || !mPulling) {
			return false;
		}
		// Positive when the finger has moved up since the press; for example, 160 px of travel
		// gives 80, which passes a 72 px threshold.
		float pulled = (mDownY - ev.getY()) / FRICTION;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			mHeader.setVisibility(VISIBLE);
			mHeader.setText(pulled >= mHeaderHeight ? HINT_RELEASE : HINT_PULL);
			return true;
		case MotionEvent.ACTION_UP:
			mPulling = false;
			if (pulled >= mHeaderHeight) {
				setRefreshing();
			} else {
				// A short pull only hides the hint and does not refresh.
				mHeader.setVisibility(GONE);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			mPulling = false;
			mHeader.setVisibility(GONE);
			return true;
		// Other actions during a pull, such as extra pointers, are consumed without effect.
		default:
			return true;
		}
	}
}
