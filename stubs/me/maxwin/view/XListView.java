// Stand-in for XListView (me.maxwin.view, an open-source pull-to-refresh ListView that no
// registry serves): a ListView whose top opens with a "pull down to refresh" line while the list
// is pulled down from its first row (released far enough, it calls onRefresh; the line is drawn,
// not a header row, so list positions stay adapter positions) and with a "load more" footer (a tap
// on it, or scrolling to the end while pull-load is on, calls onLoadMore once until stopLoadMore).
package me.maxwin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView implements AbsListView.OnScrollListener {
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private OnScrollListener appScrollListener;
	private final Paint headerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int basePaddingTop;
	private TextView footer;
	private boolean pullLoadEnable;
	private boolean footerShown;
	private boolean loading;
	private boolean footerAdded;
	private float lastY = -1;
	private int pulled;
	private final int refreshDistance;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		refreshDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
				context.getResources().getDisplayMetrics());
		headerPaint.setTextAlign(Paint.Align.CENTER);
		headerPaint.setTextSize(refreshDistance / 4f);
		headerPaint.setColor(0xff666666);
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		int pad = refreshDistance / 4;
		footer.setPadding(pad, pad, pad, pad);
		footer.setText("Load more");
		footer.setVisibility(View.GONE);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		super.setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// the footer goes in before the adapter, so that it stays last
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footer, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		updateFooter();
	}

	public void showFooterView(boolean show) {
		footerShown = show;
		updateFooter();
	}

	public void stopLoadMore() {
		loading = false;
		updateFooter();
	}

	private void updateFooter() {
		footer.setVisibility(pullLoadEnable && footerShown ? View.VISIBLE : View.GONE);
		footer.setText(loading ? "Loading..." : "Load more");
	}

	private void startLoadMore() {
		if (!pullLoadEnable || !footerShown || loading) {
			return;
		}
		loading = true;
		updateFooter();
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		appScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (appScrollListener != null) {
			appScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (appScrollListener != null) {
			appScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		// scrolled to the footer (the last row) with rows above it
		if (totalItemCount > 2 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			startLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			View first = getChildAt(0);
			boolean atTop = getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= getPaddingTop());
			if (pulled > 0 || (atTop && dy > 0)) {
				if (pulled == 0) {
					basePaddingTop = getPaddingTop();
				}
				pulled = Math.max(0, pulled + (int) (dy / 2));
				setPadding(getPaddingLeft(), basePaddingTop + pulled, getPaddingRight(), getPaddingBottom());
				if (pulled > 0) {
					return true;
				}
			}
			break;
		default:
			lastY = -1;
			// This collapses at once on release; maxwin's XListView keeps its header showing
			// "refreshing" until stopRefresh, which this class lacks.
			if (pulled > 0) {
				boolean refresh = pulled >= refreshDistance;
				pulled = 0;
				setPadding(getPaddingLeft(), basePaddingTop, getPaddingRight(), getPaddingBottom());
				if (refresh && listener != null) {
					listener.onRefresh();
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (pulled > 0) {
			// maxwin's header is a view with an arrow, a spinner and the last refresh time; this
			// draws only one line of text.
			canvas.drawText(pulled >= refreshDistance ? "Release to refresh" : "Pull down to refresh",
					getWidth() / 2f, basePaddingTop + pulled / 2f + headerPaint.getTextSize() / 3, headerPaint);
		}
	}
}
