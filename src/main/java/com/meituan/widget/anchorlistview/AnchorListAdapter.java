/*
 * Feeds a pinned-section list with four row kinds: a tab bar, a blank filler row, a loading row
 * and a network-error row. setDataList rewrites each tab group into tab entries that carry the
 * index of the first row anchored to that tab, then notifies the list. getView picks the row kind
 * from each item's view type and reuses convertView when one is given. Tab and filler clicks go to
 * the registered listener, and loading and retry clicks go to the subclass's loadTabListData. Only
 * the tab-bar type is kept pinned by the list.
 */
package com.meituan.widget.anchorlistview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.meituan.widget.R;
import com.meituan.widget.anchorlistview.data.AnchorListLoadingData;
import com.meituan.widget.anchorlistview.data.AnchorListTabBlankSupplyItem;
import com.meituan.widget.anchorlistview.data.AnchorListTabGroupData;
import com.meituan.widget.anchorlistview.data.AnchorListTabPositionGroupData;
import com.meituan.widget.anchorlistview.data.AnchorPositionTabData;
import com.meituan.widget.anchorlistview.data.IAnchorListItem;
import com.meituan.widget.anchorlistview.data.IAnchorPositionTabData;
import com.meituan.widget.anchorlistview.data.IAnchorTabData;
import com.meituan.widget.anchorlistview.widgets.AnchorListLoadingView;
import com.meituan.widget.anchorlistview.widgets.NetErrorView;
import com.meituan.widget.anchorlistview.widgets.NormalAnchorTabGroupView;
import com.meituan.widget.anchorlistview.widgets.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：AnchorListAdapter
 */

