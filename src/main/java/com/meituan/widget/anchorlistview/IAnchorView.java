/*
 * Receives list scroll updates as a pixel offset plus a fraction.
 */
package com.meituan.widget.anchorlistview;

import android.widget.AbsListView;

/**
 * 功能：IAnchorView接口
 */
public interface IAnchorView {
    void onScroll(AbsListView view, int offset, float offsetFraction);
}
