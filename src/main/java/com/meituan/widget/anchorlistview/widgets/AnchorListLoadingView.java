/*
 * Shows an AnchorListLoadingData row as text with a looping animation, and toggles it on tap. Each
 * tap toggles the data's status, redraws from the new status, then tells the optional listener.
 * setData must run before the view is drawn or tapped, since refresh and the click handler read
 * the data without a null check.
 */
package com.meituan.widget.anchorlistview.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.meituan.widget.R;
import com.meituan.widget.anchorlistview.data.AnchorListLoadingData;

public class AnchorListLoadingView extends PointsLoopTextView {

    public interface OnLoadingViewClick {
        void onClick(AnchorListLoadingView loadingView, AnchorListLoadingData loadingData);
    }

    private AnchorListLoadingData loadingData;
    private OnLoadingViewClick onLoadingViewClick;

    public AnchorListLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AnchorListLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only this constructor sets the id, white background, text style, gravity and click handler.
     * The other two constructors set none of these.
     */
    public AnchorListLoadingView(Context context) {
        super(context);

        setId(R.id.trip_hplus_anchorlistview_loading_view);
        setBackgroundColor(0xffffffff);
        setTextColor(getResources().getColor(R.color.trip_hplus_anchorlistview_loading_title_color));
        setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.trip_hplus_anchorlistview_loading_title_size));
        setGravity(Gravity.CENTER);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status is toggled before the listener runs, so the listener sees the new
                // state. For example, a tap on a LOAD_FAILED row hands over data that is already
                // LOADING.
                loadingData.changeStatus();
                refresh();

                if (onLoadingViewClick != null) {
                    onLoadingViewClick.onClick(AnchorListLoadingView.this, loadingData);
                }
            }
        });
    }

    public void setOnLoadingViewClick(OnLoadingViewClick onLoadingViewClick) {
        this.onLoadingViewClick = onLoadingViewClick;
    }

    public void setData(AnchorListLoadingData loadingData) {
        this.loadingData = loadingData;

        refresh();
    }

    /**
     * Text, loop animation and clickability all follow the current status, so this runs after
     * every status change and after new data is set.
     */
    private void refresh() {
        setText(loadingData.getDesc(getContext()));
        if (loadingData.hasAnim()) {
            restartLoop();
        }
        else {
            stopLoop();
        }
        setEnabled(loadingData.isEnable());
    }

}
