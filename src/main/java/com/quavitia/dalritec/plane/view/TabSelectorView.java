/*
 * Draws a two-cell horizontal indicator strip in which one TextView at a time is visible, starting
 * with the left one; both cells share the same tab-selector background. Each cell is sized to half
 * the view's width after the first layout pass, because the width is unknown in init. showLeft and
 * showRight move the indicator by animating the visible cell with an XML animation and swapping
 * visibilities at the animation's start and end.
 */
package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;

/**
 * Tao OR Search selector
 */
public class TabSelectorView extends LinearLayout {

    private TextView left;
    private TextView right;
    private Context  context;
    private int      width; // this view width

    public TabSelectorView(Context context) {
        super(context);
        init(context);
    }

    public TabSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setOrientation(LinearLayout.HORIZONTAL);
        int height = context.getResources().getDimensionPixelSize(R.dimen.plane_header);
        left = new TextView(context);
        right = new TextView(context);
        left.setHeight(height);
        right.setHeight(height);
        left.setBackgroundResource(R.drawable.plane_tab_selector);
        right.setBackgroundResource(R.drawable.plane_tab_selector);

        addView(left);
        addView(right);
        left.setVisibility(VISIBLE);
        right.setVisibility(INVISIBLE);

        // The listener runs after layout, when getWidth is known. It halves the width (720 px
        // gives 360 px per cell) and removes itself, so later layouts do not resize the cells.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                width = getWidth();
                left.setWidth(width / 2);
                right.setWidth(width / 2);

                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * Show left
     */
    public void showLeft() {
        // Clearing any running animation first keeps a half-finished swap from overlapping this
        // one. The visibility test makes the call do nothing when the left cell already shows.
        left.clearAnimation();
        right.clearAnimation();
        if (left.getVisibility() != VISIBLE) {
            Animation anim = AnimationUtils
                    .loadAnimation(context, R.anim.plane_tab_selector_move_to_left);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    right.setVisibility(INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    left.setVisibility(VISIBLE);
                }
            });
            // The animation runs on the right cell, the one currently shown. That cell is hidden
            // as the motion starts, and the left cell appears when it ends.
            right.startAnimation(anim);
        }
    }

    /**
     * Show right
     */
    public void showRight() {
        left.clearAnimation();
        right.clearAnimation();
        // Mirror of showLeft: animates the left cell with the move-to-right animation, hides it at
        // start and reveals the right cell at the end.
        if (right.getVisibility() != VISIBLE) {
            Animation anim = AnimationUtils
                    .loadAnimation(context, R.anim.plane_tab_selector_move_to_right);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    left.setVisibility(INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    right.setVisibility(VISIBLE);
                }
            });
            left.startAnimation(anim);
        }
    }

}
