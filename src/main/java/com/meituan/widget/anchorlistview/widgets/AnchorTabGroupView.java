/*
 * Draws a row of equal-width tabs with a bottom underline and a sliding indicator, and moves that
 * indicator as an anchored list scrolls. The tab views come from an AnchorTabGroupAdapter. A
 * DataSetObserver rebuilds the row whenever the adapter's data changes. onMeasure sizes the
 * underline and indicator rectangles from the inner container and the tab count. onScroll turns
 * the first pinned list item and its scroll fraction into a horizontal offset and the current tab
 * index. dispatchDraw then paints both bars over the tabs using that offset.
 */
package com.meituan.widget.anchorlistview.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.meituan.widget.R;
import com.meituan.widget.anchorlistview.AnchorTabGroupAdapter;
import com.meituan.widget.anchorlistview.IAnchorView;
import com.meituan.widget.anchorlistview.OnAnchorTabChangeListener;

/**
 * 带位置信息的Tab组的View
 * <p/>
 */
public class AnchorTabGroupView extends FrameLayout implements IAnchorView {

    /**
     * Fallback height in pixels for both the underline and the indicator until their setters are
     * called.
     */
    public static final int DEFAULT_HEIGHT = 10;

    /**
     * Adapter reference kept so the observer can be unregistered from it before another adapter
     * replaces it.
     */
    private AnchorTabGroupAdapter adapter;
    private OnAnchorTabChangeListener onAnchorTabChangeListener;
    private DataSetObserver observer;

    /**
     * Horizontal row holding one child per adapter item; the bars are measured against it rather
     * than this frame.
     */
    protected LinearLayout tabsContainer;
    
    private int underlineHeight = DEFAULT_HEIGHT;
    private int underlineColor;
    
    private int indicatorWidth;
    private int indicatorHeight = DEFAULT_HEIGHT;
    private int indicatorColor;

    /**
     * Horizontal pixel shift of the indicator, recomputed from scratch on each onScroll.
     */
    private int offset;
    
    private Paint paint;
    private Rect underlineRect = new Rect();
    private Rect indicatorRect = new Rect();
    /**
     * Scratch copy so the offset is applied without moving indicatorRect, which always stays at
     * the first tab's slot.
     */
    private Rect tmpRect = new Rect();

    /**
     * Selected tab index, used by refresh to mark the selected child and compared in onScroll to
     * detect a tab switch.
     */
    private int curTabIndex = 0;

    public AnchorTabGroupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public AnchorTabGroupView(Context context) {
        this(context, null);
        // Only this one-argument constructor assigns the view id; inflating from XML goes through
        // the other constructors.
        setId(R.id.trip_hplus_anchorlistview_tab_group_view);
    }

    public AnchorTabGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    private void init(Context context) {
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        tabsContainer.setBackgroundColor(Color.WHITE);
        addView(tabsContainer);
        
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * 设置tab变换监听
     * @param onAnchorTabChangeListener
     */
    public void setOnAnchorTabChangeListener(OnAnchorTabChangeListener onAnchorTabChangeListener) {
        this.onAnchorTabChangeListener = onAnchorTabChangeListener;
    }

    /**
     * 设置底线高度
     *
     * @param underlineHeight
     */
    public void setUnderlineHeight(int underlineHeight) {
        // Stored only; it takes effect at the next measure pass, which rebuilds underlineRect.
        this.underlineHeight = underlineHeight;
    }

    /**
     * 设置底线颜色
     *
     * @param underlineColor
     */
    public void setUnderlineColor(int underlineColor) {
        this.underlineColor = underlineColor;
    }

    /**
     * 设置当前tab指示器高度
     * 
     * @param indicatorHeight
     */
    public void setIndicatorHeight(int indicatorHeight) {
        this.indicatorHeight = indicatorHeight;
    }

    /**
     * 设置当前tab指示器颜色
     *
     * @param indicatorColor
     */
    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
    }

    /**
     * 设置Adapter
     *
     * @param adapter
     */
    public void setAdapter(AnchorTabGroupAdapter adapter) {
        // Detach the shared observer from the previous adapter so its changes no longer rebuild
        // this row.
        if (this.adapter != null && observer != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;

        // One observer is created lazily and reused across adapters; both change and invalidation
        // rebuild the tabs.
        if (observer == null) {
            observer = new DataSetObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    refresh();
                }

                @Override
                public void onInvalidated() {
                    super.onInvalidated();
                    refresh();
                }
            };
        }
        adapter.registerDataSetObserver(observer);

