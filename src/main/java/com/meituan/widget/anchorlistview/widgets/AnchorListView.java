/*
 * Extends the pinned-section list so that rows grouped under tabs can be jumped to and tracked
 * while scrolling. onScroll finds the first row below the pinned area and passes its adapter index
 * and how much of it is covered to the pinned view, when that view is an IAnchorView. gotoTabID
 * finds a tab's first anchor row and scrolls so that the row lands just under the pinned area.
 * onMeasure sizes each blank filler row so that a tab's rows fill the list height, and keeps the
 * result until the measure specs or the data change.
 */
package com.meituan.widget.anchorlistview.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.meituan.widget.R;
import com.meituan.widget.anchorlistview.AnchorListAdapter;
import com.meituan.widget.anchorlistview.IAnchorView;
import com.meituan.widget.anchorlistview.OnAnchorListItemClickListener;
import com.meituan.widget.anchorlistview.data.AnchorListTabBlankSupplyItem;
import com.meituan.widget.anchorlistview.data.IAnchorListItem;
import com.meituan.widget.anchorlistview.data.IAnchorTabData;

/**
 * 自定义吸附列表：扩展了listView
 */
public class AnchorListView extends PinnedSectionListView implements OnAnchorListItemClickListener {

    /**
     * Set only when the adapter passed to setAdapter is an AnchorListAdapter. gotoTabID does
     * nothing while it is null.
     */
    protected AnchorListAdapter anchorListAdapter;

    /**
     * True once filler heights were computed for the stored specs. onDataSetChanged clears it so
     * the next measure pass redoes them.
     */
    private boolean isMeasureTabBlankSupply = false;
    /**
     * The last width spec seen by onMeasure. getItemHeightForPosition also uses it to measure rows
     * that are off screen.
     */
    private int widthMeasureSpec;
    private int heightMeasureSpec;

    public AnchorListView(Context context) {
        super(context);
        setId(R.id.trip_hplus_anchorlistview_list_view);
    }

