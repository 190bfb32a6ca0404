/*
 * A vertical index bar view that draws an array of strings, one per row, and reports which row the
 * finger is on. onMeasure derives the text size, the gap between rows and the block height from
 * the view height and optional XML attributes, and can centre the block vertically. onDraw places
 * rows with those values and onTouchEvent maps a touch y back to a row index with the same values,
 * so they only agree after a measure pass. While pressed, a translucent rounded rectangle is drawn
 * behind the text block.
 */
package com.meituan.widget.alphabet;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.meituan.widget.R;

public class ConfigurableLettersBar extends View {

    /**
     * The default row slot is the height divided by 26, whatever the array length, and text takes
     * 80% of it: height 520 gives slot 20 and text size 16.
     */
    private static final int CHARACTER_COUNT = 26;
    private static final float TEXT_RATIO = 0.8f;

    private boolean mShowBg = false;
    private int height;
    /**
     * Gates only the listener calls; the pressed background still toggles.
     */
    private boolean mIsTouchable = true;

    private String[] mAlphas;
    private Paint mPaint;

    private float mTextSize = 0, mTextDistance = 0;
    private Paint mPathPaint = null;
    private Path mPath = null;
    private PathEffect mPathEffect = null;


    /**
     * totalHeight is the height of the text block; startHeight is its top offset, non-zero only
     * when centring.
     */
    private int totalHeight = 0;
    private float startHeight = 0;

    private static final int COLOR_FOR_PAINT = 119;
    private static final int CORNE_PATH_EFFECT = 10;

    /**
     * Values from XML attributes; zero or negative means unset, and dealWithArgs picks a case from
     * that.
     */
    private float argTextSize = 0, argTextDistance = 0;
    private boolean argCenter = false;

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

    public ConfigurableLettersBar(Context context) {
        super(context);
        init();
    }

