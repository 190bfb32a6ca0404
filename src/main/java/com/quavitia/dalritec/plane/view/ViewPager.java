/*
 * Extends the support ViewPager to report every horizontal scroll offset to one listener, and to
 * signal when scrolling lands back at offset zero, the first page.
 */
package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The support ViewPager that also tells a listener how far it has scrolled and when it has
 * settled back on its first page (the end page of a slide-out panel).
 */
public class ViewPager extends android.support.v4.view.ViewPager {

	public interface ScrollEndPageListener {
		void onScrollEndPage();

		void onScroll(int x);
	}

	private ScrollEndPageListener scrollEndPageListener;

	public ViewPager(Context context) {
		super(context);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollEndPageListener(ScrollEndPageListener listener) {
		scrollEndPageListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollEndPageListener != null) {
			scrollEndPageListener.onScroll(l);
			// Fires only on the change into zero, for example oldl 480 to l 0, and not again while
			// the offset stays at zero.
			if (l == 0 && oldl != 0) {
				scrollEndPageListener.onScrollEndPage();
			}
		}
	}
}