        // Builds the tabs immediately, since registering the observer alone triggers nothing.
        refresh();
    }

    /**
     * Throws away all tab views and asks the adapter for fresh ones with a null convertView, so no
     * view is recycled. Each tab gets width 0 and weight 1, so all tabs split the container width
     * equally. Selection is restored from curTabIndex.
     */
    private void refresh() {
        tabsContainer.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final View tabView = adapter.getView(i, null, tabsContainer);

            tabView.setSelected(i == curTabIndex);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1;
            tabsContainer.addView(tabView, layoutParams);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        // Underline spans the full container width along its bottom underlineHeight pixels.
        underlineRect.set(0, tabsContainer.getMeasuredHeight() - underlineHeight,
                          tabsContainer.getMeasuredWidth(), tabsContainer.getMeasuredHeight());
        
        // The indicator is one tab wide, e.g. a 1000px container with 4 tabs gives 250px. With no
        // adapter or no tabs it spans the whole width.
        if (adapter != null && adapter.getCount() > 0) {
            indicatorWidth = tabsContainer.getMeasuredWidth() / adapter.getCount();
        } else {
            indicatorWidth = tabsContainer.getMeasuredWidth();
        }
        indicatorRect.set(0, tabsContainer.getMeasuredHeight() - indicatorHeight,
                indicatorWidth, tabsContainer.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so both bars paint on top of the bottom edge of the tabs.
        super.dispatchDraw(canvas);
        
        //draw underline
        paint.setColor(underlineColor);
        canvas.drawRect(underlineRect, paint);
        
        //draw indicator
        paint.setColor(indicatorColor);
        tmpRect.set(indicatorRect);
        tmpRect.offset(offset, 0);
        canvas.drawRect(tmpRect, paint);
    }

    @Override
    public void onScroll(AbsListView view, int firstPinnedVisibleItem, float deltaRate) {
        // Resetting offset here means the result depends only on this call's arguments, not on
        // earlier scrolls.
        if (adapter == null) {
            return;
        }
        
        //根据firstPinnedVisibleItem计算当前展示的tabIndex
        offset = 0;
        int newCurTabIndex = getCurTabIndex(firstPinnedVisibleItem);
        
        //当前tab处在第newCurTabIndex个位置, 偏移量至少为newCurTabIndex个indicator的宽度
        offset += indicatorWidth * newCurTabIndex;

        //tab切换时更新当前tabIndex
        if (newCurTabIndex != curTabIndex) {
            // The listener receives the old and new index before curTabIndex is overwritten.
            if (onAnchorTabChangeListener != null) {
                onAnchorTabChangeListener.onTabChanged(curTabIndex, newCurTabIndex);
            }
            curTabIndex = newCurTabIndex;
            resetTabSelectedStatus(curTabIndex);
        }

        //跨度内距离, 最后一个tab停留在原位置不动
        if (newCurTabIndex >= 0 && newCurTabIndex < adapter.getCount() - 1) {
            //当前tab对应的真正anchor分组位置
            int curListViewPosition = adapter.getAnchorListViewPosition(newCurTabIndex);

            //下一个tab对应的真正anchor分组位置
            int nextListViewPosition = adapter.getAnchorListViewPosition(newCurTabIndex + 1);

            //当前tab和下一个tab之间的item个数
            int tabItemsCount = nextListViewPosition - curListViewPosition;

            //当前tab的anchor滚动了几个item
            int deltaPosition = firstPinnedVisibleItem - curListViewPosition;

            //按已滚过的item个数计算indicator在X轴方向的偏移量
            offset += indicatorWidth * deltaPosition / tabItemsCount;

            //加上当前item内的滚动比例对应的偏移量
            offset = (int) (offset + indicatorWidth * deltaRate / tabItemsCount);
        }

        // Only a redraw is needed, because the offset is applied in dispatchDraw and not in
        // layout.
        invalidate();
    }

    /**
     * Scans tabs in order and returns the one before the first anchor position greater than the
     * item. Example: anchors 0, 5, 12 and item 7 give 1. It returns 0 when even the first anchor
     * is past the item and the last tab when none is. With no tabs it returns -1. Anchor positions
     * are taken to be ascending.
     */
    public int getCurTabIndex(int firstPinnedVisibleItem) {
        for (int index = 0; index < adapter.getCount(); index ++) {
            if (adapter.getAnchorListViewPosition(index) > firstPinnedVisibleItem) {
                return index == 0 ? 0 : index - 1;
            }
        }

        return adapter.getCount() - 1;
    }

    /**
     * Marks exactly the child at selectedIndex as selected and clears the rest; an index outside
     * the row clears all.
     */
    protected void resetTabSelectedStatus(int selectedIndex) {

        int count = tabsContainer.getChildCount();
        for (int i = 0; i < count; i ++) {
            View view = tabsContainer.getChildAt(i);
            view.setSelected(i == selectedIndex);
        }
    }

    /**
     * Concatenates each child's index, toString and selected flag with no separator between
     * entries.
     */
    private String dumpTabsContainerStr() {
        StringBuilder strBuilder = new StringBuilder();

        int count = tabsContainer.getChildCount();
        for (int i = 0; i < count; i ++) {
            View view = tabsContainer.getChildAt(i);
            strBuilder.append(i + ":" + view + ", isSelected=" + view.isSelected());
        }

        return strBuilder.toString();
    }

    public View getTabView(int index) {
        return tabsContainer.getChildAt(index);
    }
}
