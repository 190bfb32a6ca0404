/*
 * Row data for a group of tabs shown side by side. It reports view type 0 and never matches a tab
 * ID, so tab lookups pass over it.
 */
package com.meituan.widget.anchorlistview.data;

import java.util.List;

/**
 * tab组视图（比如3个tab中属于一组的情况并列放1个tab的情况）
 */
public class AnchorListTabGroupData implements IAnchorListItem {

    public List<IAnchorTabData> anchorTabDataList;

    public AnchorListTabGroupData(List<IAnchorTabData> anchorTabDataList) {
        this.anchorTabDataList = anchorTabDataList;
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
