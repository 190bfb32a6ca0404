/*
 * Builds a collapsible block from a BasicSimpleBlockAdapter: a header view followed by a vertical
 * content LinearLayout of item views, both given fixed ids so later calls can find them with
 * findViewById. In MODE_EXPAND only the first expandCount items are shown, and the adapter's foot
 * view is appended while more remain. Clicking the foot sets expandedAll, then either calls the
 * loadMoreData hook, when fewer items are loaded than the total, or rebuilds the list with every
 * loaded item. When collapsedAll is set, clicking the header toggles the content's visibility.
 * setAdapter must run before collapsed, expanded or the click handlers, since they all look up the
 * content view it adds.
 */
package com.meituan.widget.expandable;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.meituan.widget.R;

public class BasicSimpleBlock extends LinearLayout {
    public static final int MODE_EXPAND      = 1;
    public static final int MODE_EXPAND_ALL    = 2;

    private static final int   DEFAULT_EXPAND_COUNT    = 2;

    public static final int SHOW_DIVIDER_NONE = 0;
    public static final int SHOW_DIVIDER_BEGINNING = 1;
    public static final int SHOW_DIVIDER_MIDDLE = 2;
    public static final int SHOW_DIVIDER_END = 4;
    /**
     * Ids given to the header and content in setAdapter; collapsed, expanded and the click
     * handlers locate the content by contentId.
     */
    private final int contentId  = 0x7001;
    private final int headerId  = 0x7002;

    private Drawable contentDivider;
    private int contentShowDivider = SHOW_DIVIDER_MIDDLE;
    private boolean canCollapsedAll;
    private boolean isDefaultCollapsed;
    private int expandCount;
    private int expandMode = MODE_EXPAND_ALL;
    public BasicSimpleBlockAdapter adapter;
    /**
     * Set once the foot view is clicked and never reset here, so later setAdapter calls show all
     * loaded items even in MODE_EXPAND.
     */
    private boolean expandedAll;
    public BasicSimpleBlock(Context context) {
        this(context,null);
    }

