/*
 * Row data for a group of tabs that each carry a fixed first-item position. Like the plain tab
 * group, it reports view type 0 and never matches any tab ID.
 */
package com.meituan.widget.anchorlistview.data;

import java.util.List;

/**
 * title和首条目索引固定的tab组视图
 */
public class AnchorListTabPositionGroupData implements IAnchorListItem {

    public List<IAnchorPositionTabData> anchorPositionTabDataList;

    public AnchorListTabPositionGroupData(List<IAnchorPositionTabData> anchorPositionTabDataList) {
        this.anchorPositionTabDataList = anchorPositionTabDataList;
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public boolean isAnchor(String tabID) {
        return false;
    }

}
