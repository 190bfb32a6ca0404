/*
 * Shows a network-error icon and title that the user taps to retry. A tap switches the view into a
 * loading state and then notifies the OnNetErrorClick callback. While loading, the view is
 * disabled, the title is hidden and the icon spins. error() restores the tappable error state.
 */
package com.meituan.widget.anchorlistview.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.widget.R;

/**
 * 网络错误View
 * <p/>
 */
public class NetErrorView extends LinearLayout {

    private ImageView iconImgView;
    private TextView titleTxtView;

    private OnNetErrorClick onNetErrorClick;

    public interface OnNetErrorClick {
        public void onClick(NetErrorView netErrorView);
    }

    public NetErrorView(Context context) {
        this(context, null);
        // Only the one-argument constructor assigns the view id.
        setId(R.id.trip_hplus_anchorlistview_net_error_view);
    }

    public NetErrorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        setOrientation(VERTICAL);
        // Inflates the layout with this view as the parent, so icon and title become its children
        // and can be found by id.
        inflate(getContext(), R.layout.trip_hplus_anchorlistview_net_error_view, this);
        iconImgView = (ImageView) findViewById(R.id.icon);
        titleTxtView = (TextView) findViewById(R.id.title);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loading is entered before the callback runs, so a callback that fails straight
                // away can call error() and end in the error state.
                loading();
                if (onNetErrorClick != null) {
                    onNetErrorClick.onClick(NetErrorView.this);
                }
            }
        });
    }

    /**
     * 设置网络错误点击响应
     */
    public void setOnNetErrorClick(OnNetErrorClick onNetErrorClick) {
        this.onNetErrorClick = onNetErrorClick;
    }

    /**
     * 加载ing
     */
    public void loading() {
        // A disabled view does not perform clicks, so repeated taps cannot trigger another retry
        // while loading.
        setEnabled(false);

        titleTxtView.setVisibility(GONE);

        iconImgView.clearAnimation();
        // Pivots at the icon's centre using its current size in pixels; before layout the size is
        // 0, so it would spin around the top-left corner. One turn takes 800 ms at constant speed
        // and repeats until cleared.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                iconImgView.getWidth() / 2, iconImgView.getHeight() / 2);
        rotateAnimation.setDuration(800);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
        iconImgView.startAnimation(rotateAnimation);
    }

    /**
     * 错误
     */
    public void error() {
        setEnabled(true);

        titleTxtView.setVisibility(VISIBLE);

        iconImgView.clearAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Stops the endless rotation when the view leaves the window.
        iconImgView.clearAnimation();
    }
}
