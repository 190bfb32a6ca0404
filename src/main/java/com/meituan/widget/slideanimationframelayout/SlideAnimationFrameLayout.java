/*
 * Builds a pull-down-to-close container: an inflated layout supplies a hint row, a background
 * strip and a content frame, and views added later go into that root. A downward drag is
 * intercepted when the nested child reports it is at its top, or on the first slide. onTouchEvent
 * then moves content, hint and background by the finger's vertical travel since DOWN, and switches
 * the hint to its release text past the close threshold. On UP or CANCEL an animation either
 * springs back or slides down by the whole height, then notifies the OnSlideOutListener.
 */
package com.meituan.widget.slideanimationframelayout;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.widget.R;

public class SlideAnimationFrameLayout extends FrameLayout {
    private static final int ALPHA_THRESHOLD = 400;              //alpha阈值，大于此值则透明度为0
    private static final int CLOSE_THRESHOLD = 200;              //offsetY的阈值，超过此值视为松开关闭
    private static final int DURATION_ONE = 250;                 //第一个动画的执行时间
    private static final int DURATION_TWO = 350;                 //第二个动画的执行时间
    private static final int CONST_INT_2 = 2;                    //int参与除法的删除
    private Context mContext;
    protected LayoutInflater mInflater;
    private String mHintString;                                  //提示文字
    private String mCloseHintString;                             //松开关闭文字
    private Drawable mCloseImage;                                //松开关闭对应图片
    private Drawable mPulldownImage;                             //下拉关闭对应图片
    private int mCloseThreshold;                                 //offsetY的阈值，超过此值视为松开关闭。默认200
    private int mAlphaThreshold;                                 //alpha阈值，大于此值则透明度为0。默认400
    private int hintHeight;                                      //提示区域高度，注意统计在viewHeight中
    private int viewHeight;                                      //可下拉关闭整个View高度
    private int mDownX;                                          //手指down时在屏幕上的x值
    private int mDownY;                                          //手指down时在屏幕上的y值
    private int mTouchSlop;                                      //可判定为Move操作的最小距离
    private boolean isTextChanged;                               //判断此次下拉时提示文本是否改变
    private LinearLayout hintLayout;                             //提示View
    private TextView hintTextView;                               //提示文本
    private ImageView hintImageView;                             //提示图标
    private View view;                                           //提供背景色
    private FrameLayout content;                                 //content区域，可滑动
    private boolean isFirstSlide;                                //判断是否是首次滑动。
    private OnSlideOutListener onSlideOutListener;          //下滑松开，关闭页面
    /**
     * Static, so this one flag is shared by every instance and is set through the static setter.
     */
    private static boolean isNestedChildScrollToTop;        //当包含的子View可上下滑动时，记录其是否可刷新。默认为false
    /**
     * Set by setViewStateAsUp and read when its animation ends, to choose between closing and
     * resetting the hint.
     */
    boolean isNeedClose;                                         //松开判断是否关闭

    public SlideAnimationFrameLayout(Context context) {
        this(context, null);
    }

