package com.meituan.widget.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel picker: shows visibleItems rows of the adapter's items with the current one in the
 * middle (rows past either end are the adapter's empty items). Dragging moves the current item
 * one row per row height dragged; a tap on a row reports it to the click listeners.
 */
public class WheelView extends LinearLayout {

	private WheelViewAdapter viewAdapter;
	private int currentItem;
	private int visibleItems = 5;
	private float lastY;
	private float dragged;
	private boolean scrolling;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuild();
		}

		@Override
		public void onInvalidated() {
			rebuild();
		}
	};

	public WheelView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) viewAdapter.unregisterDataSetObserver(dataObserver);
		viewAdapter = adapter;
		if (viewAdapter != null) viewAdapter.registerDataSetObserver(dataObserver);
		rebuild();
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public void setVisibleItems(int count) {
		visibleItems = Math.max(1, count);
		rebuild();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		if (count == 0) return;
		index = Math.max(0, Math.min(count - 1, index));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener l : changingListeners) l.onChanged(this, old, currentItem);
			rebuild();
		}
	}

	public void addChangingListener(OnWheelChangedListener l) {
		changingListeners.add(l);
	}

	public void removeChangingListener(OnWheelChangedListener l) {
		changingListeners.remove(l);
	}

	public void addScrollingListener(OnWheelScrollListener l) {
		scrollingListeners.add(l);
	}

	public void removeScrollingListener(OnWheelScrollListener l) {
		scrollingListeners.remove(l);
	}

	public void addClickingListener(OnWheelClickedListener l) {
		clickingListeners.add(l);
	}

	public void removeClickingListener(OnWheelClickedListener l) {
		clickingListeners.remove(l);
	}

	private void rebuild() {
		List<View> old = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++) old.add(getChildAt(i));
		removeAllViews();
		if (viewAdapter == null) return;
		int count = viewAdapter.getItemsCount();
		int half = visibleItems / 2;
		for (int row = 0; row < visibleItems; row++) {
			final int index = currentItem - half + row;
			View cached = row < old.size() ? old.get(row) : null;
			View v = index >= 0 && index < count
					? viewAdapter.getItem(index, cached, this)
					: viewAdapter.getEmptyItem(cached, this);
			if (v == null) continue;
			addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			if (index >= 0 && index < count) {
				v.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						for (OnWheelClickedListener l : clickingListeners) l.onItemClicked(WheelView.this, index);
					}
				});
			}
		}
	}

	private int rowHeight() {
		View first = getChildCount() > 0 ? getChildAt(0) : null;
		return first != null && first.getHeight() > 0 ? first.getHeight() : 1;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			lastY = ev.getY();
			dragged = 0;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE
				&& Math.abs(ev.getY() - lastY) > rowHeight() / 2) {
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			dragged = 0;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!scrolling) {
				scrolling = true;
				for (OnWheelScrollListener l : scrollingListeners) l.onScrollingStarted(this);
			}
			dragged += lastY - ev.getY();
			lastY = ev.getY();
			int rows = (int) (dragged / rowHeight());
			if (rows != 0) {
				dragged -= rows * rowHeight();
				setCurrentItem(currentItem + rows);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (scrolling) {
				scrolling = false;
				for (OnWheelScrollListener l : scrollingListeners) l.onScrollingFinished(this);
			}
			return true;
		default:
			return super.onTouchEvent(ev);
		}
	}
}