    public AnchorListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AnchorListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);

        if (adapter instanceof AnchorListAdapter) {
            anchorListAdapter = (AnchorListAdapter)adapter;
        }
    }

    /**
     * 滚动时计算吸顶条目之后的位置，并通知吸顶的锚点视图
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

        //计算吸顶条目以后的第一个可见条目
        int offsetY = (int) getPinnedSectionOffsetY();
        View pinnedView = getPinnedView();
        if (pinnedView != null) {
            // Adding the pinned view's height makes offsetY the bottom edge of the pinned area,
            // measured from the list top.
            offsetY += pinnedView.getHeight();
        }

        int i = 0;
        if (offsetY > 0) {
            for (i = 0; i < visibleItemCount; i++) {
                View childView = getChildAt(i);
                if (childView == null) {
                    // Stops without notifying anything when no child exists for a visible index.
                    return;
                }
                int childHeight;
                if (i == 0) {
                    // The first child may be partly scrolled off, so its bottom, not its height,
                    // is the part still on screen.
                    childHeight = childView.getBottom();
                } else {
                    childHeight = childView.getHeight();
                }

                offsetY -= childHeight;
                // Breaks at the first child that crosses the pinned bottom. A child ending exactly
                // on it leaves offsetY at 0 and is passed over. Example: pinned bottom 100, first
                // child bottom 60, next child height 80 gives 40, then -40, so i is 1.
                if (offsetY < 0) {
                    break;
                }
            }
        }

        // i is a child index, so adding firstVisibleItem makes it a list position that still
        // counts header views.
        int firstPinnedVisibleItem = i + firstVisibleItem;
        ListAdapter adapter = getAdapter();
        int count = 0;
        if (null != adapter) {
            count = adapter.getCount();
        }

        //摈弃异常情况
        int footerViewsCount = getFooterViewsCount();
        // Positions at or past the footers have no data row, so the pinned shadow is removed
        // instead of notifying.
        if (firstPinnedVisibleItem >= count - footerViewsCount) {
            destroyPinnedShadow();
        }
        else {
            // Header views are subtracted so the anchor view receives an adapter index.
            firstPinnedVisibleItem = firstPinnedVisibleItem - getHeaderViewsCount();
            float deltaRate = 0.0f;
            if (pinnedView != null) {
                View firstPinnedVisibleView = getChildAt(i);
                if (firstPinnedVisibleView != null) {//可能取不到对应的子视图
                    float deltaY = getPinnedSectionOffsetY() + pinnedView.getHeight() - firstPinnedVisibleView.getTop();
                    // This is the fraction of that row hidden under the pinned area. In the
                    // example above the row's top is 60, so deltaY is 100 - 60 = 40 and deltaRate
                    // is 40 / 80 = 0.5. It stays 0 when nothing is pinned.
                    deltaRate = deltaY/firstPinnedVisibleView.getHeight();
                }
            }

            //notify anchor pinned view's position changed
            IAnchorView anchorView = getAnchorPinnedView();
            if (anchorView != null) {
                anchorView.onScroll(view, firstPinnedVisibleItem, deltaRate);
            }
        }
    }

    /**
     * 数据调整，清空tab空白填充标识
     */
    @Override
    protected void onDataSetChanged() {
        super.onDataSetChanged();

        isMeasureTabBlankSupply = false;
    }

    /**
     * 将吸顶视图强转为IAnchorView
     * @return 拿到的强转View
     */
    private IAnchorView getAnchorPinnedView() {
        View pinnedView = getPinnedView();
        return pinnedView instanceof IAnchorView ? (IAnchorView)mPinnedSection.view : null;
    }

    private View getPinnedView() {
        return mPinnedSection != null ? mPinnedSection.view : null;
    }

    public int getHeaderViewHeight() {
        // Counts only a pinned view that is an IAnchorView. Any other pinned view, or none, gives
        // 0.
        return mPinnedSection != null && mPinnedSection.view instanceof IAnchorView ? mPinnedSection.view.getHeight() : 0;
    }

    /**
     * 回到顶部
     */
    public void gotoTop() {
        setSelectionFromTop(0, 0);
    }

    /**
     * 回到指定tab，算法思路是这样的：
     * 1.获取tab对应的position
     * 2.计算到position需要的Offsety
     * 3.计算position吸顶之后的offset
     * @param tabID 指定的tab ID
     */
    public void gotoTabID(String tabID) {
        ListAdapter wrapperAdapter = getAdapter();
        if (tabID == null || wrapperAdapter == null || anchorListAdapter == null || tabID == null) {
            return;
        }

        int count = wrapperAdapter.getCount();
        int position = -1;
        int anchorTabGroupPosition = -1;
        int headerViewsCount = getHeaderViewsCount();
        // Scans every row. The last row of a pinned view type is kept as the tab group, and the
        // first row matching the tab ID becomes the target.
        for (int i = 0; i < count; i++) {
            Object item = wrapperAdapter.getItem(i);
            if (!(item instanceof IAnchorListItem)) {//这里必须是锚点条目类型
                continue;
            }

            IAnchorListItem anchorListItem = (IAnchorListItem) item;
            // The wrapped adapter's indices exclude header views, so the header count is
            // subtracted before asking for the view type.
            int viewType = anchorListAdapter.getItemViewType(i - headerViewsCount);
            if (anchorListAdapter.isItemViewTypePinned(viewType)) {
                anchorTabGroupPosition = i;
            }

            if (-1 == position && anchorListItem.isAnchor(tabID)) {
                position = i;
            }
        }

        if (position <= 0) {//未找到（-1）或位于首位（0）时不处理
            return;
        }

        //处理tab吸顶的offset（需要将多余的偏移量转译到上方的条目，因为是从下方滑动到上方吸顶）
        int offsetY = (int) getPinnedSectionOffsetY();
        // Moves the target up by as many rows as the pinned section offset covers, which leaves
        // offsetY at 0 or below.
        while (offsetY > 0) {
            --position;
            int itemHeight = getItemHeightForPosition(position);
            offsetY -= itemHeight;
        }

        // When the tab group is not the target itself, its height is added so the target ends up
        // below the pinned group instead of under it.
        if (-1 != anchorTabGroupPosition && position != anchorTabGroupPosition) {
            int anchorTabGroupViewHeight = getItemHeightForPosition(anchorTabGroupPosition);
            offsetY += anchorTabGroupViewHeight;
        }

        //处理吸顶逻辑的offsetY
        while (offsetY > 0 && --position >= 0) {
            int itemHeight = getItemHeightForPosition(position);
            offsetY -= itemHeight;
        }

        setSelectionFromTop(position, offsetY);
    }

    /**
     * 测量定制，当需要填充tab空白时，先对tab所占地方进行测量，计算所需要的填充距离
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Filler heights are reused while the specs and data are unchanged. This keeps the filler
        // pass, which may build row views through the adapter, out of repeated measure passes.
        if (isMeasureTabBlankSupply
                && this.widthMeasureSpec == widthMeasureSpec
                && this.heightMeasureSpec == heightMeasureSpec) {
            return;
        }

        // Stored before measuring because getItemHeightForPosition reads the width spec.
        this.widthMeasureSpec = widthMeasureSpec;
        this.heightMeasureSpec = heightMeasureSpec;

        measureTabBlankSupply();
    }

    /**
     * 获得指定position的item实际高度
     * @param position 指定条目
     * @return 实际高度
     * （这里需要注意，每个图层可能带有一定的padding值）
     */
    protected int getItemHeightForPosition(int position) {
        int itemHeight = 0;
        int firstVisiblePosition = getFirstVisiblePosition();
        int childCount = getChildCount();

        // position counts header views. Rows on screen report their laid-out height directly.
        int index = position - firstVisiblePosition;
        if (index >= 0 && index < childCount) {
            View child = getChildAt(index);
            itemHeight = child.getHeight();
        } else {
            ListAdapter wrapperAdapter = getAdapter();
            // An off-screen row is built from the adapter with no convertView and measured as the
            // list would lay it out. The width comes from the stored spec minus list padding, and
            // the height is exact when the layout params give a positive height, otherwise
            // unbounded.
            View child = wrapperAdapter.getView(position, null, this);

            ViewGroup.LayoutParams layoutParams = child.getLayoutParams();

            AbsListView.LayoutParams lp;
            if (layoutParams instanceof AbsListView.LayoutParams) {
                lp = (AbsListView.LayoutParams) layoutParams;
            }
            else if (layoutParams != null) {
                // Other layout params are converted so that width and height are read the same
                // way.
                lp = new AbsListView.LayoutParams(layoutParams);
            }
            else {
                lp = (AbsListView.LayoutParams) generateDefaultLayoutParams();
            }

            int childWidthSpec = ViewGroup.getChildMeasureSpec(widthMeasureSpec,
                    getListPaddingLeft() + getListPaddingRight(), lp.width);
            int lpHeight = lp.height;
            int childHeightSpec;
            if (lpHeight > 0) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
            } else {
                // Unspecified mode lets wrap_content or match_parent rows take their natural
                // height; the list height is only a hint.
                childHeightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(),  MeasureSpec.UNSPECIFIED);
            }
            child.measure(childWidthSpec, childHeightSpec);
            itemHeight = child.getMeasuredHeight();
        }

        return itemHeight;
    }

    /**
     * 针对支持补充空白tab的情况做测量，用列表高度 - tab占据的总高度，得到填充tab空白的高度
     */
    private void measureTabBlankSupply() {
        ListAdapter wrapperAdapter = getAdapter();
        int count = 0;
        if (null != wrapperAdapter) {
            count = wrapperAdapter.getCount();
        }

        for (int i = 0; i < count; i++) {
            Object item = wrapperAdapter.getItem(i);
            if (!(item instanceof AnchorListTabBlankSupplyItem)) {
                continue;
            }

            AnchorListTabBlankSupplyItem tabBlankSupplyItem = (AnchorListTabBlankSupplyItem) item;
            String supplyTabID = tabBlankSupplyItem.getSupplyTabID();
            // Fillers without a tab ID keep their current height.
            if (supplyTabID == null) {
                continue;
            }

            int tabAnchorPosition = -1;
            // The tab starts at the first earlier row matching the tab ID; only rows above the
            // filler are searched.
            for (int j = 0; j < i; j++) {
                item = wrapperAdapter.getItem(j);
                if (!(item instanceof IAnchorListItem)) {
                    continue;
                }

                IAnchorListItem anchorListItem = (IAnchorListItem) item;
                if (anchorListItem.isAnchor(supplyTabID)) {
                    tabAnchorPosition = j;
                    break;
                }
            }

            if (-1 == tabAnchorPosition) {//未找到指定的tab,避免异常
                continue;
            }

            int tabItemsHeight = 0;//tab所占高度
            // Sums every row from the tab's first anchor row up to, but not including, the filler.
            // Example: with list height 1000, rows of 300 + 400 give 700, so the filler gets 300;
            // if the rows totalled 1200 it would get 0.
            for (int j = tabAnchorPosition; j < i; j++) {
                int itemHeight = getItemHeightForPosition(j);
                tabItemsHeight += itemHeight;
            }

            int supplyHeight = getMeasuredHeight() - tabItemsHeight;//高度为负时按0处理
            if (supplyHeight <= 0) {
                supplyHeight = 0;
            }
            // Only the data item is updated; no relayout is requested here.
            tabBlankSupplyItem.setHeight(supplyHeight);
        }

        // Set even when no filler was found, so an unchanged measure pass skips this scan next
        // time.
        isMeasureTabBlankSupply = true;
    }

    @Override
    public void onTabBlankSupplyClick(View view) {

    }

    @Override
    public void onTabClick(View view, IAnchorTabData anchorTitleData) {
        // A tab click scrolls the list to that tab's first anchor row.
        gotoTabID(anchorTitleData.getTabID());
    }

}
