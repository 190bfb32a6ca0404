package com.meituan.widget.wheelview;

/**
 * Notified when an item of a WheelView is clicked.
 */
public interface OnWheelClickedListener{
	/**
	 * Callback method to be invoked when current item clicked
	 * @param wheel the wheel view
	 * @param itemIndex the index of clicked item
	 */
	void onItemClicked(WheelView wheel, int itemIndex);
}
