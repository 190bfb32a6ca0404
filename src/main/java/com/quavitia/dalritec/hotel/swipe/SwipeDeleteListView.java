/*
 * Watches touch events before ListView gets them. A press records its point and row, and a
 * sideways drag past the touch slop turns the gesture into a swipe, hidden from ListView by
 * sending it a cancel. The release then decides whether the swipe counts as a delete. Gestures
 * that never become swipes reach ListView unchanged, so scrolling and clicks still work.
 */
package com.quavitia.dalritec.hotel.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A ListView whose rows are deleted by a sideways swipe: when a press and its release land on
 * the same row and the finger moved sideways more than a third of the row's width (and more than
 * it moved up or down), the listener is told that row's position.
 */
public class SwipeDeleteListView extends ListView {

	public interface OnItemDeletedListener {
		void onItemDeleted(SwipeDeleteListView listView, int position);
	}

	private OnItemDeletedListener mListener;
	private float mDownX;
	private float mDownY;
	/**
	 * The row under the press, counted in ListView positions that include headers;
	 * INVALID_POSITION when the press is not on a row.
	 */
	private int mDownPosition = INVALID_POSITION;
	private boolean mSwiping;
	private final int mTouchSlop;

	public SwipeDeleteListView(Context context) {
		this(context, null);
	}

	public SwipeDeleteListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public SwipeDeleteListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnItemDeletedListener(OnItemDeletedListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
			mSwiping = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			if (!mSwiping && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
				mSwiping = true;
				// A copy of the move, turned into a cancel, makes ListView drop its pressed row
				// and pending click. The copy is recycled because obtain took it from the shared
				// pool.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (mSwiping) {
				// Moves during a swipe are consumed so the list doesn't scroll.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mSwiping) {
				mSwiping = false;
				float moved = Math.abs(ev.getX() - mDownX);
				int upPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
				// The larger of two slops and a third of the width; for example, a 720 px wide
				// list with a 16 px slop needs more than 240 px.
				int threshold = Math.max(mTouchSlop * 2, getWidth() / 3);
				if (mListener != null && mDownPosition != INVALID_POSITION && upPosition == mDownPosition
						&& moved > threshold && mDownPosition < getCount() - getFooterViewsCount()) {
					mListener.onItemDeleted(this, mDownPosition - getHeaderViewsCount());
				}
				// The release isn't passed to ListView either, so a swipe never turns into a
				// click.
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// Reset so the next gesture starts fresh.
			mSwiping = false;
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}
}
