/*
 * Builds the tao form: the same CitiesInputView as the search tab, followed by a fixed grey
 * caption instead of a date row. Every city getter, setter and click listener forwards to that
 * cities view, so the class keeps no state of its own beyond it. show and hide slide the form in
 * from and out to the left. That is the opposite side from TabSearchInputView, whose slides use
 * the right.
 */
package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavitia.dalritec.plane.util.Tools;

/**
 * Tab: tao&tejia view
 */
public class TabTaoInputView extends LinearLayout {

    private CitiesInputView citiesInputView;

    public TabTaoInputView(Context context) {
        super(context);
        init(context);
    }

    public TabTaoInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setPadding(Tools.dp2px(context, 10), 0, Tools.dp2px(context, 10), 0);

        // -1 is MATCH_PARENT. The cities row is 65dp tall with 10dp side padding, the same as in
        // the search form, so the two cities rows line up.
        LayoutParams lp = new LayoutParams(-1, Tools.dp2px(context, 65));
        citiesInputView = new CitiesInputView(context);
        citiesInputView.setLayoutParams(lp);
        addView(citiesInputView);

        // Centre gravity plus 25dp of top padding places the 16sp caption in the lower part of its
        // fixed 60dp row.
        lp = new LayoutParams(-1, Tools.dp2px(context, 60));
        TextView tip = new TextView(context);
        tip.setLayoutParams(lp);
        tip.setText("淘尽3个月内所有特价机票");
        tip.setGravity(Gravity.CENTER);
        tip.setTextColor(0xff999999);
        tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tip.setPadding(0, Tools.dp2px(context, 25), 0, 0);
        addView(tip);
    }

    /**
     * Set depart city
     * 
     * @param depart
     */
    public void setDepart(String depart) {
        // Delegates to the cities view and caches nothing here, so getDepart reads back from that
        // same view.
        citiesInputView.setDepart(depart);
    }

    /**
     * Set arrive city
     * 
     * @param arrive
     */
    public void setArrive(String arrive) {
        citiesInputView.setArrive(arrive);
    }

    /**
     * Get depart
     * 
     * @return
     */
    public String getDepart() {
        return citiesInputView.getDepart();
    }

    /**
     * Get arrive
     * 
     * @return
     */
    public String getArrive() {
        return citiesInputView.getArrive();
    }

    /**
     * Depart city select button OnClick Listener
     * 
     * @param listener
     */
    public void setDepartClickListener(View.OnClickListener listener) {
        citiesInputView.setDepartClickListener(listener);
    }

    /**
     * Arrive city select button OnClick Listener
     * 
     * @param listener
     */
    public void setArriveClickListener(View.OnClickListener listener) {
        citiesInputView.setArriveClickListener(listener);
    }

    /**
     * Swap OnClick Listener
     * 
     * @param listener
     */
    public void setSwapClickListener(View.OnClickListener listener) {
        citiesInputView.setOnSwapClickListener(listener);
    }

    /**
     * Show tao view
     */
    public void show(boolean useAnim) {
        // Slides in from one own width to the left (fromXDelta -1 to 0, relative to self) over the
        // platform's medium animation time, with deceleration. VISIBLE is set only when the slide
        // ends, or at once when useAnim is false.
        if (useAnim) {
            TranslateAnimation taoAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0);
            taoAnim.setDuration(getResources().getInteger(
                    android.R.integer.config_mediumAnimTime));
            taoAnim.setInterpolator(new DecelerateInterpolator());
            taoAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setVisibility(View.VISIBLE);
                }
            });
            startAnimation(taoAnim);
        }
        else {
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hide tao view
     */
    public void hide(boolean useAnim) {
        // Mirror of show, sliding from 0 to -1 own width. INVISIBLE is applied as the slide starts
        // and keeps the layout space, so sibling views do not shift.
        if (useAnim) {
            TranslateAnimation taoAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0);
            taoAnim.setDuration(getResources().getInteger(
                    android.R.integer.config_mediumAnimTime));
            taoAnim.setInterpolator(new DecelerateInterpolator());
            taoAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
            startAnimation(taoAnim);
        }
        else {
            setVisibility(View.INVISIBLE);
        }
    }

}
