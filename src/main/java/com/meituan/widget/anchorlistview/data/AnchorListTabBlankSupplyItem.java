/*
 * Data for a filler row placed after a tab's rows. Its height starts at 0, and the list's
 * measuring later sets it so that the tab's rows plus the filler fill the list height.
 */
package com.meituan.widget.anchorlistview.data;

import android.view.ViewGroup;

/**
 * tab空白item，当某tab的条目不足一屏，需要填充空白空间时使用的item
 * （空白可填充至一整屏）
 * 这个条目一般被看做所填充tab的最后一栏
 */
public class AnchorListTabBlankSupplyItem implements IAnchorListItem {

    private String supplyTabID;//可能为空，表明填充某个tab余下的空间
    private int    width;
    private int    height;

    public AnchorListTabBlankSupplyItem(String supplyTabID) {
        this.supplyTabID = supplyTabID;
        width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Stays 0 until measured. A null supplyTabID makes the measuring pass skip this item, so
        // the height stays 0.
        height = 0;
    }

    @Override
    public int getViewType() {
        return 1;
    }

    @Override
    public boolean isAnchor(String tabID) {//设计为不许吸附，但可以为其他条目提供填充基础
        return false;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getSupplyTabID() {
        return supplyTabID;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

}
