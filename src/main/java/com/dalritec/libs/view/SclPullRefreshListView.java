/*
 * A vertical layout that stacks a pull-down header panel above a ListView and takes the list's
 * touch events to drag that panel down from above the top edge. onTouch moves
 * mPullRefreshHeadViewY by half the finger distance, and updatePullRefreshHeadViewHeight writes
 * that offset into the panel's absolute y and swaps the arrow, spinner and prompt text. On release
 * past offset 0 the state becomes loading, a background thread slides the panel back to 0, and
 * PullRefreshListener.onRefresh fires; the caller then calls refreshed() to slide it fully hidden.
 * The offset is shared between the UI thread and that worker thread, and the worker reaches the
 * views only through posts to mHandler.
 */
package com.dalritec.libs.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

/**
 * listview带刷新
 */
public class SclPullRefreshListView extends LinearLayout implements View.OnTouchListener {
    /**
     * Called on the UI thread from onTouch when the panel is released with a positive offset,
     * refresh is enabled, and the state was not already loading.
     */
    public interface PullRefreshListener {
        void onRefresh();
    }

    private Context mContext;

    private static final int PULLREFRESHHEADVIEW_STATE_IDLE = 1;
    private static final int PULLREFRESHHEADVIEW_STATE_LOADING = 2;
    private AbsoluteLayout mPullRefreshHeadView;
    /**
     * Holds one of the two state constants; the loading state is only entered from onTouch and
     * left through a release with a negative offset or through refreshed().
     */
    private int mPullRefreshHeadViewState;
    /**
     * Static although init assigns it, so every instance reads the value computed by the most
     * recently constructed one.
     */
    private static int PULLREFRESHHEADVIEW_HEIGHT;
    /**
     * Panel offset in pixels: -height is fully hidden, 0 fully shown, and positive values mean
     * pulled past the release threshold. It may hold fractions because drags add half-distances.
     */
    private float mPullRefreshHeadViewY;
    /**
     * True while a worker thread from startAutoRestore is running; it blocks a second thread and
     * is that thread's loop condition.
     */
    private boolean mIsAutoRestoring;
    private boolean mUseRefresh;

    private RelativeLayout mPullRefreshHeadInfos;
    private ImageView mIvPullRefreshHeadBar;
    private ImageView mIvPullRefreshHeadIcon;
    /**
     * Kept so updatePullRefreshHeadViewHeight can put the arrow back after the loading state has
     * cleared it.
     */
    private Bitmap mBPullRefreshHeadIcon;
    private ProgressBar mPbPullRefreshHeadProgress;
    private TextView mTvPullRefreshHeadInfo;
    private RotateAnimation mFlipAnimation;
    private RotateAnimation mReverseFlipAnimation;
    /**
     * These two flags alternate so each rotation plays once per crossing of offset 0 rather than
     * on every move event.
     */
    private boolean mCanFlip;
    private boolean mCanReverseFlip;

    private PullRefreshListener mPullRefreshListener;

    /**
     * Created in init, so its posts run on the thread that built the view, where the header views
     * are updated.
     */
    private Handler mHandler;

    /**
     * One params object, changed in place and set again on the panel for every offset update.
     */
    private AbsoluteLayout.LayoutParams mHeadViewParams;
    private int mScreenWidth;

    private TextView mDataListHeaderView;
    private SclListView mDataListView;
    /**
     * Set on ACTION_DOWN and then only when a move passes the 2px threshold, so smaller moves add
     * up until one counts.
     */
    private float mTouchOldY;

    public SclPullRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public SclPullRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mHandler = new Handler();
        mScreenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        // Rounded pixel height of 50dp; at density 2.0 this is 100, so the panel starts at offset
        // -100.
        PULLREFRESHHEADVIEW_HEIGHT = dp2px(mContext, 50);
        mPullRefreshHeadViewY = -PULLREFRESHHEADVIEW_HEIGHT;
        mPullRefreshHeadViewState = PULLREFRESHHEADVIEW_STATE_IDLE;
        mIsAutoRestoring = false;
        mUseRefresh = true;

