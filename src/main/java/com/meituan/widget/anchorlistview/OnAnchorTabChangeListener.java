package com.meituan.widget.anchorlistview;

/**
 * 功能：AnchorTab索引变化的监听类
 */

public interface OnAnchorTabChangeListener {
    /**
     * 当列表可视中的anchor发生变化时，会调用此接口
     *
     * @param oldAnchorTabViewIndex 旧的AnchorTabView索引
     * @param anchorTabViewIndex    新的AnchorTabView索引
     */
    void onTabChanged(int oldAnchorTabViewIndex, int anchorTabViewIndex);
}
