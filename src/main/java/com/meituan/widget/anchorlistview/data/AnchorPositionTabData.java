/*
 * Extends the basic tab data with the index of the tab's first item, which is passed in at
 * construction and never changed.
 */
package com.meituan.widget.anchorlistview.data;

/**
 * 与AnchorTabData不同，加入首条目索引信息
 */
public class AnchorPositionTabData extends AnchorTabData implements IAnchorPositionTabData {

    private int firstPosition;

    public AnchorPositionTabData(final String tabID, final String title, int firstPosition) {
        super(tabID, title);
        this.firstPosition = firstPosition;
    }

    @Override
    public int getFirstPosition() {
        return firstPosition;
    }

}
