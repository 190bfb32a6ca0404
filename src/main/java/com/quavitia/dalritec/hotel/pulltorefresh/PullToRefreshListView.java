/*
 * Supplies a plain ListView as the refreshable view and decides when a pull may start: when the
 * list is empty, or when its last item is on screen with its bottom inside the bottom padding.
 */
package com.quavitia.dalritec.hotel.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/** PullToRefreshBase around a ListView; a pull starts when the last row is fully shown. */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		// Gives the list the android.R.id.list id, so lookups by that id find it.
		listView.setId(android.R.id.list);
		return listView;
	}

	@Override
	protected boolean isReadyForPull() {
		ListView list = getRefreshableView();
		// An empty list has no end to scroll to, so a pull may always start.
		if (list.getCount() == 0) {
			return true;
		}
		if (list.getLastVisiblePosition() >= list.getCount() - 1) {
			// The last child is the last visible row; a null child counts as ready.
			View last = list.getChildAt(list.getChildCount() - 1);
			return last == null || last.getBottom() <= list.getHeight() - list.getPaddingBottom();
		}
		return false;
	}
}
