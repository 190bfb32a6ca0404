/*
 * Stacks a required top view, an optional second top view and an optional content view inside the
 * inflated scrollLayout, and pins a required bottom view to this layout's bottom edge. After the
 * first layout pass it measures these views, builds two animator sets from the heights and sizes
 * the content view. A touch listener set on a scrolling view starts showAnimationSet when the
 * finger moves up and hideAnimationSet when it moves down. The first scrolls scrollLayout by the
 * top height and slides the bottom view down by its own height; the second returns both to zero.
 * notifyLayoutChange repeats the measuring and rebuilding after heights change.
 */
package com.meituan.widget.animationscroll;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.meituan.widget.R;

/**
 * 顶部和底部view可随content滑动而隐藏、显示的布局
 */
public class AnimationScrollLayout extends RelativeLayout {

    public AnimationScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AnimationScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * 初始化：添加view,计算高度等
     *
     * @param context
     * @param attrs
     */
    private void init(Context context, AttributeSet attrs) {
        // Views exist now, but their heights stay 0 until a layout pass, so all measuring is
        // deferred to the global layout listener below.
        initView(context, attrs);
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // originTopHeight is set only here, on the first pass. Later passes update only
                // currentTopHeight, and reLayoutContent uses the difference between the two.
                originTopHeight = getViewHeight(topView);
                currentTopHeight = originTopHeight;
                bottomHeight = getViewHeight(bottomView);
                contentHeight = getViewHeight(contentView);
                // The animators store the measured heights as fixed end values, so they must be
                // built after the heights above are known.
                initScrollAnim();
                // Starts in the non-hideable mode. contentView must already be non-null by now,
                // from XML or from addContentView.
                reLayoutContent(false);

                // Removing the listener makes this run once. The non-deprecated removal method
                // exists only from API 16, so older devices use the old name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

    }

    protected LinearLayout scrollLayout;
    protected View topView;
    protected View topOtherView;
    protected View contentView;
    protected View bottomView;

