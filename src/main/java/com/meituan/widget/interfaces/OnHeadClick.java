package com.meituan.widget.interfaces;

/**
 * Calendar 头部的两个可点击 imageview 的点击事件
 */
public interface OnHeadClick {

    /**
     * 最左侧icon的点击行为
     */
    void onLeftClick();

    /**
     * 最右侧icon的点击事件
     */
    void onRightClick();
}
