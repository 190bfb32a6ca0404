/*
 * Shows a list of tag configs as tappable tag views and tracks which ones are selected. It uses
 * one of three layouts: a horizontally scrolling row (mSingleScroll), a collapsed single line with
 * a down arrow, or wrapped rows with an up arrow. setTags builds a holder and a click listener per
 * tag, and the listeners keep selectInfo in step with each tag's selected state. For the two
 * non-scroll layouts, onMeasure both measures and positions the children; in scroll mode onLayout
 * positions them, and touch handling drives scrollBy plus an OverScroller fling that computeScroll
 * replays. Tapping the arrow flips configBuilder.mSingleLine and rebuilds through setTags. Tags
 * take their styling when they are built, so setters should run before setTags.
 */
package com.meituan.widget.cloudtagview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.OverScroller;
import android.widget.TextView;

import com.meituan.widget.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tag children are added first and the arrow and divider views last. viewHolders is filled in the
 * same loop as tagConfigs, so the two lists stay index-aligned.
 */
public class CloudTagView extends ViewGroup {
    private static final String TAG = CloudTagView.class.getSimpleName();
    private static final boolean DEFAULT_SINGLE_LINE = false;
    private static final boolean DEFAULT_SHOW_RIGHT_IMAGE = true;
    private static final boolean DEFAULT_CAN_TAG_CLICK = true;
    private static final int DEFAULT_CORNER_RADIUS = 3;

    /**
     * Used twice: as the builder's initial text color, and as the unselected text color when a
     * config gives none.
     */
    private static final int DEFAULT_TEXT_NORMAL_COLOR = R.color.trip_hplus_cloudtag_default_normal_textcolor;
    private static final int DEFAULT_BACKGROUND_COLOR = R.color.trip_hplus_cloudtag_default_backgroundcolor;
    private static final int DEFAULT_TEXT_BACKGROUND = R.drawable.trip_hplus_cloudtag_tag_background;
    private static final int DEFAULT_TAG_RESID = R.layout.trip_hplus_cloudtag_item;
    private static final int DEFAULT_RIGHT_IMAGE = R.layout.trip_hplus_cloudtag_item_right_image; //展开的时候显示的图片
    private static final boolean DEFAULT_SHOW_BOTTOM_LINE = true;
    /**
     * Set as the view tag on every tag frame. The measure and layout loops skip any child without
     * it, which keeps the arrow and divider views out of the tag arithmetic.
     */
    private static final int TYPE_TEXT_NORMAL = 1;
    /**
     * Added before truncation in dip2px, so positive values round to the nearest pixel.
     */
    private static final float HALF_ONE = 0.5f;
    private static final int NUMBER_THOUSAND = 1000;
    private static final boolean DEFAULT_SINGLE_SCROLL = false;
    private static final float DEFAULT_UP_ARROW_WIDTH = 25.5f;
    private static final float DEFAULT_UP_ARROW_HEIGHT = 36.0f;
    private static final float DEFAULT_DOWN_ARROW_WIDTH = 25.5f;
    private static final float DEFAULT_DOWN_ARROW_HEIGHT = 28.0f;
    private static final float EXPAND_IMAGE_WIDTH = 8.0f;
    private static final float EXPAND_IMAGE_HEIGHT = 4.0f;
    private static final int DEFAULT_TEXT_BORDER_HORIZONTAL = 6;
    private static final int DEFAULT_TEXT_BORDER_VERTICAL = 5;
    private static final int DEFAULT_VIEW_BORDER_VERTICAL = 7;
    private static final int DEFAULT_VIEW_BORDER_HORIZEN = 6;
    /**
     * Bottom padding in dp for the arrow image in expanded (multi-line) mode.
     */
    private static final float EXPAND_HEIGHT = 8.0f;
    private static final float DEFAULT_TAG_WIDTH = 74.0f;
    private static final float DEFAULT_TAG_HEIGHT = 28.0f;
    /**
     * Gap in dp left below the last tag row before the divider lines.
     */
    private static final int DEFAULT_DIVERDER_MARGIN = 7;
    private static final int DEFAULT_TEXT_SIZE = 13;
    private static final boolean DEFAULT_SPECIFIC_WIDTH = false;
    private static final boolean DEFAULT_SELECTED_MODE_MULTI = false;
    /**
     * Holds the caller's list by reference. reSort removes and reinserts entries in it, so the
     * caller sees the new order.
     */
    private List<CloudTagConfig> tagConfigs;
    /**
     * The tag clicked most recently. Collapsing passes it to reSort so it stays visible on the
     * single line.
     */
    private CloudTagConfig currentConfig;
    private OnLoadImgListener onLoadImgListener;
    private OnTagClickListener onTagClickListener;
    private int cornerRadius = DEFAULT_CORNER_RADIUS;
    private boolean imageIconForceGone = false;
    /**
     * Maps a config to 1 when selected and 0 when deselected. CloudTagConfig does not override
     * equals, so keys match by instance: a rebuild keeps selections only if the same objects are
     * passed in again. getSelectInfo and the click callback hand out this live map.
     */
    private final Map<CloudTagConfig, Integer> selectInfo = new HashMap<>();
    private List<ViewHolder> viewHolders = new ArrayList<>();
    private int defaultSelectorBackgroud = R.drawable.trip_hplus_cloudtag_right_icon;//单个标签的默认的小图标
    private int defautSelectedBorderColor = R.color.trip_hplus_cloudtag_default_bordercolor;//单个标签的默认边框颜色
    private int defautNormalBorderColor = R.color.trip_hplus_cloudtag_default_normal_textcolor;//单个标签的默认边框颜色
    private int defautTextColor = R.color.trip_hplus_cloudtag_default_textcolor;//单个标签的默认文字颜色
    /**
     * Spec sizes from the latest onMeasure. Touch clamping, the fling range and the divider width
     * all read them.
     */
    private int sizeWidth;
    private int sizeHeight;
    /**
     * X of the last applied touch point. It is set on down, advanced only while dragging, and
     * reset to 0 on up or cancel.
     */
    private int mLastX = 0;
    private boolean mIsBeingDragged = false;
    /**
     * Field initializers run after the super constructor, so getContext() is already available
     * here.
     */
    private final ViewConfiguration configuration = ViewConfiguration.get(getContext());
    private int mTouchSlop = configuration.getScaledTouchSlop();
    private int mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
    private int mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
    private OverScroller mScroller;
    private VelocityTracker mVelocityTracker;
    private ImageView lineView;
    private ImageView bottomLineView;
    private LayoutInflater mInflater;
    private int lineWidth;
    private int lineHeight;
    /**
     * Measured size of the arrow frame. Both stay 0 until showRightImage runs, so with the arrow
     * disabled no space is reserved for it.
     */
    private int rightExpandWidth;
    private int rightExpandHeight;
    /**
     * How many tags fit on the collapsed line, recounted by every getSingleTotalHeight pass.
     */
    private int singleMaxNumber;
    private CloudTagConfigBuilder configBuilder;
    private FrameLayout rightExpandFrameLayout;
    private String upIcon;
    private String downIcon;
    private Paint paint = new Paint();
    /**
     * Only getSingleTotalHeight assigns this field, and only to false. Once a collapsed pass
     * overflows, onLayout stops its vertical re-centring.
     */
    private boolean mIsOneLineOnly = true;
    private DoMgeListener doMgeListener;