    public ConfigurableLettersBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public ConfigurableLettersBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.alphabeticbar, defStyle, 0);
        argTextDistance = ta.getDimension(R.styleable.alphabeticbar_text_distance, 0);
        argCenter = ta.getBoolean(R.styleable.alphabeticbar_center_vertical, false);
        argTextSize = ta.getDimension(R.styleable.alphabeticbar_text_size, 0);
        ta.recycle();
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setColor(Color.rgb(COLOR_FOR_PAINT, COLOR_FOR_PAINT, COLOR_FOR_PAINT));
        mPaint.setAntiAlias(true);

        mPathPaint = new Paint();
        mPathPaint.setAntiAlias(true);
        mPathPaint.setColor(parseColor("#40000000", Color.alpha(0)));
        mPathEffect = new CornerPathEffect(CORNE_PATH_EFFECT);
    }

    /**
     * Traces a rectangle from startHeight down by height across the full width. The path repeats
     * the top edge after closing, so the starting corner also becomes a joint that
     * CornerPathEffect can round.
     */
    private Path makePath(int width, int height, float startHeight) {
        Path path = new Path();
        path.moveTo(0, startHeight);
        path.lineTo(width, startHeight);
        path.lineTo(width, height + startHeight);
        path.lineTo(0, height + startHeight);
        path.lineTo(0, startHeight);
        path.lineTo(width, startHeight);
        return path;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mAlphas == null || mAlphas.length == 0) {
            return;
        }
        int width = getWidth();
        if (mShowBg) {
            // The path is built once, from the values at the first pressed draw, and kept for
            // later draws.
            if (mPath == null) {
                mPath = makePath(getWidth(), totalHeight, startHeight);
            }
            mPathPaint.setPathEffect(mPathEffect);
            canvas.drawPath(mPath, mPathPaint);
        }
        for (int i = 0; i < mAlphas.length; i++) {
            float x = width / 2 - mPaint.measureText(mAlphas[i]) / 2; //中心点
            // Baseline of row i: i+1 text heights and i gaps below startHeight. Text 16, gap 4 and
            // start 0 give 16 for row 0 and 36 for row 1.
            float y = mTextSize * (i + 1) + mTextDistance * i + startHeight;
            canvas.drawText(mAlphas[i], x, y, mPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With no strings set, the default measurement from super stands.
        if (null != mAlphas) {
            int width = getMeasuredWidth();
            height = getMeasuredHeight();
            dealWithArgs();
            // Centring example: height 600 and block 500 give startHeight 50.
            startHeight = argCenter ? (height - totalHeight) / 2 : 0;
            mPaint.setTextSize(mTextSize);
            // The width becomes that of the first string wider than the view; the measured height
            // is kept.
            for (String mAlpha : mAlphas) {
                if (width < mPaint.measureText(mAlpha)) {
                    setMeasuredDimension(MeasureSpec.makeMeasureSpec((int) mPaint.measureText(mAlpha), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
                    break;
                }
            }
        }
    }

    private void dealWithArgs() {
        // Neither attribute is set: default text size, with gaps stretched so the rows fill the
        // height.
        if (argTextSize <= 0 && argTextDistance <= 0) {
            float tmpTextHeight = height / (float) CHARACTER_COUNT;
            mTextSize = tmpTextHeight * TEXT_RATIO;
            defaultArgSet();
        } else if (argTextSize <= 0) {
            float tmpTextHeight = height / (float) CHARACTER_COUNT;
            mTextSize = tmpTextHeight * TEXT_RATIO;
            if ((mTextSize * mAlphas.length + argTextDistance * (mAlphas.length - 1)) > height) { //无法全部显示
                defaultArgSet();
            } else {
                mTextDistance = argTextDistance;
                totalHeight = (int) (mTextSize * mAlphas.length + mTextDistance * (mAlphas.length - 1));
            }
        } else if (argTextDistance <= 0) {
            float tmpTextHeight = height / (float) CHARACTER_COUNT;
            mTextSize = tmpTextHeight * TEXT_RATIO;
            if (argTextSize * mAlphas.length > height) {
                defaultArgSet();
            } else {
                mTextSize = argTextSize;
                mTextDistance = mAlphas.length > 1
                        ? (height - mTextSize * mAlphas.length) / (mAlphas.length - 1) : 0;
                totalHeight = height;
            }
        } else {
            // Both are set: use both if the block fits, else fall back to the defaults.
            if ((argTextSize * mAlphas.length + argTextDistance * (mAlphas.length - 1)) > height) {
                float tmpTextHeight = height / (float) CHARACTER_COUNT;
                mTextSize = tmpTextHeight * TEXT_RATIO;
                defaultArgSet();
            } else {
                mTextSize = argTextSize;
                mTextDistance = argTextDistance;
                totalHeight = (int) (argTextSize * mAlphas.length + argTextDistance * (mAlphas.length - 1));
            }
        }
    }

    private void defaultArgSet() {
        // The gap shares the leftover height among n-1 gaps: height 520, 26 rows and text 16 give
        // (520-416)/25 = 4.16. A single string gets gap 0.
        mTextDistance = mAlphas.length > 1
                ? (height - mTextSize * mAlphas.length) / (mAlphas.length - 1) : 0;
        totalHeight = height;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (null == mAlphas) {
            return true;
        }
        final int action = event.getAction();
        // Makes y relative to the top of the text block.
        float y = event.getY() - startHeight;

        OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;
        // Adding half a gap before dividing by the row pitch splits each gap between its two rows.
        // With text 16 and gap 4, y 17 maps to 0 and y 18 to 1. The cast truncates toward zero, so
        // a touch less than a pitch above the block still gives 0; the bounds checks below drop
        // other out-of-range values.
        final int c = (int) ((mTextDistance / 2 + y) / (mTextSize + mTextDistance));

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mShowBg = true;
                if (listener != null && mIsTouchable && c >= 0 && c < mAlphas.length) {
                    listener.onTouchingLetterChanged(c);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (listener != null && mIsTouchable && c >= 0 && c < mAlphas.length) {
                    listener.onTouchingLetterChanged(c);
                }
                break;
            case MotionEvent.ACTION_UP:
                mShowBg = false;
                // Reported without an index check, so lifting outside the rows still ends the
                // gesture.
                if (listener != null && mIsTouchable) {
                    listener.onActionUp();
                }
                break;
            // Other actions, cancel included, leave mShowBg unchanged.
            default:
                break;
        }
        // Redraws on every event so that the background appears and disappears with the press.
        invalidate();
        // Always consumes the event, so the view keeps receiving the rest of the gesture.
        return true;
    }

    public void setAlphas(String[] alphas) {
        this.mAlphas = alphas;
        invalidate();
        // A layout pass is needed because text size, gaps and width are computed in onMeasure from
        // the new array.
        requestLayout();
    }

    public void setTouchable(boolean flag) {
        mIsTouchable = flag;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    /**
     * An empty or unparseable string yields defaultColor.
     */
    private static int parseColor(String colorValue, int defaultColor) {
        if (!TextUtils.isEmpty(colorValue)) {
            try {
                return Color.parseColor(colorValue);
            } catch (Exception e) {
                return defaultColor;
            }
        } else {
            return defaultColor;
        }
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(int position);

        void onActionUp();
    }
}
