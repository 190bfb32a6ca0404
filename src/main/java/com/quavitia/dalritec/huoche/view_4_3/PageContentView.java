/*
 * A horizontally scrolling container that rests at three offsets: 0 shows the left panel,
 * contentLeftWidth shows the main content, and contentLeftWidth plus contentRightWidth shows the
 * right panel. Touches are filtered by where the finger went down and by the current offset, so
 * only edge strips can start a drag. On release, the last movement direction picks the target
 * offset through show, hide or moveToLeft. While the view is attached, a background poller reports
 * offset changes to the ScrollListener, and every draw tells the main activity which content to
 * display. The widths must be set through the setters before touch handling gives sensible
 * results.
 */
package com.quavitia.dalritec.huoche.view_4_3;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.quavitia.dalritec.huoche.HuocheMainActivity;
import com.quavitia.dalritec.huoche.OrderSearchActivity;
import com.quavitia.dalritec.huoche.util.Tools;
import com.dalritec.libs.util.SclTools;

public class PageContentView extends HorizontalScrollView {
    public static final String DEBUG_TAG = "PageContentView";
    private Context mContext;
    private ScrollListener scrollListener;
    /**
     * Width of the left panel in pixels, and the offset at which the main content is shown; it
     * stays 0 until setContentLeftWidth is called.
     */
    private int contentLeftWidth;
    /**
     * Width of the right panel; added to contentLeftWidth it gives the offset where the right
     * panel is fully shown.
     */
    private int contentRightWidth;
    /**
     * lastX and last2X hold the two most recent x samples of a gesture, so ACTION_UP can tell
     * which way the finger last moved.
     */
    private float lastX = 0;
    private float last2X = 0;
    /**
     * The x of the last ACTION_DOWN, recorded in onInterceptTouchEvent and read by both touch
     * methods to decide which edge strip was hit.
     */
    private float downX = 0;
    /**
     * The offset last reported by the poller; it is a float, so the int scroll offset is widened
     * before comparing.
     */
    private float oldx = 0;
    /**
     * Edge strip widths: 30dp at the edges of the main content, and 20dp just left of the main
     * content when the left panel is open.
     */
    private float leftTouchWidth;
    private float rightTouchWidth;
    /**
     * Shared with the polling thread: start sets it, stop clears it, and the loop exits on its
     * next check after stop.
     */
    private boolean running = false;

    /**
     * Set true by show and false by hide; moveToLeft and showOnce leave it as it was.
     */
    public boolean isShow = true;

    /**
     * Screen width used to place the right edge strip; while it is 0 that strip begins at a
     * negative x, so every down point falls inside it.
     */
    private int displayWidth;

    /**
     * Whether the current gesture started in a strip that opens the right panel; ACTION_UP uses it
     * to choose between moveToLeft/show and hide/show.
     */
    private boolean isRight = false;

    private OnShowShadwoListener mOnShowShadwoListener;

    public PageContentView(Context context) {
        super(context);
        init(context);
    }