    /**
     * Called after every tap with the live selection map, not a copy.
     */
    public interface OnTagClickListener {
        void onTagClick(final Map<CloudTagConfig, Integer> selectInfo);
    }

    /**
     * Asked to fill an ImageView from a URL string, with a drawable resource as the placeholder.
     * If none is set, URL icons are simply not loaded.
     */
    public interface OnLoadImgListener {
        void onLoadImg(final ImageView imgView, final String url, final int placeholder);
    }

    public CloudTagView(Context context) {
        this(context, null);
    }

    public CloudTagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Dimension attributes arrive in pixels and are divided by density and rounded back to dp,
     * because later code converts them again with dip2px. For example, a tcvBorder of 14px at
     * density 2 becomes 7dp and then 14px again. Both outer borders read the same tcvBorder
     * attribute and differ only in their defaults.
     */
    public CloudTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mInflater = LayoutInflater.from(context);
        mScroller = new OverScroller(getContext());
        // ViewGroups skip onDraw by default, and the scroll-mode bottom line is drawn there.
        setWillNotDraw(false);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CloudTagView,
                defStyleAttr, defStyleAttr);
        try {
            configBuilder = new CloudTagConfigBuilder();
            // An integer size, later applied in sp units.
            configBuilder.mTagSize = a.getInteger(R.styleable.CloudTagView_tcvTextSize, DEFAULT_TEXT_SIZE);
            configBuilder.mTagColor = DEFAULT_TEXT_NORMAL_COLOR;
            configBuilder.mBackground = a.getResourceId(R.styleable.CloudTagView_tcvBackground, DEFAULT_TEXT_BACKGROUND);
            final float density = getResources().getDisplayMetrics().density;
            configBuilder.mViewBorderVERTICAL = Math.round(a.getDimension(R.styleable.CloudTagView_tcvBorder, DEFAULT_VIEW_BORDER_VERTICAL * density) / density);
            configBuilder.mViewBorderHORIZEN = Math.round(a.getDimension(R.styleable.CloudTagView_tcvBorder, DEFAULT_VIEW_BORDER_HORIZEN * density) / density);
            configBuilder.mTagBorderHor = Math.round(a.getDimension(R.styleable.CloudTagView_tcvItemBorderHorizontal, DEFAULT_TEXT_BORDER_HORIZONTAL * density) / density);
            configBuilder.mTagBorderVer = Math.round(a.getDimension(R.styleable.CloudTagView_tcvItemBorderVertical, DEFAULT_TEXT_BORDER_VERTICAL * density) / density);
            configBuilder.mRightImageResId = a.getResourceId(R.styleable.CloudTagView_tcvRightResId, DEFAULT_RIGHT_IMAGE);
            configBuilder.mTagResId = a.getResourceId(R.styleable.CloudTagView_tcvTagResId, DEFAULT_TAG_RESID);
            configBuilder.mShowRightImage = a.getBoolean(R.styleable.CloudTagView_tcvShowRightImg, DEFAULT_SHOW_RIGHT_IMAGE);
            configBuilder.mCanTagClick = a.getBoolean(R.styleable.CloudTagView_tcvCanTagClick, DEFAULT_CAN_TAG_CLICK);
            configBuilder.mTagSizeMode = a.getBoolean(R.styleable.CloudTagView_tcvTagWidthMode, DEFAULT_SPECIFIC_WIDTH);
            // No XML attribute sets this; only a builder passed to setConfigBuilder can turn
            // multi-select on.
            configBuilder.mMultiSelectedMode = DEFAULT_SELECTED_MODE_MULTI;
            configBuilder.mSingleLine = a.getBoolean(R.styleable.CloudTagView_tcvSingleLine, DEFAULT_SINGLE_LINE);
            configBuilder.mSingleScroll = a.getBoolean(R.styleable.CloudTagView_tcvSingleScroll, DEFAULT_SINGLE_SCROLL);
            configBuilder.mShowBottomLine = a.getBoolean(R.styleable.CloudTagView_tcvShowTagBottomLine, DEFAULT_SHOW_BOTTOM_LINE);
        } finally {
            // Runs in finally so the TypedArray is returned even if reading an attribute throws.
            a.recycle();
        }
    }

    public void setOnLoadImgListener(final OnLoadImgListener onLoadImgListener) {
        this.onLoadImgListener = onLoadImgListener;
    }

    /**
     * Replaces every setting, including the values read from XML. Existing tag views keep their
     * old styling until the next setTags; the layout flags take effect on the next measure.
     */
    public void setConfigBuilder(final CloudTagConfigBuilder configBuilder) {
        this.configBuilder = configBuilder;
    }

    /**
     * Rebuilds the tags with the current list and keeps the selection. If setTags has not been
     * called yet, tagConfigs is null and the view just hides itself.
     */
    public void performAsSingleLine(final boolean single) {
        configBuilder.mSingleLine = single;
        setTags(tagConfigs, false);
    }

    public void setOnTagClickListener(final OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    /**
     * URL strings for the arrow image, read on the next measure. Empty values fall back to the
     * bundled arrow drawables.
     */
    public void setUpAndDownIcon(final String up, final String down) {
        this.upIcon = up;
        this.downIcon = down;
    }

    /**
     * This and the following color setters take color resource IDs, which are resolved with
     * getResources().getColor. They affect only tags built afterwards.
     */
    public void setDefautSelectedBorderColor(int defautSelectedBorderColor) {
        this.defautSelectedBorderColor = defautSelectedBorderColor;
    }

    public void setDefautNormalBorderColor(final int defautNormalBorderColor) {
        this.defautNormalBorderColor = defautNormalBorderColor;
    }

    public void setDefaultSelectorBackgroud(final int defaultSelectorBackgroud) {
        this.defaultSelectorBackgroud = defaultSelectorBackgroud;
    }

    public void setDefautTextColor(final int defautTextColor) {
        this.defautTextColor = defautTextColor;
    }

    /**
     * In dp; converted when each tag background is built.
     */
    public void setCornerRadius(final int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    /**
     * When true, the selected tag's icon stays hidden while its frame and text still switch to the
     * selected look.
     */
    public void setImageIconForceGone(boolean imageIconForceGone) {
        this.imageIconForceGone = imageIconForceGone;
    }

    /**
     * Returns the internal map itself, so changes made by the caller alter the view's state.
     */
    public Map<CloudTagConfig, Integer> getSelectInfo() {
        return selectInfo;
    }

    /**
     * Moves config to the front of the list when its index is at or past singleMaxNumber, i.e. it
     * was not among the tags placed on the collapsed line. For example, with singleMaxNumber 3 and
     * the config at index 5, it moves to index 0. An absent config gives index -1, which never
     * reaches the threshold, so nothing changes.
     */
    private void reSort(final List<CloudTagConfig> tagConfigs, final CloudTagConfig config) {
        if (tagConfigs != null && config != null) {
            int index = tagConfigs.indexOf(config);
            if (index >= singleMaxNumber) {
                if (tagConfigs.remove(config)) {
                    tagConfigs.add(0, config);
                }
            }
        }
    }

    /**
     * A null or empty list only hides the view; the existing children and the selection map stay
     * as they are. Otherwise every child is removed, including the arrow and dividers, which
     * showRightImage adds back during the next measure.
     */
    public void setTags(final List<CloudTagConfig> configs, final boolean needDataClean) {
        if (configs != null && configs.size() != 0) {
            setVisibility(VISIBLE);
            if (needDataClean) {
                // Passing false keeps the selection. This is how the mode toggle redraws the same
                // selected tags after rebuilding.
                selectInfo.clear();
            }
            tagConfigs = configs;
            viewHolders.clear();
            removeAllViews();
            for (int i = 0; i < tagConfigs.size(); i++) {
                final CloudTagConfig config = tagConfigs.get(i);
                final ViewHolder viewHolder = getViewHolder(config);
                viewHolders.add(viewHolder);
                viewHolder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // An empty icon uses the default drawable. A URL goes to the loader with that
                // drawable as the placeholder; with no loader, the image keeps whatever the
                // inflated layout holds.
                if (TextUtils.isEmpty(config.icon)) {
                    viewHolder.imageView.setImageResource(defaultSelectorBackgroud);
                } else {
                    if (onLoadImgListener != null) {
                        onLoadImgListener.onLoadImg(viewHolder.imageView, config.icon, defaultSelectorBackgroud);
                    }
                }
                int normaltextColor;
                // A missing color uses the resource default; a string that fails to parse becomes
                // black through parseColor.
                if (config.textColor == null) {
                    normaltextColor = getResources().getColor(DEFAULT_TEXT_NORMAL_COLOR);
                } else {
                    normaltextColor = parseColor(config.textColor, Color.BLACK);
                }
                int clickColor;
                if (config.clientTextColor == null) {
                    clickColor = getResources().getColor(defautTextColor);
                } else {
                    clickColor = parseColor(config.clientTextColor, Color.BLACK);
                }
                // Setting the frame's selected state is what switches the StateListDrawable from
                // setSelectorBackground to its selected look.
                if (config != null && (selectInfo.get(config) != null) && selectInfo.get(config) == 1) {
                    viewHolder.frameLayout.setSelected(true);
                    viewHolder.imageView.setVisibility(imageIconForceGone ? View.GONE : View.VISIBLE);
                    viewHolder.textView.setTextColor(clickColor);
                } else {
                    viewHolder.frameLayout.setSelected(false);
                    viewHolder.imageView.setVisibility(View.GONE);
                    viewHolder.textView.setTextColor(normaltextColor);
                }
                // Final copies of the colors so the click listener can capture them.
                final int i1 = normaltextColor;
                final int i2 = clickColor;
                viewHolder.frameLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        currentConfig = config;
                        // Read before the single-select reset below clears every frame; otherwise
                        // a tap could never deselect.
                        boolean selected = viewHolder.frameLayout.isSelected();

                        // Single-select: all tags are reset first, then the tapped one is toggled
                        // from its earlier state. With A selected, tapping B clears A and selects
                        // B. Tapping B again clears everything, and because B was selected it then
                        // sets B to 0, leaving nothing selected.
                        if (!configBuilder.mMultiSelectedMode) {
                            // viewHolders.get(j) relies on both lists having been filled in the
                            // same setTags loop.
                            for (int j = 0; j < tagConfigs.size(); j++) {
                                ViewHolder vh = viewHolders.get(j);
                                CloudTagConfig cf = tagConfigs.get(j);
                                int normaltextColor;
                                if (cf.textColor == null) {
                                    normaltextColor = getResources().getColor(DEFAULT_TEXT_NORMAL_COLOR);
                                } else {
                                    normaltextColor = parseColor(cf.textColor, Color.BLACK);
                                }
                                if (vh != null) {
                                    vh.frameLayout.setSelected(false);
                                    vh.imageView.setVisibility(View.GONE);
                                    vh.textView.setTextColor(normaltextColor);
                                }
                            }
                            // Only values of existing keys are replaced, which is not a structural
                            // change to a HashMap, so iterating keySet while doing this does not
                            // throw.
                            for (CloudTagConfig info : selectInfo.keySet()) {
                                selectInfo.put(info, 0);
                            }
                        }
                        if (selected) {
                            viewHolder.frameLayout.setSelected(false);
                            selectInfo.put(currentConfig, 0);
                            viewHolder.imageView.setVisibility(View.GONE);
                            viewHolder.textView.setTextColor(i1);
                        } else {
                            selectInfo.put(currentConfig, 1);
                            viewHolder.frameLayout.setSelected(true);
                            viewHolder.imageView.setVisibility(imageIconForceGone ? View.GONE : View.VISIBLE);
                            viewHolder.textView.setTextColor(i2);
                        }
                        // The listener gets the live map after the visual state is already
                        // updated.
                        if (onTagClickListener != null) {
                            onTagClickListener.onTagClick(selectInfo);
                        }
                    }
                });
                addView(viewHolder.frameLayout);
            }
        } else {
            setVisibility(GONE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        boolean intercepted = false;
        if (configBuilder.mSingleScroll) {
            final int action = event.getAction();
            // Once a drag has started, every later move belongs to this view without rechecking.
            if ((action == MotionEvent.ACTION_MOVE) && mIsBeingDragged) {
                return true;
            }
            if (super.onInterceptTouchEvent(event)) {
                return true;
            }
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_MOVE: {
                    final int x = (int) event.getX();
                    final int dx = x - mLastX;
                    // Crossing the slop also asks the parent not to intercept, so a vertically
                    // scrolling ancestor does not take the gesture.
                    if (!mIsBeingDragged && Math.abs(dx) > mTouchSlop) {
                        initVelocityTracker();
                        mVelocityTracker.addMovement(event);
                        mIsBeingDragged = true;
                        final ViewParent parent = getParent();
                        if (parent != null) {
                            parent.requestDisallowInterceptTouchEvent(true);
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_DOWN: {
                    mLastX = (int) event.getX();
                    initOrResetVelocityTracker();
                    mVelocityTracker.addMovement(event);
                    // Brings the scroller state up to date first. A down while a fling is still
                    // running then counts as a drag at once, so the finger catches the moving row.
                    mScroller.computeScrollOffset();
                    mIsBeingDragged = !mScroller.isFinished();
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                // Frees the tracker and ends the drag so the next gesture starts fresh.
                case MotionEvent.ACTION_UP: {
                    recycleVelocityTracker();
                    if (mIsBeingDragged && getChildCount() > 0) {
                        mIsBeingDragged = false;
                    }
                    mLastX = 0;
                    break;
                }
            }
            return mIsBeingDragged;
        }

        // With clicks disabled on a single line, the children never see the touch; it goes to this
        // view's own onTouchEvent.
        if ((!configBuilder.mCanTagClick && configBuilder.mSingleLine)) {
            intercepted = true;
        }
        if (super.onInterceptTouchEvent(event)) {
            intercepted = true;
        }
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (configBuilder.mSingleScroll) {
            initVelocityTracker();
            final int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    if (getChildCount() == 0) {
                        return false;
                    }
                    // A new touch stops a fling in progress.
                    if (!mScroller.isFinished()) {
                        mScroller.abortAnimation();
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    final int x = (int) event.getX();
                    // A positive dx (finger moving right) scrolls back toward 0. If the move would
                    // pass 0, dx is cut to the current offset. For example, scrollX 10 and dx 25
                    // give dx 10, and scrollBy(-10) lands exactly on 0.
                    int dx = x - mLastX;
                    if (dx > 0 && getScrollX() - dx <= 0) {
                        if (getScrollX() <= 0) {
                            break;
                        } else {
                            dx = getScrollX();
                        }
                    }
                    // The largest offset is measured width minus sizeWidth. For example, with
                    // widths 600 and 400 the limit is 200; at scrollX 190 with dx -30, dx becomes
                    // 190+400-600 = -10, and scrollBy(10) stops at 200.
                    if (dx < 0 && getMeasuredWidth() >= sizeWidth && getScrollX() - dx >= getMeasuredWidth() - sizeWidth) {
                        if (getScrollX() >= getMeasuredWidth() - sizeWidth) {
                            break;
                        } else {
                            dx = getScrollX() + sizeWidth - getMeasuredWidth();
                        }
                    }

                    // When the drag starts, the slop is taken off dx so the content does not jump
                    // by the slop distance.
                    if (!mIsBeingDragged && Math.abs(dx) > mTouchSlop) {
                        final ViewParent parent = getParent();
                        if (parent != null) {
                            parent.requestDisallowInterceptTouchEvent(true);
                        }
                        mIsBeingDragged = true;
                        if (dx > 0) {
                            dx -= mTouchSlop;
                        } else {
                            dx += mTouchSlop;
                        }
                    }
                    // mLastX advances only while dragging, so before the slop is crossed dx keeps
                    // growing from the down position.
                    if (mIsBeingDragged) {
                        scrollBy(-dx, 0);
                        mLastX = x;
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                // Velocity is measured in pixels per second (1000 ms) and capped at the system
                // maximum. Its sign is flipped because the scroll offset moves opposite to the
                // finger, and the fling is limited to the same 0 to (measured width - sizeWidth)
                // range as dragging.
                case MotionEvent.ACTION_CANCEL: {
                    if (mIsBeingDragged && getChildCount() > 0) {
                        final VelocityTracker velocityTracker = mVelocityTracker;
                        velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                        final int initialVelocity = (int) velocityTracker.getXVelocity();
                        if ((Math.abs(initialVelocity) > mMinimumVelocity)) {
                            mScroller.fling(getScrollX(), 0, -initialVelocity, 0, 0, getMeasuredWidth() - sizeWidth, 0, 0);
                            invalidate();
                        }
                        mIsBeingDragged = false;
                        recycleVelocityTracker();
                    }
                    mLastX = 0;
                    break;
                }
            }
            // The movement is recorded after the switch. After a drag ends the tracker has already
            // been recycled and is null, so that up event is skipped.
            if (mVelocityTracker != null) {
                mVelocityTracker.addMovement(event);
            }
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller != null && mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    protected int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }


    /**
     * Reuses one tracker and clears samples left from an earlier gesture.
     */
    private void initOrResetVelocityTracker() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        } else {
            mVelocityTracker.clear();
        }
    }

    private void initVelocityTracker() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
    }

    /**
     * Nulled after recycling so a pooled tracker is never used again from this field.
     */
    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return super.generateLayoutParams(attrs);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        int sizeMode = MeasureSpec.getMode(heightMeasureSpec);
        sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Children must be measured before the helpers read getMeasuredWidth.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int usedWidth = 0;
        int usedHeight = 0;
        if (configBuilder.mSingleScroll) {
            for (int j = 0; j < count; j++) {
                final View child = getChildAt(j);
                if (child.getTag() == null || (Integer) child.getTag() != TYPE_TEXT_NORMAL) {
                    continue;
                }
                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();
                // Index 0 adds both outer side margins, and each later tag adds one gap. At
                // density 2, with 6dp margins and gaps (12px) and three tags 148px wide, the total
                // is 148+24 + 160 + 160 = 492.
                if (j == 0) {
                    usedWidth += childWidth + dip2px(getContext(), configBuilder.mViewBorderHORIZEN) * 2;
                    usedHeight = childHeight + dip2px(getContext(), configBuilder.mViewBorderVERTICAL) * 2;
                } else {
                    usedWidth += childWidth + dip2px(getContext(), configBuilder.mTagBorderHor);
                }
            }
            // The content width is at least the spec width; anything beyond it is what scrolling
            // reveals.
            int widthSize = Math.max(sizeWidth, usedWidth);
            // The extra pixel is the row where onDraw draws its line at measured height minus 1.
            int heightSize = sizeMode == MeasureSpec.EXACTLY ? sizeHeight : usedHeight + 1;
            setMeasuredDimension(widthSize, heightSize);
        } else {
            // This starting value is overwritten when the helpers reach the first tag child.
            usedHeight = configBuilder.mTagBorderVer;
            // Must run before the height helpers, which read rightExpandWidth, rightExpandHeight
            // and the line sizes it measures.
            showRightImage(widthMeasureSpec, heightMeasureSpec);
            usedHeight = configBuilder.mSingleLine ? getSingleTotalHeight(usedWidth, usedHeight) : getMultiTotalHeight(usedWidth, usedHeight);
            setMeasuredDimension(sizeWidth, sizeMode == MeasureSpec.EXACTLY ? sizeHeight : usedHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (configBuilder.mSingleScroll) {
            int count = getChildCount();
            int usedLeft = dip2px(getContext(), configBuilder.mViewBorderHORIZEN);
            int usedTop = dip2px(getContext(), configBuilder.mViewBorderVERTICAL);
            int usedRight = usedLeft;
            int usedBottom;
            for (int j = 0; j < count; j++) {
                final View child = getChildAt(j);
                if (child.getTag() == null || (Integer) child.getTag() != TYPE_TEXT_NORMAL) {
                    continue;
                }
                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();
                // The first index starts at the left margin; each later tag starts one gap after
                // the previous right edge.
                usedLeft = usedRight + (j == 0 ? 0 : dip2px(getContext(), configBuilder.mTagBorderHor));
                usedRight = usedLeft + childWidth;
                usedBottom = usedTop + childHeight;
                child.layout(usedLeft, usedTop, usedRight, usedBottom);
            }
        } else {
            if (configBuilder.mSingleLine && mIsOneLineOnly) {
                int childCount = getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = getChildAt(i);
                    if (child instanceof TextView) {
                        int childHeight = child.getHeight();
                        int childLeft = child.getLeft();
                        int childRight = child.getRight();
                        int top = (getHeight() - childHeight) / 2;
                        int bottom = top + childHeight;
                        child.layout(childLeft, top, childRight, bottom);
                    }
                }
            }
        }
    }

    /**
     * Places tags left to right while each still fits with a gap, the margin and the arrow width
     * to spare. At the first tag that does not fit, a margin is added, and that tag and all later
     * ones are left unplaced, even ones short enough to fit. For example, at width 720 with 12px
     * margin and gap, a 51px arrow and 148px tags, the fourth tag tests 640+75 = 715 < 720 and
     * fits, while the fifth tests 875 and does not, so singleMaxNumber ends at 4.
     */
    private int getSingleTotalHeight(int usedWidth, int usedHeight) {
        boolean needMutiline = false;
        int count = getChildCount();
        int needShowArrowWidth = dip2px(getContext(), configBuilder.mViewBorderHORIZEN);
        int needShowArrowHeight = dip2px(getContext(), configBuilder.mViewBorderVERTICAL);
        int i;
        singleMaxNumber = 0;
        for (i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getTag() == null || (Integer) child.getTag() != TYPE_TEXT_NORMAL) {
                continue;
            }
            int cellwidth = child.getMeasuredWidth();//子View的宽
            int cellheight = child.getMeasuredHeight();//子View的高
            if (i == 0) {
                usedWidth = usedWidth + needShowArrowWidth + cellwidth;
                usedHeight = cellheight + needShowArrowHeight;
            } else {
                usedWidth = usedWidth + dip2px(getContext(), configBuilder.mTagBorderHor) + cellwidth;
            }

            if (usedWidth + dip2px(getContext(), configBuilder.mTagBorderHor) + needShowArrowWidth + rightExpandWidth < sizeWidth) {
                int left = usedWidth - cellwidth;
                int top = usedHeight - cellheight;
                int right = usedWidth;
                int bottom = usedHeight;
                if (!needMutiline) {
                    child.layout(left, top, right, bottom);
                    singleMaxNumber += 1;
                }
            } else {
                if (!needMutiline) {
                    usedHeight += dip2px(getContext(), DEFAULT_DIVERDER_MARGIN);
                    needMutiline = true;
                }
            }
        }
        // The loop never breaks, so i always equals count here and the test reduces to whether
        // every tag fit.
        if (i == count && !needMutiline) {
            usedHeight += dip2px(getContext(), DEFAULT_DIVERDER_MARGIN);
        } else {
            mIsOneLineOnly = false;
        }
        // The arrow's bottom edge: its measured height plus the top margin.
        int totalRightExpandHeight = rightExpandHeight + needShowArrowHeight;
        // The arrow is positioned only when some tags were left off the line.
        if (rightExpandFrameLayout != null && needMutiline) {
            int left = sizeWidth - rightExpandWidth - needShowArrowWidth;
            int top = dip2px(getContext(), configBuilder.mViewBorderVERTICAL);
            int right = sizeWidth - dip2px(getContext(), configBuilder.mViewBorderHORIZEN);
            int bottom = totalRightExpandHeight;

            rightExpandFrameLayout.layout(left, top, right, bottom);
        }
        // With a divider present, it goes one line height below the arrow bottom plus the margin,
        // and its bottom edge becomes the total height.
        if (lineView != null) {
            int left = 0;
            int top = totalRightExpandHeight + dip2px(getContext(), DEFAULT_DIVERDER_MARGIN) + lineHeight;
            int right = lineWidth;
            int bottom = top + lineHeight;
            lineView.layout(left, top, right, bottom);
            usedHeight = bottom;
        } else {
            usedHeight += dip2px(getContext(), DEFAULT_DIVERDER_MARGIN);
        }
        return usedHeight;
    }

    /**
     * Wraps tags into rows. Each row's fit test reserves a gap, two outer margins and the arrow
     * width, and accepts an exact fit. The first wrap adds a fixed 15dp plus the cell height;
     * later wraps use mTagBorderVer instead. Every wrapped tag restarts at the left margin.
     */
    private int getMultiTotalHeight(int usedWidth, int usedHeight) {
        boolean needMutiline = false;
        int needShowArrowWidth = dip2px(getContext(), configBuilder.mViewBorderHORIZEN);
        int needShowArrowHeight = dip2px(getContext(), configBuilder.mViewBorderVERTICAL);
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child.getTag() == null || (Integer) child.getTag() != TYPE_TEXT_NORMAL) {
                continue;
            }
            int cellwidth = child.getMeasuredWidth();//子View的宽
            int cellheight = child.getMeasuredHeight();//子View的高
            // The width is added before the fit test. The gap is added after it, and left is taken
            // from the new total, so the gap ends up before the tag: from a previous right edge R,
            // the tag spans R+gap to R+gap+width.
            usedWidth += cellwidth;
            if (i == 0) {
                usedHeight = cellheight + needShowArrowHeight;
            }
            if (usedWidth + dip2px(getContext(), configBuilder.mTagBorderHor) + dip2px(getContext(), configBuilder.mViewBorderHORIZEN * 2) + rightExpandWidth <= sizeWidth) {
                int left;
                if (i == 0) {
                    usedWidth = usedWidth + needShowArrowWidth;
                    left = usedWidth - cellwidth;
                } else {
                    usedWidth = usedWidth + dip2px(getContext(), configBuilder.mTagBorderHor);
                    left = usedWidth - cellwidth;
                }
                int top = usedHeight - cellheight;
                int right = usedWidth;
                int bottom = usedHeight;
                child.layout(left, top, right, bottom);
            } else {
                if (!needMutiline) {
                    usedHeight = usedHeight + dip2px(getContext(), 15.0f) + cellheight;
                    needMutiline = true;
                } else {
                    usedHeight = usedHeight + dip2px(getContext(), configBuilder.mTagBorderVer) + cellheight;
                }
                usedWidth = needShowArrowWidth;
                int left = usedWidth;
                int top = usedHeight - cellheight;
                int right = usedWidth + cellwidth;
                int bottom = usedHeight;
                child.layout(left, top, right, bottom);
                usedWidth = right;
            }
        }
        // In this mode the arrow is always placed at top-right when it exists.
        int totalRightExpandHeight = rightExpandHeight + dip2px(getContext(), configBuilder.mViewBorderVERTICAL);
        if (rightExpandFrameLayout != null) {
            int left = sizeWidth - rightExpandWidth - needShowArrowWidth;
            int top = dip2px(getContext(), configBuilder.mViewBorderVERTICAL);
            int right = sizeWidth - dip2px(getContext(), configBuilder.mViewBorderHORIZEN);
            int bottom = totalRightExpandHeight;
            rightExpandFrameLayout.layout(left, top, right, bottom);
        }
        // The top divider is bottom-aligned with the arrow, and only when the tags wrapped.
        if (lineView != null && needMutiline) {
            int left = 0;
            int top = totalRightExpandHeight - lineHeight;
            int right = lineWidth;
            int bottom = totalRightExpandHeight;
            lineView.layout(left, top, right, bottom);
        }
        // Margin below the last row, then the bottom divider. Its height is added too, which is 0
        // until showRightImage has measured the lines.
        usedHeight = usedHeight + dip2px(getContext(), DEFAULT_DIVERDER_MARGIN);
        if (bottomLineView != null) {
            int left = 0;
            int top = usedHeight;
            int right = lineWidth;
            int bottom = top + lineHeight;
            bottomLineView.layout(left, top, right, bottom);
        }
        usedHeight += lineHeight;
        return usedHeight;
    }

    @SuppressLint("ResourceAsColor")
    private ViewHolder getViewHolder(final CloudTagConfig config) {
        final View view = mInflater.inflate(configBuilder.mTagResId, null);
        final FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.selector_back_frame);
        final ImageView imageView = (ImageView) view.findViewById(R.id.travel__right_icon);
        // setSelectorBackground below replaces this background whenever config is non-null.
        frameLayout.setBackgroundResource(configBuilder.mBackground);
        final TextView textView = (TextView) view.findViewById(R.id.tag);

        ViewGroup.LayoutParams layoutParams;
        if (configBuilder.mTagSizeMode) {
            layoutParams = textView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = dip2px(getContext(), DEFAULT_TAG_HEIGHT);
        } else {
            layoutParams = textView.getLayoutParams();
            layoutParams.width = dip2px(getContext(), DEFAULT_TAG_WIDTH);
            layoutParams.height = dip2px(getContext(), DEFAULT_TAG_HEIGHT);
        }
        // Text size is applied only with the default layout; a custom layout keeps the size it
        // declares.
        if (configBuilder.mTagResId == DEFAULT_TAG_RESID) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, configBuilder.mTagSize);
        }
        // An initial color; setTags then sets the text color from the config and selection state.
        textView.setTextColor(getResources().getColor(configBuilder.mTagColor));
        textView.setText(config.tagName);
        frameLayout.setLayoutParams(layoutParams);
        setSelectorBackground(config, frameLayout);
        frameLayout.setTag(TYPE_TEXT_NORMAL);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.frameLayout = frameLayout;
        viewHolder.textView = textView;
        viewHolder.imageView = imageView;
        return viewHolder;
    }

    /**
     * StateListDrawable uses the first entry whose states match, so the selected entry takes
     * priority over pressed, and the empty set catches all other states. mutate() lets each tag
     * recolor its own copy without changing the shared resource drawable. Stroke widths are raw
     * pixels. Unparsable colors fall back to black for borders and white for backgrounds.
     */
    private void setSelectorBackground(final CloudTagConfig config, final FrameLayout frameLayout) {
        if (config != null) {
            int clientborderColor;
            if (config.clientBorderColor == null) {
                clientborderColor = getResources().getColor(defautSelectedBorderColor);
            } else {
                clientborderColor = parseColor(config.clientBorderColor, Color.BLACK);
            }

            int normalBorderColor;
            if (config.borderColor == null) {
                normalBorderColor = getResources().getColor(defautNormalBorderColor);
            } else {
                normalBorderColor = parseColor(config.borderColor, Color.BLACK);
            }

            int backgroundColor;
            if (config.backGroundColor == null) {
                backgroundColor = getResources().getColor(DEFAULT_BACKGROUND_COLOR);
            } else {
                backgroundColor = parseColor(config.backGroundColor, Color.WHITE);
            }
            int normalBackground;
            if (config.normalBackGroundColor == null) {
                normalBackground = getResources().getColor(DEFAULT_BACKGROUND_COLOR);
            } else {
                normalBackground = parseColor(config.normalBackGroundColor, Color.WHITE);
            }
            final StateListDrawable stateListDrawable = new StateListDrawable();
            // The drawable named pressed serves the selected state with a 2px stroke, and the one
            // named clicked serves the pressed state.
            final GradientDrawable pressed = (GradientDrawable) getResources().getDrawable(R.drawable.trip_hplus_cloudtag_item_selector).mutate();
            final GradientDrawable clicked = (GradientDrawable) getResources().getDrawable(R.drawable.trip_hplus_cloudtag_item_pressed).mutate();
            final GradientDrawable normal = (GradientDrawable) getResources().getDrawable(R.drawable.trip_hplus_cloudtag_item).mutate();
            final int dpCornerRadius = CloudTagView.dip2px(getContext(), cornerRadius);
            normal.setCornerRadius(dpCornerRadius);
            normal.setBounds(frameLayout.getLeft(), frameLayout.getTop(), frameLayout.getRight(), frameLayout.getBottom());
            normal.setStroke(1, normalBorderColor);
            normal.setColor(normalBackground);

            clicked.setCornerRadius(dpCornerRadius);
            clicked.setBounds(frameLayout.getLeft(), frameLayout.getTop(), frameLayout.getRight(), frameLayout.getBottom());
            clicked.setStroke(1, clientborderColor);
            clicked.setColor(backgroundColor);

            pressed.setCornerRadius(dpCornerRadius);
            pressed.setBounds(frameLayout.getLeft(), frameLayout.getTop(), frameLayout.getRight(), frameLayout.getBottom());
            pressed.setStroke(2, clientborderColor);
            pressed.setColor(backgroundColor);

            stateListDrawable.addState(new int[]{android.R.attr.state_selected}, pressed);
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, clicked);
            stateListDrawable.addState(new int[]{}, normal);
            frameLayout.setBackgroundDrawable(stateListDrawable);
        }

    }

    private void showRightImage(int widthMeasureSpec, int heightMeasureSpec) {
        // Creates the arrow frame and both dividers once, then removes and re-adds them on every
        // measure. This keeps exactly one copy of each, after all the tag children. Collapsed mode
        // uses a 25.5x28dp frame with an 8x4dp down arrow; expanded mode uses a 25.5x36dp frame
        // with an 8x12dp up arrow and 8dp bottom padding.
        if (configBuilder.mShowRightImage) {
            if (rightExpandFrameLayout == null) {
                rightExpandFrameLayout = (FrameLayout) mInflater.inflate(configBuilder.mRightImageResId, null);
            }
            // In the arrow layout, the arrow image uses the same ID as the tag text.
            final ImageView innerImage = (ImageView) rightExpandFrameLayout.findViewById(R.id.tag);
            if (lineView == null) {
                lineView = new ImageView(getContext());
            }
            if (bottomLineView == null) {
                bottomLineView = new ImageView(getContext());
            }
            removeView(rightExpandFrameLayout);
            removeView(lineView);
            removeView(bottomLineView);
            ViewGroup.LayoutParams imageParams = innerImage.getLayoutParams();
            if (configBuilder.mSingleLine) {
                rightExpandFrameLayout.setLayoutParams(new LayoutParams(dip2px(getContext(), DEFAULT_DOWN_ARROW_WIDTH),
                        dip2px(getContext(), DEFAULT_DOWN_ARROW_HEIGHT)));
                rightExpandFrameLayout.setBackgroundResource(R.drawable.trip_hplus_cloudtag_a_down);
                imageParams.width = dip2px(getContext(), EXPAND_IMAGE_WIDTH);
                imageParams.height = dip2px(getContext(), EXPAND_IMAGE_HEIGHT);
                innerImage.setLayoutParams(imageParams);
                if (TextUtils.isEmpty(downIcon)) {
                    innerImage.setImageResource(R.drawable.trip_hplus_cloudtag_down_arrow);
                } else {
                    if (onLoadImgListener != null) {
                        onLoadImgListener.onLoadImg(innerImage, downIcon, R.drawable.trip_hplus_cloudtag_down_arrow);
                    }
                }
                innerImage.setPadding(0, 0, 0, 0);
            } else {
                rightExpandFrameLayout.setLayoutParams(new LayoutParams(dip2px(getContext(), DEFAULT_UP_ARROW_WIDTH),
                        dip2px(getContext(), DEFAULT_UP_ARROW_HEIGHT)));
                rightExpandFrameLayout.setBackgroundResource(R.drawable.trip_hplus_cloudtag_a_up);
                imageParams.width = dip2px(getContext(), EXPAND_IMAGE_WIDTH);
                imageParams.height = dip2px(getContext(), EXPAND_IMAGE_HEIGHT * 3);
                innerImage.setLayoutParams(imageParams);
                if (TextUtils.isEmpty(upIcon)) {
                    innerImage.setImageResource(R.drawable.trip_hplus_cloudtag_up_arrow);
                } else {
                    if (onLoadImgListener != null) {
                        onLoadImgListener.onLoadImg(innerImage, upIcon, R.drawable.trip_hplus_cloudtag_up_arrow);
                    }
                }
                innerImage.setPadding(0, 0, 0, dip2px(getContext(), EXPAND_HEIGHT));
            }
            innerImage.setScaleType(ImageView.ScaleType.FIT_XY);
            // The frame's own children are measured with the parent's specs before the frame
            // itself.
            for (int i = 0; i < rightExpandFrameLayout.getChildCount(); i++) {
                rightExpandFrameLayout.getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
            }
            measureChild(rightExpandFrameLayout, widthMeasureSpec, heightMeasureSpec);
            rightExpandWidth = rightExpandFrameLayout.getMeasuredWidth();
            rightExpandHeight = rightExpandFrameLayout.getMeasuredHeight();
            lineView.setBackgroundResource(R.color.trip_hplus_cloudtag_gray1);
            // Each divider is 1px high and spans the spec width.
            lineView.setLayoutParams(new LayoutParams(sizeWidth, 1));
            measureChild(lineView, widthMeasureSpec, heightMeasureSpec);
            lineWidth = lineView.getMeasuredWidth();
            lineHeight = lineView.getMeasuredHeight();
            bottomLineView.setBackgroundResource(R.color.trip_hplus_cloudtag_gray1);
            bottomLineView.setLayoutParams(new LayoutParams(sizeWidth, 1));
            measureChild(bottomLineView, widthMeasureSpec, heightMeasureSpec);
            addView(lineView);
            addView(bottomLineView);
            addView(rightExpandFrameLayout);
            // Reset on every measure, which replaces the previous listener. Expanding only
            // rebuilds the tags; collapsing first moves the last clicked tag to the front so it
            // stays on the visible line. doMge receives true when the new mode is collapsed.
            rightExpandFrameLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (configBuilder.mSingleLine) {
                        performAsSingleLine(false);
                        if (doMgeListener != null) {
                            doMgeListener.doMge(false);
                        }
                    } else {
                        reSort(tagConfigs, currentConfig);
                        performAsSingleLine(true);
                        if (doMgeListener != null) {
                            doMgeListener.doMge(true);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws only in scroll mode with mShowBottomLine set, across the full content width on the
        // last pixel row.
        super.onDraw(canvas);
        if (configBuilder.mShowBottomLine && configBuilder.mSingleScroll) {
            paint.setColor(getResources().getColor(R.color.trip_hplus_cloudtag_gray1));
            paint.setStrokeWidth(1);
            canvas.drawLine(0, getMeasuredHeight() - 1, getMeasuredWidth(), getMeasuredHeight() - 1, paint);
        }
    }

    private static class ViewHolder {
        public FrameLayout frameLayout;
        public TextView textView;
        public ImageView imageView;
    }

    /**
     * Color strings go through Color.parseColor. The client fields style the selected state and
     * the others the normal state; backGroundColor colors the selected and pressed backgrounds,
     * and normalBackGroundColor the normal one.
     */
    public static class CloudTagConfig {
        public String tagId;
        public String tagName;
        public String backGroundColor;
        public String normalBackGroundColor;
        public String borderColor;
        public String clientBorderColor;
        public String textColor;
        public String clientTextColor;
        public String icon;
    }

    /**
     * The outer view reads these private fields directly. Dimensions are in dp, and the color and
     * layout values are resource IDs.
     */
    public static class CloudTagConfigBuilder {
        private float mTagSize = DEFAULT_TEXT_SIZE;
        private int mTagColor = DEFAULT_TEXT_NORMAL_COLOR;
        private int mBackground = DEFAULT_TEXT_BACKGROUND;
        private int mViewBorderVERTICAL = DEFAULT_VIEW_BORDER_VERTICAL;//整体上下边距
        private int mViewBorderHORIZEN = DEFAULT_VIEW_BORDER_HORIZEN;//整体左右边距
        private int mTagBorderHor = DEFAULT_TEXT_BORDER_HORIZONTAL;//标签之间的水平间距
        private int mTagBorderVer = DEFAULT_TEXT_BORDER_VERTICAL;//标签行之间的垂直间距
        private int mTagResId = DEFAULT_TAG_RESID;
        private int mRightImageResId = DEFAULT_RIGHT_IMAGE;
        private boolean mSingleLine = DEFAULT_SINGLE_LINE;
        private boolean mShowRightImage = DEFAULT_SHOW_RIGHT_IMAGE;
        private boolean mCanTagClick = DEFAULT_CAN_TAG_CLICK;
        private boolean mTagSizeMode = DEFAULT_SPECIFIC_WIDTH;
        private boolean mMultiSelectedMode = DEFAULT_SELECTED_MODE_MULTI;
        private boolean mSingleScroll = DEFAULT_SINGLE_SCROLL;
        private boolean mShowBottomLine = DEFAULT_SHOW_BOTTOM_LINE;


        public CloudTagConfigBuilder() { }

        /**
         * In sp; applied only when the default tag layout is used.
         */
        public CloudTagConfigBuilder setmTagSize(float mTagSize) {
            this.mTagSize = mTagSize;
            return this;
        }

        public CloudTagConfigBuilder setmTagColor(int mTagColor) {
            this.mTagColor = mTagColor;
            return this;
        }

        public CloudTagConfigBuilder setmBackground(int mBackground) {
            this.mBackground = mBackground;
            return this;
        }

        public CloudTagConfigBuilder setmViewBorderHORIZEN(int mViewBorderHORIZEN) {
            this.mViewBorderHORIZEN = mViewBorderHORIZEN;
            return this;
        }

        public CloudTagConfigBuilder setmViewBorderVERTICAL(int mViewBorderVERTICAL) {
            this.mViewBorderVERTICAL = mViewBorderVERTICAL;
            return this;
        }

        public CloudTagConfigBuilder setmTagBorderHor(int mTagBorderHor) {
            this.mTagBorderHor = mTagBorderHor;
            return this;
        }

        public CloudTagConfigBuilder setmTagBorderVer(int mTagBorderVer) {
            this.mTagBorderVer = mTagBorderVer;
            return this;
        }

        public CloudTagConfigBuilder setmTagResId(int mTagResId) {
            this.mTagResId = mTagResId;
            return this;
        }

        public CloudTagConfigBuilder setmRightImageResId(int mRightImageResId) {
            this.mRightImageResId = mRightImageResId;
            return this;
        }

        public CloudTagConfigBuilder setmSingleLine(boolean mSingleLine) {
            this.mSingleLine = mSingleLine;
            return this;
        }

        public CloudTagConfigBuilder setmShowRightImage(boolean mShowRightImage) {
            this.mShowRightImage = mShowRightImage;
            return this;
        }

        public CloudTagConfigBuilder setmCanTagClick(boolean mCanTagClick) {
            this.mCanTagClick = mCanTagClick;
            return this;
        }

        public CloudTagConfigBuilder setmTagSizeMode(boolean mTagSizeMode) {
            this.mTagSizeMode = mTagSizeMode;
            return this;
        }

        public CloudTagConfigBuilder setmMultiSelectedMode(boolean mMultiSelectedMode) {
            this.mMultiSelectedMode = mMultiSelectedMode;
            return this;
        }

        public CloudTagConfigBuilder setmSingleScroll(boolean mSingleScroll) {
            this.mSingleScroll = mSingleScroll;
            return this;
        }

        public CloudTagConfigBuilder setmShowBottomLine(boolean mShowBottomLine) {
            this.mShowBottomLine = mShowBottomLine;
            return this;
        }

        /**
         * Returns this same builder; the context is not read.
         */
        public CloudTagConfigBuilder create(Context context) {
            return this;
        }


    }

    /**
     * A null or empty string returns the default, and so does any exception from Color.parseColor.
     * For example, "#FF0000" gives opaque red, while "abc" throws inside and returns defaultColor.
     */
    public static int parseColor(String colorStr, int defaultColor) {
        int color = defaultColor;
        if (!TextUtils.isEmpty(colorStr)) {
            try {
                color = Color.parseColor(colorStr);
            } catch (Exception ignored) {
            }
        }
        return color;
    }

    /**
     * Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example,
     * 25.5dp at density 3 is 76.5 + 0.5 = 77, and 7dp at density 1.5 is 10.5 + 0.5 = 11.
     */
    public static int dip2px(final Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + HALF_ONE);
    }

    /**
     * Notified after each tap on the arrow, with the mode now in effect.
     */
    public void setDoMgeListener(DoMgeListener listener) {
        this.doMgeListener = listener;
    }

    public interface DoMgeListener {
        public void doMge(boolean isSingle);
    }
}
