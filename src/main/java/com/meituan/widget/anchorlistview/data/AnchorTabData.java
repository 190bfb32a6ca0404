/*
 * An unchangeable pair of tab ID and display title. Both are set once in the constructor and
 * returned exactly as given, null included.
 */
package com.meituan.widget.anchorlistview.data;

/**
 * tab数据，仅包括一些tab的基本信息
 */
public class AnchorTabData implements IAnchorTabData {

    private String tabID;
    private String title;

    public AnchorTabData(final String tabID, final String title) {
        this.tabID = tabID;
        this.title = title;
    }

    @Override
    public String getTabID() {
        return tabID;
    }

    @Override
    public String getTitle() {
        return title;
    }

}
