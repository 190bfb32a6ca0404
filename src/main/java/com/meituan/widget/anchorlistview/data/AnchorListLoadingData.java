/*
 * Holds the state of the list's loading row and turns it into what the view shows. The text, the
 * animation and whether the row can be tapped all follow the current LoadingStatus, which starts
 * as LOADING.
 */
package com.meituan.widget.anchorlistview.data;

import android.content.Context;

import com.meituan.widget.anchorlistview.LoadingStatus;

/**
 * loading视图
 */
public class AnchorListLoadingData implements IAnchorListItem {

    private LoadingStatus status = LoadingStatus.LOADING;
    private String loadTabID;

    /**
     * Toggles LOADING to LOAD_FAILED. Any status other than LOADING becomes LOADING.
     */
    public void changeStatus() {
        if (LoadingStatus.LOADING == status) {
            status = LoadingStatus.LOAD_FAILED;
        }
        else {
            status = LoadingStatus.LOADING;
        }
    }

    public void setStatus(LoadingStatus status) {
        this.status = status;
    }

    public void setLoadTabID(String loadTabID) {
        this.loadTabID = loadTabID;
    }

    public String getLoadTabID() {
        return loadTabID;
    }

    public String getDesc(Context context) {
        return status.getDesc(context);
    }

    public boolean hasAnim() {
        return status.hasAnim();
    }

    public boolean isLoading() {
        return LoadingStatus.LOADING == status;
    }

    public boolean isEnable() {
        return status.isEnabled();
    }

    @Override
    public int getViewType() {
        return 2;
    }

    @Override
    public boolean isAnchor(String tabID) {
        return true;
    }

}
