/*
 * Vertical LinearLayout that stacks a zero-height header, a ListView and a zero-height footer. It
 * registers itself as the list's touch and scroll listener. onTouch returns false, so the list
 * still handles every touch. onScroll only logs the list's scrollY. setAdapter passes the adapter
 * straight to the inner list.
 */
package com.dalritec.libs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SclDragRefreshListView extends LinearLayout implements
		View.OnTouchListener, AbsListView.OnScrollListener {
	private Context mContext = null;
	private LinearLayout mDragHeaderView = null;
	private LinearLayout mDragFooterView = null;
	private ListView mContentListView = null;
	
	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		mDragHeaderView = new LinearLayout(mContext);
		mDragFooterView = new LinearLayout(mContext);
		mContentListView = new ListView(mContext);
		
		// Header and footer start at zero height, so only the list is visible.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		mDragHeaderView.setLayoutParams(lp);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mContentListView.setLayoutParams(lp1);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		mDragFooterView.setLayoutParams(lp2);
		
		addView(mDragHeaderView);
		addView(mContentListView);
		addView(mDragFooterView);
		// init builds its children with mContext, so both constructors set mContext before calling
		// it.
		mContentListView.setOnTouchListener(this);
		mContentListView.setOnScrollListener(this);
	}

	public SclDragRefreshListView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public SclDragRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the event unconsumed, so the ListView keeps scrolling and
		// clicking normally.
		return false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Logs with an empty tag on every scroll callback, which can fire many times per fling.
		Log.i("", "SY = " + view.getScrollY());
	}
	
	public void setAdapter(ListAdapter adapter) {
		mContentListView.setAdapter(adapter);
	}
	
}
