/*
 * Draws a vertical column of strings as an index bar and reports which row a finger is over.
 * onMeasure uses the measured height together with the optional text-size, spacing and centering
 * attributes to derive the final text size, spacing, used height and top offset. onDraw and
 * onTouchEvent both read these derived values, so setAlphas must be followed by a measure pass
 * before they are valid. While the bar is pressed, a translucent rounded rectangle is drawn behind
 * the rows.
 */
package com.meituan.hotel.android.hplus.configurablelettersbar;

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

    private static final int COLOR_FOR_PAINT = 0x77;
    private static final float TEXT_RATIO = 0.8f;
    /**
     * The default sizing divides the height into 26 rows whatever the number of strings; for
     * example, a 520 px bar gives 520 / 26 * 0.8 = 16 px text.
     */
    private static final int CHARACTER_COUNT = 26;
    private static final int CORNE_PATH_EFFECT = 10;

    /**
     * Measured height, set in onMeasure and read by dealWithArgs and defaultArgSet.
     */
    private int height;
    private Paint mPaint;
    private boolean mShowBg = false;
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    //是否能点击
    private boolean mIsTouchable = true;
    //参数 最终 字体高度
    private float mTextSize = 0.f;
    //参数 最终 间距
    private float mTextDistance = 0.f;
    //点击的时候紧贴View的背景
    private Paint mPathPaint = null;
    //绘制背景的PATH
    private Path mPath = null;
    private PathEffect mPathEffect =  null;

    //真实的TOTALHEIGHT
    private int totalHeight = 0;
    //真实的开始高度
    private float startHeight = 0.f;


    //自定义参数 字体高度
    private float argTextSize = 0.f;
    //自定义参数 间距
    private float argTextDistance = 0.f;
    //参数 字母竖向居中
    private boolean argCenter = false;

    private String[] mAlphas;

    public ConfigurableLettersBar(Context context) {
        super(context);
        init();
    }

    public ConfigurableLettersBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConfigurableLettersBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.alphabeticbar, defStyle, 0);
        argTextDistance = typedArray.getDimension(R.styleable.alphabeticbar_text_distance, 0.f);
        argCenter = typedArray.getBoolean(R.styleable.alphabeticbar_center_vertical, false);
        argTextSize = typedArray.getDimension(R.styleable.alphabeticbar_text_size, 0.f);
        typedArray.recycle();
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
     * Traces a closed rectangle from (0, startHeight) to (w, h + startHeight). The top edge is
     * repeated at the end so that the starting corner also lies between two segments and is
     * rounded by the corner effect.
     */
    private Path makePath(int w, int h, float startHeight) {
        Path p = new Path();
        p.moveTo(0, startHeight);
        p.lineTo(w, startHeight);
        p.lineTo(w, h + startHeight);
        p.lineTo(0, h + startHeight);
        p.lineTo(0, startHeight);
        p.lineTo(w, startHeight);
        return p;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mAlphas == null || mAlphas.length == 0) {
            return;
        }
        float x;
        float y;
        int width = getWidth();

        if (mShowBg) {
            // The path is built once and cached, so later changes to the width, totalHeight or
            // startHeight do not reshape it.
            if (mPath == null) {
                mPath = makePath(getWidth(), totalHeight, startHeight);
            }
            mPathPaint.setPathEffect(mPathEffect);
            canvas.drawPath(mPath, mPathPaint);
        }

        for (int i = 0; i < mAlphas.length; i++) {
            // x centres each string horizontally, and y is the baseline of row i; for example,
            // text 16, spacing 4 and startHeight 0 put row 0 at 16 and row 2 at 56.
            x = width / 2 - mPaint.measureText(mAlphas[i]) / 2;
            y = mTextSize * (i + 1) + mTextDistance * i + startHeight;
            canvas.drawText(mAlphas[i], x, y, mPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //避免 没有设置内容前的多余w，h
        if (mAlphas == null) {
            // Before any strings are set only the default measurement applies, and no derived size
            // is computed.
            return;
        }

        int width = getMeasuredWidth();
        height = getMeasuredHeight();

        dealWithArgs();

        //调整到该文本的正中央 和TEXTSIZE无关
        startHeight = argCenter ? (height - totalHeight) / 2 : 0;

        //计算文本宽度 的时候 用到mPaint的属性
        mPaint.setTextSize(mTextSize);
        // Only the first string found that is wider than the measured width widens the view to its
        // exact width; any later, wider string is not checked.
        for (String mAlpha : mAlphas) {
            if (width < mPaint.measureText(mAlpha)) {
                setMeasuredDimension(
                        MeasureSpec.makeMeasureSpec((int) mPaint.measureText(mAlpha), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                return;
            }
        }
    }

    /**
     * 处理参数
     */
    private void dealWithArgs() {
        // There are four cases, chosen by which attributes are positive. Any case whose requested
        // layout would exceed the height falls back to the default text size with even spacing
        // that fills the height.
        if (argTextSize <= 0 && argTextDistance <= 0) {
            //都没有指定
            float tmpTextHeight = (height / (float) CHARACTER_COUNT);
            mTextSize = tmpTextHeight * TEXT_RATIO;
            defaultArgSet();
        } else if (argTextSize <=0) {
            float tmpTextHeight = (height / (float) CHARACTER_COUNT);
            mTextSize = tmpTextHeight * TEXT_RATIO;
            //看间距 和默认字体高度大小 是否超过view大小
            if (mTextSize * mAlphas.length + argTextDistance * (mAlphas.length - 1) > height) {
                //超过 还原成默认大小1.字体 2.间距
                defaultArgSet();
            } else {
                //处理间距
                mTextDistance = argTextDistance;
                // For example, height 520, 26 strings and spacing 2 give 16 * 26 + 2 * 25 = 466,
                // which fits, so the column uses 466 px of the view.
                totalHeight = (int) (mTextSize * mAlphas.length + mTextDistance * (mAlphas.length - 1));
            }

        } else if (argTextDistance <= 0) {
            float tmpTextHeight = (height / (float) CHARACTER_COUNT);
            mTextSize = tmpTextHeight * TEXT_RATIO;
            //看字体 和默认间距大小 是否超过view大小
            if (argTextSize * mAlphas.length > height) {
                //超过 还原成默认大小1.字体 2.间距
                defaultArgSet();
            } else {
                //处理字体
                mTextSize = argTextSize;
                //间距重新规划
                mTextDistance = mAlphas.length > 1
                        ? (height - mTextSize * mAlphas.length) / (mAlphas.length - 1) : 0.f;
                // The spacing stretches so the rows fill the full height; for example, height 520,
                // size 18 and 26 strings give (520 - 468) / 25 = 2.08.
                totalHeight = height;
            }
        } else {
            //都指定啦
            if (argTextSize * mAlphas.length + argTextDistance * (mAlphas.length - 1) > height) {
                float tmpTextHeight = (height / (float) CHARACTER_COUNT);
                mTextSize = tmpTextHeight * TEXT_RATIO;

                defaultArgSet();
            } else {
                mTextSize = argTextSize;
                mTextDistance = argTextDistance;
                // The cast truncates the used height to whole pixels, and centring in onMeasure
                // works from that rounded-down value.
                totalHeight = (int) (argTextSize * mAlphas.length + argTextDistance * (mAlphas.length - 1));
            }
        }
    }

    /**
     * Spreads the rows so the last baseline lands exactly on the height, using spacing = (height -
     * size * n) / (n - 1); a single string gets zero spacing.
     */
    private void defaultArgSet() {
        //间距
        mTextDistance = mAlphas.length > 1
                ? (height - mTextSize * mAlphas.length) / (mAlphas.length - 1) : 0.f;
        totalHeight = height;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        //避免 没有设置内容前的多余响应
        if (mAlphas == null) {
            return true;
        }

        final int action = event.getAction();
        // Shifting by startHeight lines the touch coordinate up with the rows as they are drawn.
        final float y = event.getY() - startHeight;
        final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;
        // Adding half a spacing splits each gap evenly between the neighbouring rows; for example,
        // size 16, spacing 4 and y 25 give (25 + 2) / 20 = 1.35, which truncates to row 1.
        final int c = (int) ((y + mTextDistance / 2) / (mTextSize + mTextDistance));

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The background appears on press even when touch is disabled; only the listener
                // calls depend on mIsTouchable.
                mShowBg = true;

                if (listener != null && mIsTouchable) {
                    if (c >= 0 && c < mAlphas.length) {
                        listener.onTouchingLetterChanged(c);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:

                if (listener != null && mIsTouchable) {
                    if (c >= 0 && c < mAlphas.length) {
                        listener.onTouchingLetterChanged(c);
                    }
                }
                break;
            // Only ACTION_UP hides the background and calls onActionUp; every other action just
            // redraws.
            case MotionEvent.ACTION_UP:
                mShowBg = false;

                if (listener != null && mIsTouchable) {
                    listener.onActionUp();
                }
                break;
            default:
                break;
        }
        invalidate();
        // Returning true consumes every event, even when no strings are set, so the view keeps
        // receiving the rest of the gesture.
        return true;
    }

    /**
     * 设定侧边bar展示内容
     * @param alphas
     */
    public void setAlphas(String[] alphas) {
        // The array is stored as passed. requestLayout is needed because sizes are derived only in
        // onMeasure.
        this.mAlphas = alphas;
        invalidate();
        requestLayout();
    }

    public void setTouchable(boolean flag) {
        this.mIsTouchable = flag;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.onTouchingLetterChangedListener = listener;
    }

    public interface OnTouchingLetterChangedListener {
        /**
         * index is a position in the strings array, from 0 to length - 1.
         */
        void onTouchingLetterChanged(int index);

        void onActionUp();
    }

    /**
     * Returns defaultColor for an empty string or one that Color.parseColor rejects.
     */
    private static int parseColor(String s, int defaultColor) {
        if (!TextUtils.isEmpty(s)) {
            try {
                return Color.parseColor(s);
            } catch (Exception e) {
                return defaultColor;
            }
        }
        return defaultColor;
    }

}