    /**
     * 初始化View
     *
     * @param context
     */
    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.trip_hplus_animationscroll_scroll_layout, this, true);
        scrollLayout = (LinearLayout) findViewById(R.id.scroll_layout);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TripHPlusAnimationScroll);
        // -1 marks an unset attribute. A missing top or bottom layout throws, while the second top
        // view and the content view are optional.
        int topLayoutId = a.getResourceId(R.styleable.TripHPlusAnimationScroll_layout_top, -1);
        if (topLayoutId == -1) {
            throw new IllegalArgumentException("need top layout");
        }
        topView = inflater.inflate(topLayoutId, scrollLayout, false);
        scrollLayout.addView(topView);

        int topOtherLayoutId=a.getResourceId(R.styleable.TripHPlusAnimationScroll_layout_top_other,-1);
        if(topOtherLayoutId!=-1){
            topOtherView = inflater.inflate(topOtherLayoutId, scrollLayout, false);
            scrollLayout.addView(topOtherView);
        }
        int listLayoutId = a.getResourceId(R.styleable.TripHPlusAnimationScroll_layout_scroll_content, -1);
        if (listLayoutId != -1) {
            contentView = inflater.inflate(listLayoutId, scrollLayout, false);
            scrollLayout.addView(contentView);
        }

        int bottomLayoutId = a.getResourceId(R.styleable.TripHPlusAnimationScroll_layout_bottom, -1);
        if (bottomLayoutId == -1) {
            throw new IllegalArgumentException("need bottom layout id");
        }
        // The bottom view is added to this RelativeLayout rather than to scrollLayout, so
        // scrolling scrollLayout leaves it in place and it moves only by translationY. Only width
        // and height are carried over from its inflated params.
        bottomView = inflater.inflate(bottomLayoutId, scrollLayout, false);
        LayoutParams params = new LayoutParams(bottomView.getLayoutParams().width, bottomView.getLayoutParams().height);
        params.addRule(ALIGN_PARENT_BOTTOM);
        addView(bottomView, params);

        a.recycle();
    }

    /**
     * 如果未在xml中配置content的layout,调用此方法将其加入scrollLayout
     *
     * @param view
     */
    public void addContentView(View view) {
        // Only one content view is allowed, whether it came from XML or from an earlier call; it
        // is appended after the top views.
        if (contentView != null) {
            throw new IllegalArgumentException("contentView has added");
        }
        contentView = view;
        scrollLayout.addView(contentView);
    }

    private static final int HIDE_DURATION = 200;
    private int aniDuration = HIDE_DURATION;
    protected int originTopHeight;
    protected int bottomHeight;
    protected int currentTopHeight;
    protected int contentHeight;
    protected AnimatorSet showAnimationSet;
    protected AnimatorSet hideAnimationSet;


    /**
     * Both sets keep the heights and aniDuration they had at call time, so this must rerun after
     * every remeasure. showAnimationSet scrolls scrollLayout to currentTopHeight and moves
     * bottomView down by bottomHeight. hideAnimationSet brings scrollY and translationY back to 0.
     */
    private void initScrollAnim() {

        showAnimationSet = new AnimatorSet();
        ObjectAnimator bottomAnimshow = ObjectAnimator.ofFloat(bottomView, "translationY", bottomHeight);
        // Only the bottom view's translation reports progress. The listener gets its translationY
        // in pixels, heading toward bottomHeight here and toward 0 in the other set.
        bottomAnimshow.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (onAnimValueChangedListener != null) {
                    onAnimValueChangedListener.onChanged((Float) animation.getAnimatedValue());
                }
            }
        });
        showAnimationSet.play(ObjectAnimator.ofInt(scrollLayout, "scrollY", currentTopHeight))
                .with(bottomAnimshow);
        showAnimationSet.setDuration(aniDuration);

        ObjectAnimator bottomAnimHide = ObjectAnimator.ofFloat(bottomView, "translationY", 0.0f);
        bottomAnimHide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (onAnimValueChangedListener != null) {
                    onAnimValueChangedListener.onChanged((Float) animation.getAnimatedValue());
                }
            }
        });
        hideAnimationSet = new AnimatorSet();
        hideAnimationSet.play(ObjectAnimator.ofInt(scrollLayout, "scrollY", 0))
                .with(bottomAnimHide);
        hideAnimationSet.setDuration(aniDuration);

    }

    /**
     * 立即显示顶部和底部view
     */
    public void showTopAndBottomView() {

        // Zero-duration animators set scrollY and translationY to 0 at once, which is the end
        // state hideAnimationSet reaches over time.
        ObjectAnimator topAnimShow = ObjectAnimator.ofInt(scrollLayout, "scrollY", 0);
        topAnimShow.setDuration(0).start();

        ObjectAnimator bottomAnimShow = ObjectAnimator.ofFloat(bottomView, "translationY", 0.0f);
        bottomAnimShow.setDuration(0).start();

    }


    protected boolean isTopCanHide;

    /**
     * 根据当前状态重新为contentView设置高度
     *
     * @param showAnim true时顶部view可隐藏
     */
    public void reLayoutContent(boolean showAnim) {
        reLayoutContent(showAnim, 0);
    }

    /**
     * 根据当前状态重新为contentView设置高度，并且可以设置高度上限
     */
    public void reLayoutContent(boolean showAnim, int maxHeight) {
        // With showAnim true, the content is sized for the top scrolled away: contentHeight 1000,
        // currentTopHeight 200 and a second top of 50 give 1150. With false, it also loses the
        // bottom and any top growth since the first layout: bottom 100 and top grown from 200 to
        // 240 give 1000 - 100 - 50 - 40 = 810.
        isTopCanHide = showAnim;
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        int topOtherHeight = getViewHeight(topOtherView);
        if (showAnim) {
            params.height = contentHeight + currentTopHeight - topOtherHeight;
        } else {
            int dHeight = currentTopHeight - originTopHeight;
            params.height = contentHeight - bottomHeight - topOtherHeight - dHeight;
        }

        // A maxHeight of 0 means no cap.
        if (maxHeight != 0 && params.height > maxHeight) {
            params.height = maxHeight;
        }

        contentView.setLayoutParams(params);
    }

    /**
     * 为滑动的view设置touch事件，控制scroll状态
     */
    public void setContentViewOnTouchListener(View contentView) {
        // Returns false so the view still gets every event and scrolls normally; this listener
        // only watches the finger.
        contentView.setOnTouchListener(new OnTouchListener() {
            // A lastY of 0 means no baseline. It is cleared on any action other than down or move,
            // and after a move while an animation runs.
            private float lastY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isTopCanHide) {
                    //按下
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        lastY = event.getRawY();
                        //移动
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        // lastY is reset after every move, so the distance is measured between
                        // successive move events, and each step must exceed the touch slop on its
                        // own.
                        if (lastY != 0) {
                            //手指向下滑
                            if (lastY < event.getRawY() &&
                                    needRunHideAnim(event.getRawY() - lastY)) {
                                hideAnimationSet.start();
                                //手指向上滑
                            } else if (lastY > event.getRawY() &&
                                    needRunShowAnim(lastY - event.getRawY())) {
                                showAnimationSet.start();
                                lastY = event.getRawY();
                            }
                        }
                        // While a set runs, the baseline is dropped, so the next move only records
                        // a position instead of comparing against a stale one.
                        if (hideAnimationSet.isRunning() || showAnimationSet.isRunning()) {
                            lastY = 0;
                        } else {
                            lastY = event.getRawY();
                        }
                    } else {
                        lastY = 0;
                    }
                }
                return false;
            }
        });
    }

    /**
     * True only when no set is running, the top is currently scrolled away (scrollY not 0), and
     * the step is longer than the system touch slop.
     */
    protected boolean needRunHideAnim(float dis) {
        return !showAnimationSet.isRunning() && !hideAnimationSet.isRunning() &&
                scrollLayout.getScrollY() != 0 &&
                Math.abs(dis) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * Mirrors needRunHideAnim, but blocks once scrollY already equals currentTopHeight.
     */
    protected boolean needRunShowAnim(float dis) {
        return !showAnimationSet.isRunning() && !hideAnimationSet.isRunning() &&
                scrollLayout.getScrollY() != currentTopHeight &&
                Math.abs(dis) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * 通知view高度变更,重新布局
     */
    public void notifyLayoutChange() {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Updates currentTopHeight but not originTopHeight, so the growth can be
                // subtracted. contentHeight is kept once nonzero, because the content view's own
                // height changes with each resize.
                currentTopHeight = getViewHeight(topView);
                bottomHeight = getViewHeight(bottomView);
                if (contentHeight == 0) {
                    contentHeight = getViewHeight(contentView);
                }
                // Rebuilt because the old animators hold the previous heights; the last
                // isTopCanHide mode is reused.
                initScrollAnim();
                reLayoutContent(isTopCanHide);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    private int getViewHeight(View v) {
        // A view that is null or not shown, including one under a hidden parent, counts as 0. An
        // absent second top view therefore drops out of the arithmetic.
        return v != null && v.isShown() ? v.getHeight() : 0;
    }

    /**
     * Takes effect only the next time initScrollAnim runs: on the first layout or after
     * notifyLayoutChange.
     */
    public void setAniDuration(int aniDuration) {
        this.aniDuration = aniDuration;
    }

    private OnAnimValueChangedListener onAnimValueChangedListener;

    public void setOnAnimValueChangedListener(OnAnimValueChangedListener onAnimValueChangedListener) {
        this.onAnimValueChangedListener = onAnimValueChangedListener;
    }

    public interface OnAnimValueChangedListener {
        void onChanged(float value);
    }
}