    public PageContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PageContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Starts a poller only when none is marked running. The poller checks the offset about once a
     * millisecond and calls onScrollBy on that background thread whenever the offset changes; for
     * example, 0 followed by 120 gives one call with 120.
     */
    private void start() {
        if (running == false) {
            running = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (running) {
                        if (getScrollX() != oldx) {
                            if (scrollListener != null) {
                                scrollListener.onScrollBy(getScrollX());
                            }
                            oldx = getScrollX();
                        }
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    }

    private void stop() {
        running = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Polling runs only while the view is in a window, so listeners receive offsets only
        // during that time.
        start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    private void init(Context context) {
        if (Tools.DEBUG) {
            Log.i("test", "init pageContent");
        }

        // Converted once here so the strip tests below compare pixels with pixels.
        leftTouchWidth = SclTools.dp2px(context, 30);
        rightTouchWidth = SclTools.dp2px(context, 20);

        mContext = context;
    }

    public void setScrollListener(ScrollListener listener) {
        scrollListener = listener;
    }

    public void setContentLeftWidth(int w) {
        contentLeftWidth = w;
    }

    public void setContentRightWieth(int w) {
        contentRightWidth = w;
    }

    public void setDisplayWidth(int displayW) {
        displayWidth = displayW;
    }

    /**
     * Decides per gesture whether this view may take over the touch. Returning false leaves the
     * gesture with the children; falling through lets HorizontalScrollView intercept once the drag
     * passes its touch slop.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down point is recorded here because onTouchEvent only sees DOWN when no
                // child consumed it.
                downX = ev.getX();
                lastX = ev.getX();
                last2X = lastX;
                if (Tools.DEBUG) {
                    Log.i("test", "onInterceptTouchEvent dowm downX = " + downX);
                }
                break;
            case MotionEvent.ACTION_UP:
                break;

            case MotionEvent.ACTION_MOVE:

                if (Tools.DEBUG) {
                    Log.i("test", "onInterceptTouchEvent move");
                    Log.i("test", "getScrollX() = " + getScrollX() + " contentLeftWidth =" + contentLeftWidth);
                }

                // The three branches match the resting offsets; at any offset between them nothing
                // is filtered and super decides. If both widths are 0, all three offsets coincide
                // and this first branch wins.
                if (getScrollX() == contentLeftWidth + contentRightWidth) {
                    if (HuocheMainActivity.ME != null && HuocheMainActivity.ME.isShike()) {
                        // With the right panel open in shike mode, only a down within 70dp of the
                        // left edge may start a drag, and isRight stays true so the release snaps
                        // by direction. Outside shike mode the move falls through to super.
                        if (downX < SclTools.dp2px(mContext, 70)) {
                            isRight = true;
                            if (Tools.DEBUG) {
                                Log.i("test", "contentLeftWidth + contentRightWidth down isRight = " + isRight);
                            }
                        } else {
                            if (Tools.DEBUG) {
                                Log.i("test", "toucn right");
                            }

                            return result;
                        }
                    }
                } else if (getScrollX() == contentLeftWidth) {
                    // With the main content shown and the order search keyboard up, a move first
                    // closes the keyboard and then lets super decide. The cast requires the view
                    // to have an Activity context.
                    if (OrderSearchActivity.ME != null && OrderSearchActivity.ME.keyBoardIsShow() && HuocheMainActivity.ME.isOrder()) {
                        Tools.closeKeyBoard((Activity) mContext);
                    } else {
                        if (HuocheMainActivity.ME != null && HuocheMainActivity.ME.isShike()) {
                            // Shike mode has two strips. A down within leftTouchWidth of the right
                            // edge starts a right-panel drag; for example, displayWidth 1080 with
                            // a 90px strip gives x >= 990. A down within leftTouchWidth of the
                            // left edge starts a left-panel drag, and anything between stays with
                            // the children.
                            if (downX >= displayWidth - leftTouchWidth) {
                                isRight = true;
                                if (Tools.DEBUG) {
                                    Log.i("test", "onInterceptTouchEvent contentLeftWidth isright = " + isRight);
                                }
                            } else {
                                if (Tools.DEBUG) {
                                    Log.i("test", "  true  onInterceptTouchEvent move downX = " + downX);
                                }
                                if (downX < leftTouchWidth) {
                                    isRight = false;
                                    if (Tools.DEBUG) {
                                        Log.i("test", "<15onInterceptTouchEvent move downX = " + downX);
                                    }
                                } else {
                                    return result;
                                }
                            }
                        } else {
                            if (Tools.DEBUG) {
                                Log.i("test", "  true  onInterceptTouchEvent move downX = " + downX);
                            }
                            // Outside shike mode, only the left edge strip can start a drag.
                            if (downX < leftTouchWidth) {
                                isRight = false;
                                if (Tools.DEBUG) {
                                    Log.i("test", "<15onInterceptTouchEvent move downX = " + downX);
                                }
                            } else {
                                return result;
                            }
                        }
                    }

                } else if (getScrollX() == 0) {
                    if (Tools.DEBUG) {
                        Log.i("test", " false onInterceptTouchEvent move downX = " + downX);
                    }

                    // With the left panel open, only a down in the strip just left of x =
                    // contentLeftWidth may drag it back; for example, contentLeftWidth 600 with a
                    // 60px strip accepts x >= 540.
                    if (downX >= contentLeftWidth - rightTouchWidth) {
                        isRight = false;
                        if (Tools.DEBUG) {
                            Log.i("test", ">=onInterceptTouchEvent move downX = " + downX);
                        }
                    } else {
                        return result;
                    }
                }

                if (Tools.DEBUG) {
                    Log.i("test", " onInterceptTouchEvent move isright = " + isRight);
                }
                break;
            default:
                break;
        }
        // Reached for DOWN, UP, offsets between the resting points, and accepted moves; the early
        // returns above skip it.
        result = super.onInterceptTouchEvent(ev);
        return result;
    }

    /**
     * Handles drags this view owns. DOWN repeats the edge-strip checks from onInterceptTouchEvent
     * using the stored downX, and returning false on DOWN refuses the rest of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (Tools.DEBUG) {
                    Log.i("test", "onTouchEvent dowm");
                }

                lastX = ev.getX();
                last2X = lastX;
                if (getScrollX() == contentLeftWidth + contentRightWidth) {
                    // Unlike the intercept path, this check does not require shike mode, so any
                    // DOWN beyond 70dp at this offset is refused.
                    if (downX < SclTools.dp2px(mContext, 70)) {
                        isRight = true;
                        if (Tools.DEBUG) {
                            Log.i("test", "contentLeftWidth + contentRightWidth down");
                        }
                    } else {
                        if (Tools.DEBUG) {
                            Log.i("test", "toucn right");
                        }
                        return result;
                    }
                } else if (getScrollX() == contentLeftWidth) {
                    if (OrderSearchActivity.ME != null && OrderSearchActivity.ME.keyBoardIsShow() && HuocheMainActivity.ME.isOrder()) {
                        Tools.closeKeyBoard((Activity) mContext);
                    } else {
                        if (HuocheMainActivity.ME != null && HuocheMainActivity.ME.isShike()) {
                            if (downX >= displayWidth - leftTouchWidth) {
                                if (Tools.DEBUG) {
                                    Log.i("test", "onTouchEvent contentLeftWidth isright = " + isRight);
                                }
                                isRight = true;
                            } else {
                                if (Tools.DEBUG) {
                                    Log.i("test", "  true  onInterceptTouchEvent move downX = " + downX);
                                }
                                if (downX < leftTouchWidth) {
                                    isRight = false;
                                    if (Tools.DEBUG) {
                                        Log.i("test", "<15onInterceptTouchEvent move downX = " + downX);
                                    }
                                } else {
                                    return result;
                                }
                            }
                        } else {
                            if (Tools.DEBUG) {
                                Log.i("test", "  true  onInterceptTouchEvent move downX = " + downX);
                            }
                            if (downX < leftTouchWidth) {
                                isRight = false;
                                if (Tools.DEBUG) {
                                    Log.i("test", "<15onInterceptTouchEvent move downX = " + downX);
                                }
                            } else {
                                return result;
                            }
                        }
                    }

                } else if (getScrollX() == 0) {
                    if (Tools.DEBUG) {
                        Log.i("test", " false onInterceptTouchEvent move downX = " + downX);
                    }
                    if (downX >= contentLeftWidth - rightTouchWidth) {
                        isRight = false;
                        if (Tools.DEBUG) {
                            Log.i("test", ">=onInterceptTouchEvent move downX = " + downX);
                        }
                    } else {
                        return result;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (Tools.DEBUG) {
                    Log.i("test", "onTouchEvent up");
                }

                // The release snaps by the last movement: lastX is the up point and last2X the
                // sample before the last move. With isRight, last2X 500 and lastX 480 means the
                // finger moved left, so moveToLeft opens the right panel; otherwise show returns
                // to the main content.
                lastX = ev.getX();
                if (Tools.DEBUG) {
                    Log.i("test", "1111111111111111isright = " + isRight);
                }
                if (isRight) {
                    if (lastX < last2X) {
                        moveToLeft();
                    } else {
                        show();
                    }
                } else {
                    // For a left-side gesture, moving right (lastX > last2X) opens the left panel
                    // through hide; a tie or a leftward move returns through show.
                    if (lastX > last2X) {
                        hide();
                        if (Tools.DEBUG) {
                            Log.i("test", "is not rigiht not isrighthuadong hide");
                        }
                    } else {
                        show();
                        if (Tools.DEBUG) {
                            Log.i("test", "is not rigiht not isrighthuadong show");
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (Tools.DEBUG) {
                    Log.i("test", "onTouchEvent move");
                }

                // Shifting the samples keeps last2X exactly one event behind lastX.
                last2X = lastX;
                lastX = ev.getX();
                break;
            default:
                break;
        }
        // The snap scrolls are posted, so they are issued only after super has handled this UP.
        result = super.onTouchEvent(ev);
        return result;
    }

    /**
     * Jumps to the main content without animation, notifying only onShowStarted; isShow and the
     * shadow are untouched.
     */
    public void showOnce() {
        post(new Runnable() {
            @Override
            public void run() {
                if (scrollListener != null) {
                    scrollListener.onShowStarted();
                }
                scrollTo(contentLeftWidth, 0);
            }
        });
    }

    /**
     * Runs on every frame while scrolling, so the activity's visible content switches as soon as
     * the offset crosses contentLeftWidth.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        moveShowMainCotent();
    }

    /***
     * 移动时控制哪个内容需要显示，哪个内容需要隐藏
     */
    private void moveShowMainCotent() {
        if (HuocheMainActivity.ME != null) {
            // At or left of the main-content offset the content list is shown; any offset beyond
            // it shows history and collection.
            if (getScrollX() <= contentLeftWidth) {
                if (HuocheMainActivity.ME != null) {
                    HuocheMainActivity.ME.showContentListView();
                }
            } else if (getScrollX() > contentLeftWidth) {
                if (HuocheMainActivity.ME != null) {
                    HuocheMainActivity.ME.showHistoryAndCollection();
                }
            }
        }
    }

    /**
     * Snaps to the main content with animation, marks it shown and turns the shadow on, all inside
     * a posted runnable.
     */
    public void show() {
        post(new Runnable() {
            @Override
            public void run() {
                isShow = true;
                if (scrollListener != null) {
                    scrollListener.onShowStarted();
                }
                smoothScrollTo(contentLeftWidth, 0);

                if (mOnShowShadwoListener != null) {
                    mOnShowShadwoListener.showShadow();
                }
            }
        });
        // This call is not posted, so the margin update runs before the posted scroll starts.
        if (HuocheMainActivity.ME != null && HuocheMainActivity.ME.isShike()) {
            HuocheMainActivity.ME.setHsrootMargin();
        }
    }

    /**
     * Snaps to offset 0 to open the left panel, marks the content hidden and removes the shadow.
     */
    public void hide() {
        post(new Runnable() {
            @Override
            public void run() {
                isShow = false;
                if (scrollListener != null) {
                    scrollListener.onHideStarted();
                }
                smoothScrollTo(0, 0);

                if (mOnShowShadwoListener != null) {
                    mOnShowShadwoListener.cancelShadow();
                }
            }
        });
    }

    /***
     * 移动到最左边
     */
    public void moveToLeft() {
        // Scrolls to the largest resting offset, opening the right panel; isShow, the listeners
        // and the shadow are left unchanged.
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(contentLeftWidth + contentRightWidth, 0);
            }
        });
    }

    public void setOnShowShadwoListener(OnShowShadwoListener onShowShadwoListener) {
        mOnShowShadwoListener = onShowShadwoListener;
    }

    private OnScrollFinish onScrollFinish;

    public interface OnScrollFinish {
        void finish(int scrollX);
    }

    public void setOnScrollFinish(OnScrollFinish onScrollFinish) {
        this.onScrollFinish = onScrollFinish;
    }

    /**
     * onShowStarted and onHideStarted are called on the UI thread from posted runnables, while
     * onScrollBy comes from the polling thread.
     */
    public static interface ScrollListener {
        void onShowStarted();

        void onHideStarted();

        void onScrollBy(int scrollX);
    }

    /**
     * show calls showShadow and hide calls cancelShadow, each right after starting its scroll.
     */
    public interface OnShowShadwoListener {
        void showShadow();

        void cancelShadow();
    }

    /*****
     * 特价滑动监听
     *
     */
    public static interface TejiaScrollListener {
        void onScrollBy(int scrollX);

        void onScrollEnd(int scrollEx);
    }
}
