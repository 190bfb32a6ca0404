/*
 * Represents one day cell of a month calendar that is painted onto a shared canvas instead of
 * being its own view. A container gives each card its grid slot through setBaseArgs, hands it a
 * date, a price model and a style, and forwards touch events to onTouchEvent. onTouchEvent turns a
 * tap into a toggle of the clicked flag and fires the click callbacks. Subclasses supply clear and
 * draw. saveCurrentStatus and isStatusChanged let the container compare the selected, clicked and
 * enable flags with a saved snapshot to decide whether the card must be redrawn.
 */
package com.meituan.widget.calendarcard.daycard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AlphaAnimation;

import com.meituan.widget.calendarcard.monthcardadapter.CalendarMonthCard;
import com.meituan.widget.interfaces.OnCardClick;
import com.meituan.widget.interfaces.OnPreCalendarClick;
import com.meituan.widget.model.PriceCalendarModel;
import com.meituan.widget.model.SelectedMessage;
import com.meituan.widget.model.style.DayStyle;
import com.meituan.widget.utils.BaseConfig;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public abstract class BaseDayCard {
    protected final static int ANIM_ALPHA_DURATION = 50; // 动画过程，ms
    protected final static int SELECTED_IMG_WIDHT = 20; // 小圈圈的大小，dp
    protected final static int SELECTED_IMG_HEIGHT = 18; // 小圈圈的大小，dp
    protected final static float STROKE_WIDTH = 0.5f;//描边的宽度
    protected final static float SELECTED_STROKE_WIDTH = 1.5f;//Card选中时，被描边的宽度
    protected final static float SELECTED_RADIUS_DP = 2.0f;//Card选中时，被描边的圆角半径，dp
    protected final static int WIDTH_REST_COUNT_RECT = 14;//剩余量区域宽度，dp


    /**
     * Position of the card in its container, assigned only through setBaseArgs.
     */
    public int mIndex;

    public final Rect mRect = new Rect(); // 这个Rect，限定本Card的边界，onDrow的画图，不能画出这个Rect；
    public int mCellX; // X坐标
    public int mCellY; // Y坐标
    public int mWidth; // 宽度
    public int mHeight; // 高度
    protected Context mContext; // Context

    /**
     * Pixel offset of the card's top-left corner inside the month card, derived in setBaseArgs as
     * cell index times cell size.
     */
    public int mOffsetX;
    public int mOffsetY;

    /**
     * Scratch rectangle reused by getGlobalVisibleRect and created lazily on its first call.
     */
    private Rect mRectTemp;

    protected PriceCalendarModel priceCalendarModel;
    protected SelectedMessage selectedMessage;// 选择的模型
    protected DayStyle dayStyle;

    // 具体数据

    public DayStyle getDayStyle() {
        return dayStyle;
    }

    /**
     * Held as a private clone: setData stores a copy and getDate hands out a copy, so neither
     * side's later changes reach the other. A null date means an empty cell, and doItemClick then
     * reports nothing.
     */
    protected Calendar currentCalendar;
    // 回调
    protected OnCardClick onCardClick = null;
    protected OnPreCalendarClick onPreCalendarClick = null;

    /* --------------- 判断是否需要刷新的标志 Start -------------*/
    /**
     * 是否选中
     */
    protected boolean mIsSelected = false;
    /**
     * 是否被点击，持有点击状态的值
     */
    protected boolean mIsClicked = false;

    /**
     * Snapshot written by saveCurrentStatus; isStatusChanged compares the live flags against
     * these.
     */
    protected boolean mIsSelectedLast = false;
    /**
     * 是否被点击，持有点击状态的值
     */
    protected boolean mIsClickedLast = false;

    protected SelectedMessage selectedMessageLast;//上一个选择的模型

    protected boolean mIsEnableLast = false;//上一个是否可以点击的值
    /* --------------- 用于是否需要刷新的标志 End -------------*/

    // 判断点击和拖动的标志
    protected boolean mIsActionDown = true;
    /**
     * Y of the last ACTION_DOWN; onTouchEvent uses it with mIsActionDown to tell a tap from a
     * vertical drag.
     */
    protected float tmpStartY = 0.0f;

    public BaseDayCard(Context context) {
        mContext = context;
    }

    public void setOnPreCalendarClick(OnPreCalendarClick onPreCalendarClick) {
        this.onPreCalendarClick = onPreCalendarClick;
    }

    /**
     * @return context环境变量
     */
    public final Context getContext() {
        return mContext;
    }

    /**
     * @return index序号
     */
    public final int getIndex() {
        return mIndex;
    }

    /**
     * @param cellX 列
     * @param cellY 行
     * @param width 宽
     * @param height 高
     */
    public void setBaseArgs(int index, int cellX, int cellY, int width, int height) {
        mIndex = index;
        mCellX = cellX;
        mCellY = cellY;
        mWidth = width;
        mHeight = height;
        // mRect is in the card's own coordinates and always starts at 0,0; the position inside the
        // month card is kept in the offsets instead.
        mRect.set(0, 0, mWidth, mHeight);
        // Example: width 100, height 80, cellX 2 and cellY 1 give offsets 200 and 80.
        mOffsetX = mCellX * mWidth;
        mOffsetY = mCellY * mHeight;
    }

    public void setSelectedMessage(SelectedMessage selectedMessage) {
        this.selectedMessage = selectedMessage;
    }

    public SelectedMessage getSelectedMessage() {
        return this.selectedMessage;
    }

    protected static void startAlphaAnimIn(View view) {
        // Fades from half to full opacity over ANIM_ALPHA_DURATION ms, starting immediately.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
        alphaAnimation.setDuration(ANIM_ALPHA_DURATION);
        alphaAnimation.startNow();
        view.startAnimation(alphaAnimation);
    }

    public Calendar getDate() {
        return currentCalendar == null ? null : (Calendar) currentCalendar.clone();
    }

    public void setPriceCalendarModel(PriceCalendarModel priceCalendarModel) {
        if (priceCalendarModel != null) {
            // Keeps the model's clone() result, not the caller's reference.
            this.priceCalendarModel = priceCalendarModel.clone();
        } else {
            this.priceCalendarModel = null;
        }
    }

    public void setDayStyle(DayStyle style) {
        if (style != null) {
            this.dayStyle = style.clone();
        } else {
            this.dayStyle = null;
        }
    }


    /**
     * 实现时要完全清空一次画面
     */
    public abstract void clear(Canvas canvas, Paint paint);

    /**
     * 与setData不同，setData只是更换数据，draw不会同时改变
     */
    public abstract void draw(Canvas canvas, Paint paint);

    public void setData(Calendar date) {
        if (date == null)
            currentCalendar = null;
        else
            currentCalendar = (Calendar) date.clone();
    }

    public PriceCalendarModel getPriceCalendarModel() {
        return priceCalendarModel;
    }

    public void setOnCardClick(OnCardClick onCardClick) {
        this.onCardClick = onCardClick;
    }

    public void doItemClick() {
        // A click is reported only when a listener is set and the card has a date, so empty cells
        // stay silent.
        if (onCardClick != null && currentCalendar != null) {
            onCardClick.onClick(this);
        }
    }

    /**
     * 获取日历Card相对于整个屏幕的可视矩形
     *
     * @param rect
     */
    public void getGlobalVisibleRect(Rect rect) {
        //优化，不需要局部频繁创建
        if (mRectTemp == null) {
            mRectTemp = new Rect();
        }
        // The month card reference is stored only by a click in onTouchEvent; before that, or once
        // the month card has been collected, rect is left unchanged.
        if (null != mCalendarMonthCard) {
            CalendarMonthCard calendarMonthCard = mCalendarMonthCard.get();
            if (null != calendarMonthCard) {
                calendarMonthCard.getGlobalVisibleRect(mRectTemp);
                // The top is the month card's global top plus this card's offset, minus the local
                // visible top, which removes the part scrolled out of view. Example: global top
                // 300, mOffsetY 160 and local top 40 give 420. The left edge is the plain
                // mOffsetX.
                mRectTemp.top += mOffsetY;
                int deltaOffY = mRectTemp.top;
                calendarMonthCard.getLocalVisibleRect(mRectTemp);
                deltaOffY -= mRectTemp.top;
                mRectTemp.set(mOffsetX, deltaOffY, mOffsetX + mWidth, deltaOffY + mHeight);
                rect.set(mRectTemp);
            }
        }
    }

    /**
     * 设置一个本Card的一个弱引用
     *
     * @param calendarMonthCard
     */
    private void setCalendarMonthCard(CalendarMonthCard calendarMonthCard) {
        // Builds a new reference only when none is held, the old target is gone, or a different
        // month card is passed; for the same card the existing reference is kept.
        if (null == mCalendarMonthCard || null == mCalendarMonthCard.get()) {
            mCalendarMonthCard = new WeakReference<>(calendarMonthCard);
        } else {
            if (mCalendarMonthCard.get() != calendarMonthCard) {
                mCalendarMonthCard.clear();
                mCalendarMonthCard = new WeakReference<>(calendarMonthCard);
            }
        }
    }


    /**
     * Weak, so a card never keeps its month card alive.
     */
    private WeakReference<CalendarMonthCard> mCalendarMonthCard;

    /**
     * 获取滑动阈值，如果子类没有单独实现，就会使用系统的阈值
     *
     * @return
     */
    protected int getTouchSlop() {
        // Zero means no custom value, and onTouchEvent then uses the platform's scaled touch slop;
        // subclasses return a positive pixel count to override it.
        return 0;
    }

    public boolean onTouchEvent(MotionEvent event, CalendarMonthCard calendarMonthCard) {
        // Without a model, or with a disabled one, every event returns false. An enabled card
        // returns true for every event, so it keeps the whole gesture.
        if (priceCalendarModel != null && priceCalendarModel.isEnable()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mIsActionDown = true;
                tmpStartY = event.getY();
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                int slop = getTouchSlop();
                if (slop <= 0) {
                    // Example: with a slop of 8 px, a down at y 100 and a move to y 109 differ by
                    // 9, so the gesture becomes a drag and ACTION_UP won't click.
                    slop = ViewConfiguration.get(calendarMonthCard.getContext()).getScaledTouchSlop();
                }
                if (Math.abs(event.getY() - tmpStartY) > slop) {
                    mIsActionDown = false;
                }
            }
            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                // A cancelled gesture can never end in a click.
                mIsActionDown = false;
            }
            if (event.getAction() == MotionEvent.ACTION_UP && mIsActionDown) {
                if (null != onPreCalendarClick) {
                    // If the pre-click listener returns true, it vetoes the click before the
                    // clicked flag changes, and the event is reported as not handled.
                    if (onPreCalendarClick.onClick(this)) {
                        return false;
                    }
                }

                // Each accepted tap toggles the clicked state, so a second tap on the same card
                // clears it.
                if (mIsClicked) {
                    mIsClicked = false;
                } else {
                    mIsClicked = true;
                }
                // This comes before doItemClick, so getGlobalVisibleRect can already find the
                // month card inside the click callback.
                setCalendarMonthCard(calendarMonthCard);//给本Card设置一个默认（CalendarMonthCard）的touch
                doItemClick();
            }
            return true;
        }
        return false;
    }

    protected Bitmap getBitMap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Uses ARGB_8888 when the drawable may be translucent and RGB_565 only for opaque ones.
        // The bitmap has the drawable's intrinsic size, while the drawable is drawn into a 20 by
        // 18 dp box. Each call returns a new bitmap owned by the caller.
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, BaseConfig.dp2px(getContext(), SELECTED_IMG_WIDHT), BaseConfig.dp2px(getContext(), SELECTED_IMG_HEIGHT));
        drawable.draw(canvas);

        return bitmap;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.mIsSelected = isSelected;
    }

    public boolean isClicked() {
        return mIsClicked;
    }

    public void setIsClicked(boolean isClicked) {
        this.mIsClicked = isClicked;
    }

    /**
     * save current state of Card
     */
    public void saveCurrentStatus() {
        // The message reference is saved as well, but isStatusChanged compares only the three
        // flags.
        this.mIsSelectedLast = this.mIsSelected;
        this.mIsClickedLast = this.mIsClicked;
        this.selectedMessageLast = this.selectedMessage;
        // With no model, the previous enable value stays as it was.
        if (null != priceCalendarModel) {
            this.mIsEnableLast = this.priceCalendarModel.isEnable();
        }
    }

    /**
     * @return boolean Card是否需要刷新
     */
    public boolean isStatusChanged() {
        boolean enableChanged = false; // 模型中可点击标志是否已经改变
        if (null != priceCalendarModel) {
            // Without a model, the enable flag never counts as changed.
            enableChanged = mIsEnableLast == priceCalendarModel.isEnable() ? false : true;
        }
        return mIsSelectedLast != mIsSelected
                || mIsClickedLast != mIsClicked
                || enableChanged;
    }
}