    public SlideAnimationFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideAnimationFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.SlideAnimationFrameLayout);
        mPulldownImage = array.getDrawable(R.styleable.SlideAnimationFrameLayout_image_pull_down_close);
        mCloseImage = array.getDrawable(R.styleable.SlideAnimationFrameLayout_image_loose_to_close);
        mHintString = array.getString(R.styleable.SlideAnimationFrameLayout_text_pull_down);
        mCloseHintString = array.getString(R.styleable.SlideAnimationFrameLayout_text_loose);
        mCloseThreshold = array.getInteger(R.styleable.SlideAnimationFrameLayout_threshold_close, CLOSE_THRESHOLD);
        mAlphaThreshold = array.getInteger(R.styleable.SlideAnimationFrameLayout_threshold_alpha, ALPHA_THRESHOLD);
        array.recycle();
        isFirstSlide = true;
        mInflater = LayoutInflater.from(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Runs after the attributes are read, because init fills in their defaults and shows them.
        init();
    }

    public void init() {
        // Passes each value through its setter so that missing strings and drawables, and a zero
        // close threshold, get defaults before they are shown.
        initAttrs();
        // This inflated root becomes the first direct child; addView below sends later children
        // into it.
        mInflater.inflate(R.layout.trip_hplus_layout_animation_slide, this, true);
        hintLayout = (LinearLayout)findViewById(R.id.notification);
        hintTextView = (TextView)findViewById(R.id.scroll_text);
        view = findViewById(R.id.textbackground);
        hintImageView = (ImageView)findViewById(R.id.pullimage);
        content = (FrameLayout)findViewById(R.id.content_layout);
        hintTextView.setText(mHintString);
        hintImageView.setImageDrawable(mPulldownImage);
    }

    public void initAttrs(){
         setmHintString(mHintString);
         setmCloseHintString(mCloseHintString);
         setmCloseImage(mCloseImage);
         setmPulldownImage(mPulldownImage);
         setmCloseThreshold(mCloseThreshold);
         setmAlphaThreshold(mAlphaThreshold);
    }

    /**
     * The heights are saved only on changed layouts; before the first layout both are 0.
     */
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            viewHeight = getHeight();
            hintHeight = view.getHeight();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        // Raw screen coordinates are used so the offsets stay valid while the content itself is
        // being translated.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = (int) ev.getRawX();
                mDownY = (int) ev.getRawY();
                //初始化提示文本可更改状态
                isTextChanged=false;
                break;
            case MotionEvent.ACTION_MOVE:
                int moveY = (int) ev.getRawY();
                int absMoveX = Math.abs((int) ev.getRawX() - mDownX);
                // Intercepts a downward drag beyond the touch slop with sideways motion under the
                // slop. It does so only when the nested child reports it is at its top, or on the
                // first slide. Once a move past the touch slop fails this test, isFirstSlide stays
                // false for the life of the view.
                if ((moveY - mDownY) > mTouchSlop && absMoveX < mTouchSlop && (getIsNestedChildScrollToTop() || isFirstSlide)) {
                    intercept =true;
                    break;
                }
                if (Math.abs(moveY - mDownY) > mTouchSlop || absMoveX >= mTouchSlop) {
                    isFirstSlide = false;
                }
                break;
        }
        // Once true is returned, the rest of the gesture goes to onTouchEvent.
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // mDownY comes from onInterceptTouchEvent, which sees every DOWN before this method does.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int moveY = (int) event.getRawY();
                int offsetY = moveY - mDownY;
                setViewStateAsMove(offsetY);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                int mUpY = (int) event.getRawY();
                int upOffsetY = mUpY - mDownY;
                setViewStateAsUp(upOffsetY);
                break;
            default:break;
        }
        // Always true, so this layout keeps a gesture once it receives one.
        return true;
    }

    /**
     * Content follows the finger, the hint row starts moving at half the hint height, and the
     * background strip at the full hint height; with a hint height of 80 and an offset of 100,
     * content sits at 100, the hint at 60 and the background at 20.
     */
    public void setViewStateAsMove(int offsetY) {
        if (offsetY >= 0) {
            content.setTranslationY(offsetY);
            if(offsetY >= (hintHeight / CONST_INT_2)) {
                hintLayout.setTranslationY(offsetY - hintHeight / CONST_INT_2);
                if (offsetY >= hintHeight) {
                    view.setTranslationY(offsetY - hintHeight);
                }
            }
            if(offsetY >= mCloseThreshold) {
                //初始为提示状态时，切换成松开状态
                if (!isTextChanged) {
                    setTextState(isTextChanged);
                }
                // Fades from 1 at the close threshold to 0 at the alpha threshold; with 200 and
                // 400, an offset of 300 gives 1 - 100/200 = 0.5.
                float alpha = 1 - (float)(offsetY - mCloseThreshold)/(mAlphaThreshold - mCloseThreshold);
                hintLayout.setAlpha(alpha);
            }else {
                // 判断状态切换顺序，先切换成提示状态。当松开状态后拉后提示区域没有跟着显示。
                if (isTextChanged) {
                    setTextState(isTextChanged);
                }
            }
        }else {
            // An upward drag snaps all three back and hides the hint.
            content.setTranslationY(0);
            hintLayout.setTranslationY(0);
            hintLayout.setAlpha(0);
            view.setTranslationY(0);
        }
    }

    // 提示状态和松开状态切换
    public void setTextState (boolean isTextChanged) {
        // Given the current state, shows the other one and flips the field: false shows the
        // release text and image, and true restores the pull-down ones.
        if (isTextChanged) {
            hintTextView.setText(mHintString);
            hintImageView.setImageDrawable(mPulldownImage);
            this.isTextChanged = false;
        }else {
            hintTextView.setText(mCloseHintString);
            hintImageView.setImageDrawable(mCloseImage);
            this.isTextChanged = true;
        }
    }

    public void setViewStateAsUp(int offsetY) {
        // Picks the animation end point: offsets up to the close threshold spring back to 0, and
        // larger ones slide to viewHeight.
        int springBack = 0;
        if (offsetY < 0) {
            content.setTranslationY(0);
        } else if (offsetY <= mCloseThreshold) {
            springBack = 0;
            isNeedClose = false;
        }else{
            springBack = viewHeight;
            isNeedClose = true;
        }

        // Each animator starts where setViewStateAsMove left its view, so the motion carries on
        // from where the finger let go; hint and background use the longer duration and trail the
        // content.
        ObjectAnimator ofFloat = ObjectAnimator.ofFloat(content, "translationY", offsetY, springBack).setDuration(DURATION_ONE);
        ObjectAnimator animatorTranslateY = null;
        ObjectAnimator animatorTranslateYTransparent = null;
        // Hint and background animate only if the drag moved them, using the same half and full
        // hint-height cutoffs as the move.
        if (offsetY >= (hintHeight / CONST_INT_2)) {
            animatorTranslateY = ObjectAnimator.ofFloat(hintLayout, "translationY", offsetY - hintHeight / CONST_INT_2, springBack).setDuration(DURATION_TWO);
            if(offsetY >= hintHeight){
                animatorTranslateYTransparent = ObjectAnimator.ofFloat(view, "translationY", offsetY - hintHeight, springBack).setDuration(DURATION_TWO);
            }
        }
        AnimatorSet animationSet = new AnimatorSet();

        if(animatorTranslateYTransparent != null){
             animationSet.playTogether(ofFloat, animatorTranslateY, animatorTranslateYTransparent);
        }else if(animatorTranslateY != null) {
            animationSet.playTogether(ofFloat, animatorTranslateY);
        }else {
            animationSet.play(ofFloat);
        }
        animationSet.start();

        animationSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // On close only the listener is told; otherwise the pull-down text and image and
                // full alpha are restored for the next drag.
                if (isNeedClose){
                    if (onSlideOutListener != null) {
                        onSlideOutListener.onSlideOut();
                    }
                } else {
                    hintTextView.setText(mHintString);
                    hintImageView.setImageDrawable(mPulldownImage);
                    hintLayout.setAlpha(1);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }
    //获取提示文字
    public String getmHintString() {
        return mHintString;
    }
    //设置提示文字，若无则默认为“下拉可关闭弹框”
    public void setmHintString(String mHintString) {
        if(mHintString != null) {
            this.mHintString = mHintString;
        }else{
            this.mHintString = "下拉可关闭弹框";
        }
    }
    //获取松开关闭文字
    public String getmCloseHintString() {
        return mCloseHintString;
    }
    //设置松开关闭文字，若无则默认为“继续可关闭弹框”
    public void setmCloseHintString(String mCloseHintString) {
        if (mCloseHintString != null) {
            this.mCloseHintString = mCloseHintString;
        }else{
            this.mCloseHintString = "继续可关闭弹框";
        }
    }
    //获取关闭图片
    public Drawable getmCloseImage() {
        return mCloseImage;
    }

    //设置松开关闭对应图片，若无则默认为“trip_hplus_icon_pulldown_close”
    public void setmCloseImage(Drawable mCloseImage) {
        if(mCloseImage != null) {
            this.mCloseImage = mCloseImage;
        }else{
            this.mCloseImage = mContext.getResources().getDrawable(R.drawable.trip_hplus_icon_pulldown_close);
        }
    }
    //获取松开关闭对应阈值
    public int getmCloseThreshold() {
        return mCloseThreshold;
    }
    //设置下拉关闭整个View的阈值
    public void setmCloseThreshold(int mCloseThreshold) {
        // Zero is replaced by CLOSE_THRESHOLD, so the threshold used by move and up is never zero.
        if(mCloseThreshold != 0){
            this.mCloseThreshold = mCloseThreshold;
        }else{
            this.mCloseThreshold = CLOSE_THRESHOLD;
        }
    }

    public Drawable getmPulldownImage() {
        return mPulldownImage;
    }

    public void setmPulldownImage(Drawable mPulldownImage) {
        // Null falls back to the built-in pull-down icon.
        if(mPulldownImage != null) {
            this.mPulldownImage = mPulldownImage;
        }else {
            this.mPulldownImage = mContext.getResources().getDrawable(R.drawable.trip_hplus_icon_pulldown);
        }
    }

    public int getmAlphaThreshold() {
        return mAlphaThreshold;
    }
    //设置提示区域alpha值的阈值
    public void setmAlphaThreshold(int mAlphaThreshold) {
        // Stored as given; together with mCloseThreshold it sets the span over which the hint
        // fades.
        this.mAlphaThreshold = mAlphaThreshold;
    }
    //返回当前子View是否可下拉刷新
    public boolean getIsNestedChildScrollToTop() {
        return isNestedChildScrollToTop;
    }
    //设置当前子View是否可下拉刷新
    public static void setIsNestedChildScrollToTop(boolean isNestedChildScrollToTop) {
        SlideAnimationFrameLayout.isNestedChildScrollToTop = isNestedChildScrollToTop;
    }
    //设置松开关闭动画监听
    public void setOnSlideOutListener(OnSlideOutListener onSlideOutListener) {
        this.onSlideOutListener = onSlideOutListener;
    }
    //松开关闭动画监听
    public interface OnSlideOutListener {
        void onSlideOut();
    }
    //滑动监听
    public interface OnScrollChangedListener {
        void onScroll();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The first view added is the inflated root from init; every later view goes into the
        // root's child at index 2.
        if(getChildCount() < 1){
            super.addView(child, index, params);
        }else {
            ((FrameLayout)((FrameLayout)getChildAt(0)).getChildAt(2)).addView(child, index, params);
        }
    }
    //子View对应添加到content区域
    @Override
    public void addView(View child, int width, int height){
        // Same routing for width/height adds, but the call throws IllegalStateException once the
        // layout already holds more than one direct child.
        if(getChildCount() == 0){
            super.addView(child, width, height);
        }else if(getChildCount() == 1){
            ((FrameLayout)((FrameLayout)getChildAt(0)).getChildAt(2)).addView(child, width, height);
        }else {
            throw new IllegalStateException("SlideAnimationFramelayout's contentView can host only one direct child");
        }
    }
}