        setOrientation(LinearLayout.VERTICAL);
        mPullRefreshHeadView = new AbsoluteLayout(mContext);
        mPullRefreshHeadView.setLayoutParams(
                new AbsoluteLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0));
        // These params are replaced at 176 by mHeadViewParams, whose y starts at the hidden
        // offset.
        mPullRefreshHeadInfos = new RelativeLayout(mContext);
        mPullRefreshHeadInfos.setLayoutParams(
                new AbsoluteLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        PULLREFRESHHEADVIEW_HEIGHT, 0, 0));
        mPullRefreshHeadView.addView(mPullRefreshHeadInfos);

        mIvPullRefreshHeadBar = new ImageView(mContext);
        mIvPullRefreshHeadIcon = new ImageView(mContext);
        RelativeLayout.LayoutParams headIconParams = new RelativeLayout.LayoutParams(
                PULLREFRESHHEADVIEW_HEIGHT, PULLREFRESHHEADVIEW_HEIGHT);
        // The icon is 50dp square from a 50dp left margin, so its centre sits 75dp from the left
        // edge.
        headIconParams.leftMargin = dp2px(mContext, 50);
        headIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        mPullRefreshHeadInfos.addView(mIvPullRefreshHeadIcon, headIconParams);

        // Both assets are optional: a failed open is caught and logged, and the bar or arrow is
        // then simply not set.
        AssetManager am = context.getAssets();
        if (am != null) {
            InputStream is = null;
            try {
                is = am.open("bar_top.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (is != null) {
                Bitmap bar = BitmapFactory.decodeStream(is);
                if (bar != null) {
                    RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, bar.getHeight());
                    barParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    mIvPullRefreshHeadBar.setLayoutParams(barParams);
                    // Tiles the bar image across a screen-wide bitmap; with a 720px screen and a
                    // 100px bar the loop draws 8 copies covering 0 to 800, and the part past 720
                    // falls outside the bitmap.
                    Bitmap bitmap = Bitmap.createBitmap(mScreenWidth, bar.getHeight(),
                            Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    for (int i = 0; i < mScreenWidth / bar.getWidth() + 1; i++) {
                        canvas.drawBitmap(bar, bar.getWidth() * i, 0, null);
                    }
                    BitmapDrawable bmpDrawable = new BitmapDrawable(bitmap);
                    bmpDrawable.draw(canvas);
                    mIvPullRefreshHeadBar.setBackgroundDrawable(bmpDrawable);
                    mPullRefreshHeadInfos.addView(mIvPullRefreshHeadBar, barParams);
                }
            }

            is = null;
            try {
                is = am.open("ic_pulltorefresh_arrow.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (is != null) {
                Bitmap arrow = BitmapFactory.decodeStream(is);
                if (arrow != null) {
                    // Goes through setPullRefreshHeadIcon so the arrow is also stored for later
                    // restoring.
                    setPullRefreshHeadIcon(arrow);
                }
            }
        }

        mPbPullRefreshHeadProgress = new ProgressBar(mContext);
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
                dp2px(mContext, 20), dp2px(mContext, 20));
        // A 20dp spinner at 67dp has its centre at 77dp, close to the icon centre at 75dp, so it
        // appears in the icon's place while loading.
        progressParams.leftMargin = dp2px(mContext, 67);
        progressParams.addRule(RelativeLayout.CENTER_VERTICAL);
        mPullRefreshHeadInfos.addView(mPbPullRefreshHeadProgress, progressParams);

        mTvPullRefreshHeadInfo = new TextView(mContext);
        mTvPullRefreshHeadInfo.setTextColor(Color.BLACK);
        // Idle prompt; updatePullRefreshHeadViewHeight sets it again at 365 when the panel goes
        // back above offset 0.
        mTvPullRefreshHeadInfo.setText("下拉可以刷新");
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mPullRefreshHeadInfos.addView(mTvPullRefreshHeadInfo, textParams);

        mHeadViewParams = new AbsoluteLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                PULLREFRESHHEADVIEW_HEIGHT, 0, (int) mPullRefreshHeadViewY);
        mPullRefreshHeadInfos.setLayoutParams(mHeadViewParams);

        // Turns the arrow 180 degrees about its centre in 250ms; fill-after keeps it turned until
        // the reverse animation runs.
        mFlipAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5F,
                RotateAnimation.RELATIVE_TO_SELF, 0.5F);
        mFlipAnimation.setInterpolator(new LinearInterpolator());
        mFlipAnimation.setDuration(250);
        mFlipAnimation.setFillAfter(true);

        mReverseFlipAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5F,
                RotateAnimation.RELATIVE_TO_SELF, 0.5F);
        mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
        mReverseFlipAnimation.setDuration(250);
        mReverseFlipAnimation.setFillAfter(true);

        // At the start only the forward turn is allowed, so the first move past offset 0 turns the
        // arrow.
        mCanFlip = true;
        mCanReverseFlip = false;
        mPbPullRefreshHeadProgress.setVisibility(View.INVISIBLE);

        mDataListHeaderView = new TextView(mContext);
        // A one-pixel header row. SclListView subtracts 1 from click positions so
        // listeners count from the first adapter item.
        mDataListHeaderView.setHeight(1);

        mDataListView = new SclListView(mContext);
        LinearLayout.LayoutParams dataListViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        mDataListView.setLayoutParams(dataListViewParams);
        // Added in the constructor, before any adapter can be given through setAdapter, so the
        // list always starts with this row at position 0.
        mDataListView.addHeaderView(mDataListHeaderView);
        mDataListView.setBackgroundColor(Color.TRANSPARENT);
        mDataListView.setCacheColorHint(Color.TRANSPARENT);
        mDataListView.setFooterDividersEnabled(false);
        // Lets onTouch see the list's touches first; returning true there consumes them so the
        // list does not scroll while the panel is showing.
        mDataListView.setOnTouchListener(this);

        addView(mPullRefreshHeadView);
        addView(mDataListView);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float y = event.getY();
        int first = mDataListView.getFirstVisiblePosition();
        switch (event.getAction()){
            case MotionEvent.ACTION_MOVE:
                // Moves of 2px or less in either direction are ignored and mTouchOldY is kept, so
                // three 1px moves are handled together once the total reaches 3px.
                if (y - mTouchOldY > 2) {                         // 下滑
                    float sY = y - mTouchOldY;
                    mTouchOldY = y;
                    if (first == 0) {
                        // Downward drags only open the panel when list position 0 (the 1px row) is
                        // the first visible, meaning the list is at its top; a 40px drag moves the
                        // panel 20px.
                        mPullRefreshHeadViewY += (sY / 2);
                        updatePullRefreshHeadViewHeight();
                    }
                } else if (y - mTouchOldY < -2) {                 // 上滑
                    float sY = y - mTouchOldY;
                    mTouchOldY = y;
                    // An upward drag closes the panel only while some of it is showing, and
                    // consumes the event so the list does not scroll at the same time.
                    if (mPullRefreshHeadViewY > -PULLREFRESHHEADVIEW_HEIGHT) {
                        mPullRefreshHeadViewY += (sY / 2);
                        updatePullRefreshHeadViewHeight();
                        return true;
                    }
                }
                // While any of the panel is showing, every move is consumed, including
                // sub-threshold ones.
                if (mPullRefreshHeadViewY > -PULLREFRESHHEADVIEW_HEIGHT) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                mTouchOldY = y;
                if (mPullRefreshHeadViewY > -PULLREFRESHHEADVIEW_HEIGHT) {
                    return true;
                }
                break;
            // On release: a negative offset slides the panel away with no refresh; a positive one
            // enters loading. From -100, a 120px pull gives -40 and slides back, while a 240px
            // pull gives +20 and starts a refresh. An offset of exactly 0 consumes the release but
            // starts no slide.
            case MotionEvent.ACTION_UP:
                if (mPullRefreshHeadViewY > -PULLREFRESHHEADVIEW_HEIGHT) {
                    if (mPullRefreshHeadViewY < 0) {
                        mPullRefreshHeadViewState =
                                PULLREFRESHHEADVIEW_STATE_IDLE;
                        startAutoRestore(true);
                        return true;
                    } else if (mPullRefreshHeadViewY > 0) {
                        if (mUseRefresh) {
                            // The listener fires only on the change into loading, so pulling again
                            // during a load does not call onRefresh twice.
                            boolean wasLoading = mPullRefreshHeadViewState
                                    == PULLREFRESHHEADVIEW_STATE_LOADING;
                            mPullRefreshHeadViewState =
                                    PULLREFRESHHEADVIEW_STATE_LOADING;
                            startAutoRestore(false);
                            if (mPullRefreshListener != null && !wasLoading) {
                                mPullRefreshListener.onRefresh();
                            }
                        } else {
                            mPullRefreshHeadViewState =
                                    PULLREFRESHHEADVIEW_STATE_IDLE;
                            startAutoRestore(true);
                        }
                        return true;
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    public void setHeadProgressIndeterminateDrawable(final Drawable d) {
        mPbPullRefreshHeadProgress.setIndeterminateDrawable(d);
    }

    /**
     * With over true the header slides to -height (hidden), otherwise to 0. It moves 1px every
     * 2ms, so 100px takes about 200ms. A call made while a slide is running starts no second
     * slide; a running slide to 0 turns to -height once the state is idle.
     */
    private void startAutoRestore(final boolean over) {
        if (!mIsAutoRestoring) {
            mIsAutoRestoring = true;
            // The worker changes the offset itself but posts each view update through mHandler
            // rather than touching views from this thread.
            new Thread(new Runnable() {
                public void run() {
                    while (mIsAutoRestoring) {
                        if (over || mPullRefreshHeadViewState == PULLREFRESHHEADVIEW_STATE_IDLE) {
                            if (mPullRefreshHeadViewY > -PULLREFRESHHEADVIEW_HEIGHT) {
                                mPullRefreshHeadViewY -= 1;
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        updatePullRefreshHeadViewHeight();
                                    }
                                });
                            } else {
                                stopAutoRestore();
                            }
                        } else {
                            // Steps of 1 from a fractional offset can end just below 0; from 20.5
                            // the slide stops at -0.5, which the int cast turns into y = 0.
                            if (mPullRefreshHeadViewY > 0) {
                                mPullRefreshHeadViewY -= 1;
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        updatePullRefreshHeadViewHeight();
                                    }
                                });
                            } else {
                                stopAutoRestore();
                            }
                        }
                        // The 2ms pause sets the slide speed; an interrupt only ends that pause
                        // early.
                        try {
                            Thread.sleep(2);
                        } catch (InterruptedException e) {
                            // nothing
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * The loop exits after its current pass, and later calls to startAutoRestore can start a new
     * thread.
     */
    private void stopAutoRestore() {
        mIsAutoRestoring = false;
    }

    /**
     * Setting the params again applies the new y, then the icon, spinner and text are chosen from
     * the state and the sign of the offset; an offset of exactly 0 leaves the arrow and prompt as
     * they are.
     */
    private void updatePullRefreshHeadViewHeight() {
        mHeadViewParams.y = (int) mPullRefreshHeadViewY;
        mPullRefreshHeadInfos.setLayoutParams(mHeadViewParams);
        // Loading shows the spinner and loading text in place of the arrow; the arrow returns on
        // the first update after the state is idle again.
        if (mPullRefreshHeadViewState == PULLREFRESHHEADVIEW_STATE_LOADING) {
            if (mUseRefresh) {
                mIvPullRefreshHeadIcon.setImageDrawable(null);
            }
            mPbPullRefreshHeadProgress.setVisibility(View.VISIBLE);
            mTvPullRefreshHeadInfo.setText("正在加载 ...");
        } else {
            if (mUseRefresh) {
                mIvPullRefreshHeadIcon.setImageBitmap(mBPullRefreshHeadIcon);
            }
            mPbPullRefreshHeadProgress.setVisibility(View.GONE);

            // Crossing above 0 turns the arrow and shows the release prompt; crossing back below 0
            // reverses both, each once per crossing because of the flag pair.
            if (mPullRefreshHeadViewY > 0) {
                if (mCanFlip) {
                    mCanFlip = false;
                    mCanReverseFlip = true;
                    if (mUseRefresh) {
                        mIvPullRefreshHeadIcon.clearAnimation();
                        mIvPullRefreshHeadIcon.startAnimation(mFlipAnimation);
                    }
                    mTvPullRefreshHeadInfo.setText("松开即可刷新");
                }
            } else if (mPullRefreshHeadViewY < 0) {
                if (mCanReverseFlip) {
                    mCanFlip = true;
                    mCanReverseFlip = false;
                    if (mUseRefresh) {
                        mIvPullRefreshHeadIcon.clearAnimation();
                        mIvPullRefreshHeadIcon.startAnimation(mReverseFlipAnimation);
                    }
                    mTvPullRefreshHeadInfo.setText("下拉可以刷新");
                }
            }
        }
    }

    public void setPullRefreshHeadBarVisibility(int visibility) {
        mIvPullRefreshHeadBar.setVisibility(visibility);
    }

    /**
     * INVISIBLE keeps the space these views take in the panel. With refresh off, a release past 0
     * slides the panel away without calling the listener.
     */
    public void setUseRefresh(boolean use) {
        mUseRefresh = use;
        mIvPullRefreshHeadIcon.setVisibility(mUseRefresh ? View.VISIBLE : View.INVISIBLE);
        mPbPullRefreshHeadProgress.setVisibility(mUseRefresh ? View.VISIBLE : View.INVISIBLE);
        mTvPullRefreshHeadInfo.setVisibility(mUseRefresh ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Stored as well as shown, because the loading state clears the image view and the idle branch
     * puts this bitmap back.
     */
    public void setPullRefreshHeadIcon(Bitmap icon) {
        mBPullRefreshHeadIcon = icon;
        mIvPullRefreshHeadIcon.setImageBitmap(mBPullRefreshHeadIcon);
    }

    public void setPullRefreshListener(PullRefreshListener listener) {
        mPullRefreshListener = listener;
    }

    /**
     * Completion signal for the caller after onRefresh; as the panel slides up through negative
     * offsets in the idle state, the arrow turns back and the pull prompt returns.
     */
    public void refreshed() {
        mPullRefreshHeadViewState = PULLREFRESHHEADVIEW_STATE_IDLE;
        startAutoRestore(true);
    }

    /**
     * Positions from the inner list count the 1px header row as 0, unlike the click positions,
     * which SclListView shifts.
     */
    public int getLastVisiblePosition() {
        return mDataListView.getLastVisiblePosition();
    }

    public void setAdapter(ListAdapter adapter) {
        mDataListView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mDataListView.setOnItemClickListener(listener);
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        mDataListView.setOnItemLongClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mDataListView.setOnScrollListener(listener);
    }

    public int getFooterViewsCount() {
        return mDataListView.getFooterViewsCount();
    }

    public void addFooterView(View v) {
        mDataListView.addFooterView(v);
    }

    public void removeFooterView(View v) {
        mDataListView.removeFooterView(v);
    }

    /**
     * The inner list counts the 1px header row as position 0, so position 1 is the first adapter
     * item.
     */
    public void setSelection(int position) {
        mDataListView.setSelection(position);
    }

    /**
     * Includes the built-in 1px row, so it is at least 1.
     */
    public int getHeaderViewsCount() {
        return mDataListView.getHeaderViewsCount();
    }

    public void setSelector(int resid) {
        mDataListView.setSelector(resid);
    }

    public void setSelector(Drawable sel) {
        mDataListView.setSelector(sel);
    }

    public void setDivider(Drawable divider) {
        mDataListView.setDivider(divider);
    }

    public void setDividerHeight(int height) {
        mDataListView.setDividerHeight(height);
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel; 50dp at density 0.75 gives 37.5
     * + 0.5 = 38.
     */
    private static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Inner list with fast scrolling and focus turned on; its only change to list behaviour is the
     * click position shift.
     */
    private static class SclListView extends ListView {
        public SclListView(Context context) {
            super(context);
            setFastScrollEnabled(true);
            setFocusable(true);
        }

        // Shifts positions to skip the one-pixel header view
        @Override
        public boolean performItemClick(View view, int position, long id) {
            // Tapping the first adapter row reports list position 1 because row 0 is the 1px
            // header, so the listener receives 0.
            return super.performItemClick(view, position - 1, id);
        }
    }
}
