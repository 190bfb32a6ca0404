package com.meituan.widget.anchorlistview.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that, while its loop runs, draws one to three dots after its text, one more every
 * half second ("加载中." "加载中.." "加载中...").
 */
public class PointsLoopTextView extends TextView {

    private static final long STEP_MS = 500;
    private static final int MAX_POINTS = 3;

    private int points;
    private boolean looping;
    private CharSequence baseText;
    private boolean settingPoints;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            points = points % MAX_POINTS + 1;
            showPoints();
            postDelayed(this, STEP_MS);
        }
    };

    public PointsLoopTextView(Context context) {
        super(context);
    }

    public PointsLoopTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PointsLoopTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!settingPoints) {
            baseText = text == null ? "" : text;
        }
        super.setText(text, type);
    }

    private void showPoints() {
        StringBuilder sb = new StringBuilder(baseText);
        for (int i = 0; i < points; i++) {
            sb.append('.');
        }
        settingPoints = true;
        setText(sb);
        settingPoints = false;
    }

    /** Starts the dots again from one. */
    public void restartLoop() {
        removeCallbacks(step);
        looping = true;
        points = 1;
        showPoints();
        postDelayed(step, STEP_MS);
    }

    /** Stops the dots and shows the plain text. */
    public void stopLoop() {
        removeCallbacks(step);
        if (looping) {
            looping = false;
            points = 0;
            showPoints();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(step);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (looping) {
            removeCallbacks(step);
            postDelayed(step, STEP_MS);
        }
    }
}