public abstract class AnchorListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
    /**
     * View type codes that items return from getViewType; they must stay contiguous from 0,
     * because getViewTypeCount is NET_ERROR + 1 and a list view rejects types at or above that
     * count.
     */
    public static final int ANCHOR_TABS = 0;
    public static final int TAB_BLANK_SUPPLY = 1;
    public static final int LOADING = 2;
    public static final int NET_ERROR = 3;

    protected Context context;
    /**
     * Rows backing the adapter, created empty in the constructor and refilled by setDataList, so
     * it is not null after construction.
     */
    protected List<IAnchorListItem> list;
    /**
     * Optional; every click callback checks it for null at click time, so a listener set after
     * views exist still receives clicks.
     */
    protected OnAnchorListItemClickListener onAnchorListItemClickListener;

    public AnchorListAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>();
    }

    /**
     * Each input item yields exactly one row, so an index found in newList is also that row's
     * index in list. Example: [tabGroup(A, B), a1, a2, b1], where a1 and a2 anchor to A and b1 to
     * B, gives tab A position 1 and tab B position 3. Null or empty input leaves list empty and
     * still notifies.
     */
    public void setDataList(List<IAnchorListItem> newList) {
        list.clear();
        if (!AnchorListUtils.isEmpty(newList)) {
            for (IAnchorListItem itemData : newList) {
                if (itemData instanceof AnchorListTabGroupData) {
                    AnchorListTabGroupData anchorListTabGroupData = (AnchorListTabGroupData) itemData;
                    List<IAnchorPositionTabData> anchorPositionTabDataList = new ArrayList<>();
                    for (IAnchorTabData tabData : anchorListTabGroupData.anchorTabDataList) {
                        String tabID = tabData.getTabID();
                        String title = tabData.getTitle();
                        // Scans the whole new list once per tab, so the cost grows with tabs times
                        // rows; a tab that no row anchors to gets -1.
                        int firstPosition = getFirstPosition(tabID, newList);
                        anchorPositionTabDataList.add(new AnchorPositionTabData(tabID, title, firstPosition));
                    }

                    list.add(new AnchorListTabPositionGroupData(anchorPositionTabDataList));
                } else {
                    list.add(itemData);
                }
            }
        } else {
            list.clear();
        }
        notifyDataSetChanged();
    }

    public void setOnAnchorListItemClickListener(OnAnchorListItemClickListener onAnchorListItemClickListener) {
        this.onAnchorListItemClickListener = onAnchorListItemClickListener;
    }

    /**
     * Returns the index of the first item whose isAnchor accepts tabID, or -1 when none matches or
     * dataList is null or empty.
     */
    private int getFirstPosition(String tabID, List<IAnchorListItem> dataList) {
        if (!AnchorListUtils.isEmpty(dataList)) {
            for (int i = 0; i < dataList.size(); i++) {
                IAnchorListItem anchorListItem = dataList.get(i);
                if (anchorListItem.isAnchor(tabID)) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == ANCHOR_TABS;
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public IAnchorListItem getItem(int position) {
        // An out-of-range position yields null rather than throwing.
        return isPositionValid(position) ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row shares id 0, so rows cannot be told apart by id.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return NET_ERROR + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Expects a valid position, since getItem returns null otherwise.
        IAnchorListItem item = getItem(position);
        return item.getViewType();
    }

    protected boolean isPositionValid(int position) {
        return position >= 0 && position < getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView;
        IAnchorListItem item = getItem(position);

        // Each case casts the item to the class for its type, so an item that reports a type must
        // be that class; convertView can be cast because the list only hands back a view made for
        // the same type.
        switch (item.getViewType()) {
            case ANCHOR_TABS: {
                AnchorListTabPositionGroupData groupData = (AnchorListTabPositionGroupData) item;
                NormalAnchorTabGroupView anchorTabs;

                if (convertView == null) {
                    anchorTabs = createNormalAnchorTabGroupView();
                } else {
                    anchorTabs = (NormalAnchorTabGroupView) convertView;
                }

                // The tab bar also receives the total row count.
                anchorTabs.setData(groupData.anchorPositionTabDataList, getCount());
                itemView = anchorTabs;
                break;
            }

            case TAB_BLANK_SUPPLY: {
                AnchorListTabBlankSupplyItem tabBlankSupplyItem = (AnchorListTabBlankSupplyItem) item;
                if (convertView == null) {
                    itemView = createTabBlankSupplyView();
                } else {
                    itemView = convertView;
                }

                // Layout params are set on every bind, so a reused filler view takes this item's
                // width and height rather than the previous item's.
                itemView.setLayoutParams(new AbsListView.LayoutParams(tabBlankSupplyItem.getWidth(), tabBlankSupplyItem.getHeight()));
                break;
            }

            case LOADING: {
                AnchorListLoadingData loadingData = (AnchorListLoadingData) item;
                AnchorListLoadingView loadingView;
                if (convertView == null) {
                    // A new loading row gets a fixed height and a click hook that goes through the
                    // overridable onLoadingViewClick.
                    loadingView = new AnchorListLoadingView(context);
                    itemView = loadingView;
                    loadingView.setLayoutParams(new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelOffset(R.dimen.trip_hplus_anchorlistview_loading_item_height)));
                    loadingView.setOnLoadingViewClick(new AnchorListLoadingView.OnLoadingViewClick() {
                        @Override
                        public void onClick(AnchorListLoadingView anchorListLoadingView, AnchorListLoadingData loadingData) {
                            onLoadingViewClick(anchorListLoadingView, loadingData);
                        }
                    });
                } else {
                    loadingView = (AnchorListLoadingView) convertView;
                    itemView = loadingView;
                }
                loadingView.setData(loadingData);

                // loadTabListData runs from getView, so it fires when this data is first bound to
                // the view while it reports loading; a rebind of the same data loads nothing.
                // The bound data is kept as the view's tag.
                if (loadingData.isLoading() && loadingView.getTag() != loadingData) {
                    loadTabListData(loadingData.getLoadTabID());
                }
                loadingView.setTag(loadingData);
                break;
            }

            case NET_ERROR: {
                NetErrorView netErrorView;

                if (convertView == null) {
                    netErrorView = new NetErrorView(context);
                    netErrorView.setBackgroundColor(Color.WHITE);
                    netErrorView.setLayoutParams(new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.trip_hplus_anchorlistview_net_error_view_height)));
                    netErrorView.setOnNetErrorClick(new NetErrorView.OnNetErrorClick() {
                        @Override
                        public void onClick(NetErrorView netErrorView) {
                            // Retrying from the error row passes a null tab ID, so loadTabListData
                            // must accept null.
                            loadTabListData(null);
                        }
                    });
                } else {
                    netErrorView = (NetErrorView) convertView;
                }

                // error() runs on every bind, for new and reused views alike.
                netErrorView.error();
                itemView = netErrorView;
                break;
            }

            default: {
                // Any type outside the four codes ends binding with an exception.
                throw new IllegalStateException(item.getViewType() + "No implement in getview()");
            }
        }

        return itemView;
    }

    /**
     * Builds the tab bar with a 1-pixel underline and a fixed row height from resources; tab
     * clicks are forwarded only when a listener is set.
     */
    protected NormalAnchorTabGroupView createNormalAnchorTabGroupView() {
        NormalAnchorTabGroupView normalAnchorTabGroupView = new NormalAnchorTabGroupView(context);
        normalAnchorTabGroupView.setUnderlineHeight(1);
        normalAnchorTabGroupView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelOffset(R.dimen.trip_hplus_anchorlistview_title_list_item_height)));
        normalAnchorTabGroupView.setOnAnchorTabClickListener(new OnAnchorTabClickListener() {
            @Override
            public void onTabClick(View view, IAnchorTabData anchorTitleData) {
                if (onAnchorListItemClickListener != null) {
                    onAnchorListItemClickListener.onTabClick(view, anchorTitleData);
                }
            }
        });
        return normalAnchorTabGroupView;
    }

    /**
     * The filler row uses the list background color and reports its clicks through
     * onTabBlankSupplyClick.
     */
    protected View createTabBlankSupplyView() {
        View tabBlankSupplyView = new View(context);
        tabBlankSupplyView.setBackgroundResource(R.color.trip_hplus_anchorlistview_bg);
        tabBlankSupplyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAnchorListItemClickListener != null) {
                    onAnchorListItemClickListener.onTabBlankSupplyClick(v);
                }
            }
        });
        return tabBlankSupplyView;
    }

    /**
     * Overridable; by default reloads the tab named by the clicked loading item.
     */
    protected void onLoadingViewClick(AnchorListLoadingView anchorListLoadingView, AnchorListLoadingData loadingData) {
        loadTabListData(loadingData.getLoadTabID());
    }

    /**
     * Subclasses load data for a tab here. It is called from getView when a loading item is first
     * bound, from loading-row clicks, and with null from the network-error retry.
     */
    protected abstract void loadTabListData(String tabId);
}
