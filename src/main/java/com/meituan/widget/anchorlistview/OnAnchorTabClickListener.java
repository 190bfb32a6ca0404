package com.meituan.widget.anchorlistview;

import android.view.View;

import com.meituan.widget.anchorlistview.data.IAnchorTabData;

/**
 * 功能：AnchorTab的监听类
 */
public interface OnAnchorTabClickListener {
    /**
     * AnchorView中的TabView的点击
     */
    void onTabClick(View view, IAnchorTabData anchorTitleData);
}
