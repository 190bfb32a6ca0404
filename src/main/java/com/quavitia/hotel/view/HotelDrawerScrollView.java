/*
 * Scrolls the menu and the content sideways with no scroll bar. Touches over the menu area reach
 * the menu's own views instead of dragging the drawer, and each scroll position goes to one
 * listener so the caller can follow the drawer's movement.
 */
package com.quavitia.hotel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * The hotel home's drawer: a horizontal scroll over the menu (left) and the main content. While the
 * menu shows, touches on it (the first noResponseWidth pixels of the content) stay with the menu and
 * do not move the drawer. Scroll changes go to the OnDrawerListener.
 */
public class HotelDrawerScrollView extends HorizontalScrollView {

	public interface OnDrawerListener {
		public void onDrawer(int scrollx, int scrolly);
	}

	private int noResponseWidth;
	private OnDrawerListener onDrawerListener;

	public HotelDrawerScrollView(Context context) {
		super(context);
		setHorizontalScrollBarEnabled(false);
	}

	public HotelDrawerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
	}

	public void setNoResponseWidth(int width) {
		noResponseWidth = width;
	}

	public void setOnDrawerListener(OnDrawerListener l) {
		onDrawerListener = l;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// This is the touch's x in content coordinates: with noResponseWidth 300, a tap at x 200
		// while scrollX is 0 gives 200 and is left to the children, but at scrollX 300 it gives
		// 500 and normal drag handling applies.
		if (ev.getX() + getScrollX() < noResponseWidth)
			return false;
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onDrawerListener != null)
			onDrawerListener.onDrawer(l, t);
	}
}
