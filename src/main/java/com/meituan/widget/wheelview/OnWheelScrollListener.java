package com.meituan.widget.wheelview;

/**
 * Notified once when wheel scrolling starts and once when it ends.
 */
public interface OnWheelScrollListener{
	/**
	 * Callback method to be invoked when scrolling started.
	 * @param wheel the wheel view
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * Callback method to be invoked when scrolling ended.
	 * @param wheel the wheel view
	 */
	void onScrollingFinished(WheelView wheel);
}
