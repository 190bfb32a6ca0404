package com.meituan.widget.calendarcard.vertical;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose adapter is made of sections: the header of the section at the top stays
 * drawn at the top while its rows scroll under it, and the next header pushes it away.
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

	/** What the list needs from a sectioned adapter. */
	public interface PinnedSectionedHeaderAdapter {
		boolean isSectionHeader(int position);

		int getSectionForPosition(int position);

		View getSectionHeaderView(int section, View convertView, ViewGroup parent);

		int getSectionHeaderViewType(int section);

		int getCount();
	}

	private OnScrollListener onScrollListener;
	private PinnedSectionedHeaderAdapter adapter;
	private View currentHeader;
	private int currentHeaderViewType;
	private float headerOffset;
	private int widthMode;

	public PinnedHeaderListView(Context context) {
		super(context);
		super.setOnScrollListener(this);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		currentHeader = null;
		this.adapter = adapter instanceof PinnedSectionedHeaderAdapter
				? (PinnedSectionedHeaderAdapter) adapter : null;
		super.setAdapter(adapter);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		onScrollListener = l;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (onScrollListener != null) {
			onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		updateHeader(firstVisibleItem, visibleItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (onScrollListener != null) {
			onScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	private void updateHeader(int firstVisibleItem, int visibleItemCount) {
		int first = firstVisibleItem - getHeaderViewsCount();
		if (adapter == null || adapter.getCount() == 0 || first < 0) {
			currentHeader = null;
			headerOffset = 0;
			invalidate();
			return;
		}
		int section = adapter.getSectionForPosition(first);
		int viewType = adapter.getSectionHeaderViewType(section);
		currentHeader = adapter.getSectionHeaderView(section,
				currentHeaderViewType != viewType ? null : currentHeader, this);
		currentHeaderViewType = viewType;
		ensureHeaderLayout(currentHeader);
		headerOffset = 0;
		// the next section's header pushes the pinned one up
		for (int i = first + 1; i < first + visibleItemCount && i < adapter.getCount(); i++) {
			if (adapter.isSectionHeader(i)) {
				View next = getChildAt(i - first);
				if (next != null && currentHeader != null) {
					float top = next.getTop();
					float height = currentHeader.getMeasuredHeight();
					if (top < height) headerOffset = top - height;
				}
				break;
			}
		}
		invalidate();
	}

	private void ensureHeaderLayout(View header) {
		if (header == null || !header.isLayoutRequested() && header.getWidth() == getWidth()) return;
		int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), widthMode == 0 ? MeasureSpec.EXACTLY : widthMode);
		ViewGroup.LayoutParams lp = header.getLayoutParams();
		int heightSpec = lp != null && lp.height > 0
				? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		header.measure(widthSpec, heightSpec);
		header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		widthMode = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? 0 : MeasureSpec.EXACTLY;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (adapter == null || currentHeader == null) return;
		int save = canvas.save();
		canvas.translate(0, headerOffset);
		canvas.clipRect(0, 0, getWidth(), currentHeader.getMeasuredHeight());
		currentHeader.draw(canvas);
		canvas.restoreToCount(save);
	}
}