    public BasicSimpleBlock(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public BasicSimpleBlock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs,defStyleAttr);
        // Attributes absent from XML fall back to these defaults: middle dividers, not
        // collapsible, not collapsed at start, two items and MODE_EXPAND_ALL.
        TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.TripHPlusSimpleblockExpandableBlock,defStyleAttr,0);
        contentDivider = ta.getDrawable(R.styleable.TripHPlusSimpleblockExpandableBlock_contentDivider);
        contentShowDivider = ta.getInt(R.styleable.TripHPlusSimpleblockExpandableBlock_contentShowDividers,SHOW_DIVIDER_MIDDLE);
       canCollapsedAll = ta.getBoolean(R.styleable.TripHPlusSimpleblockExpandableBlock_collapsedAll,false);
        isDefaultCollapsed = ta.getBoolean(R.styleable.TripHPlusSimpleblockExpandableBlock_defaultCollapsed,false);
    expandCount = ta.getInt(R.styleable.TripHPlusSimpleblockExpandableBlock_expandCount, DEFAULT_EXPAND_COUNT);
    expandMode = ta.getInt(R.styleable.TripHPlusSimpleblockExpandableBlock_expandMode, MODE_EXPAND_ALL);
        ta.recycle();
    }

    /**
     * Rebuilds the header and content views from the given adapter.
     *
     * @param adapter the adapter providing the header, item and foot views
     */
    public void setAdapter(final BasicSimpleBlockAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        final View headerView = adapter.getHeaderView();
        headerView.setId(headerId);
        addView(headerView);
        // load content

        LinearLayout contentView = new LinearLayout(getContext());
        contentView.setId(contentId);
        contentView.setOrientation(LinearLayout.VERTICAL);
        if(contentDivider!=null){
            contentView.setDividerDrawable(contentDivider);
            contentView.setShowDividers(contentShowDivider);
        }
        addView(contentView);
        setUpContentView(contentView,adapter,expandMode == MODE_EXPAND_ALL || expandedAll);

        // An empty adapter always starts collapsed, whatever defaultCollapsed says.
        if (adapter.isEmpty() || isDefaultCollapsed) collapsed();
        else expanded();

        if (canCollapsedAll) {
            headerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onHeaderClick(headerView);
                }
            });
        }
    }

    public void collapsed() {collapsed(null);}

    public void expanded() {expanded(null);}

    public void collapsed(Animation anim) {
        View childAt = findViewById(contentId);
        childAt.setVisibility(GONE);
    }

    /**
     * Does nothing without an adapter or with no loaded items, so an empty block stays hidden.
     */
    public void expanded(Animation anim) {
        if (getAdapter()==null||getAdapter().isEmpty()) {
        } else {
            View childAt = findViewById(contentId);
            childAt.setVisibility(VISIBLE);
        }
    }

    public BasicSimpleBlockAdapter getAdapter() {
        return adapter;
    }


    /**
     * When set, this one listener goes on every item view and can read the item from the view's
     * tag; otherwise each item calls onItemClickListener(int) with its position. It only takes
     * effect on the next build of the content.
     */
    private OnClickListener onItemClickListener;


    public void setOnItemClickListener(OnClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /** 默认每个item含有自己的点击事件，需要自定义点击事件时调用*/
    protected void onItemClickListener(int position){
    }

    /**
     * Clears the content and adds items 0 to count-1, where count is every loaded item when mode
     * is true and otherwise at most expandCount; for example, 5 loaded items with expandCount 2
     * give 2 views.
     */
    private void setUpContentView(final ViewGroup contentView, final BasicSimpleBlockAdapter adapter,
                                 boolean mode) {
        contentView.removeAllViews();
        int count;
        if (mode) { // mode_expand_all 或者 已经点了更多
            count = adapter.getCount();
        } else {
            count = Math.min(adapter.getCount(), expandCount);
        }

        for (int i = 0; i < count; i++) {
            final int position = i;
            View anItem = adapter.getItemView(i);
            anItem.setTag(adapter.getItem(position));
            if(onItemClickListener!=null){
                anItem.setOnClickListener(onItemClickListener);
            }else{
                anItem.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListener(position);
                    }
                });
            }
            contentView.addView(anItem);
        }

        // The foot is added only in the partial mode and only while fewer views are shown than the
        // adapter's total; with total 10, 5 loaded and expandCount 2, 2 views are shown and the
        // foot follows them.
        if (!mode && contentView.getChildCount() < adapter.getTotal() && adapter.getFootView() != null) {//未全部展开时，显示更多的footview
            final View footView = adapter.getFootView();
            footView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFootClick(footView);
                }
            });
            contentView.addView(footView);
        }
    }

    /**
     * If fewer items are loaded than the total, only the hook runs and the content stays as it is;
     * otherwise the list is rebuilt in full and the foot is no longer added.
     */
    protected void onFootClick(View footView) {
        expandedAll = true;
        if (getAdapter().getCount() < getAdapter().getTotal()) {
            // if not all is loaded
            loadMoreData();
        } else {
            setUpContentView((ViewGroup) findViewById(contentId), getAdapter(), true);
        }
    }

    /**
     * Visible content collapses. Hidden content expands, or, when nothing is loaded, the
     * loadMoreData hook runs and the content stays hidden.
     */
    protected void onHeaderClick(View headerView) {
        final View contentView = findViewById(contentId);
        final BasicSimpleBlockAdapter adapter = getAdapter();
        if (contentView.getVisibility() == View.VISIBLE) {
            // 已经展开
            collapsed();
        } else {
            if (adapter.isEmpty()) {
                loadMoreData();
            } else {
                if (contentView.getVisibility() == View.VISIBLE) collapsed();
                else expanded();
            }
        }
    }

    /** called when more data needs to be loaded */
    protected void loadMoreData() {
    }
}
