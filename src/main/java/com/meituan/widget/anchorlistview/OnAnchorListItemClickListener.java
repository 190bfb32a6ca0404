package com.meituan.widget.anchorlistview;

import android.view.View;

/**
 * 功能：AnchorList的Tab和空白补充布局的监听类
 */
public interface OnAnchorListItemClickListener extends OnAnchorTabClickListener {
    /**
     * AnchorListTabBlankSupplyItem的点击
     */
    void onTabBlankSupplyClick(View view);
}
