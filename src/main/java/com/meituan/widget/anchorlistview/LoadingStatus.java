/*
 * Two states of the loading row, each fixing its description string, whether it animates and
 * whether it is enabled. LOADING animates and is disabled, while LOAD_FAILED does not animate and
 * is enabled.
 */
package com.meituan.widget.anchorlistview;

import android.content.Context;

import com.meituan.widget.R;

/**
 * 功能：AnchorListLoadingView的状态
 */
public enum LoadingStatus {
    LOADING(R.string.trip_hplus_anchorlistview_loading_desc, true, false),//加载中
    LOAD_FAILED(R.string.trip_hplus_anchorlistview_load_failed_desc, false, true);//加载失败

    private int descResID;
    private boolean hasAnim;
    private boolean enabled;

    LoadingStatus(int descResID, boolean hasAnim, boolean enabled) {
        this.descResID = descResID;
        this.hasAnim = hasAnim;
        this.enabled = enabled;
    }

    /**
     * 获取描述信息
     *
     * @return 描述信息
     */
    public String getDesc(Context context) {
        // The string is looked up through the given context on each call.
        return context.getString(descResID);
    }

    public boolean hasAnim() {
        return hasAnim;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
