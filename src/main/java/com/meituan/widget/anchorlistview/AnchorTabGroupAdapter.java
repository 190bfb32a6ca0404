package com.meituan.widget.anchorlistview;

import android.widget.Adapter;

/**
 * 功能:AnchorTabGroupAdapter接口
 */

public interface AnchorTabGroupAdapter extends Adapter {
    /**
     * 获取ListView中的显示的位置
     *
     * @return 对应于ListView中显示的位置索引
     */
    int getAnchorListViewPosition(int position);
}
