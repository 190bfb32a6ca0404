/*
 * Draws one month of a calendar grid by rendering day cells from a BaseCardAdapter into an
 * offscreen Bitmap, then copying that bitmap to the screen. Bitmaps are cached per month
 * (mSection) in a static SparseArray shared by every instance, so a month can be shown again
 * without a full redraw. A full redraw paints the background, the divider and every cell in a
 * seven-column grid. A partial redraw repaints only the cells queued in mCells, which a touch
 * collects for this view and for sibling month views; a static set records which sections were
 * already refreshed. Callers set the adapter and divider state before initArgs, which fixes the
 * rows and height used by onMeasure and onDraw.
 */
package com.meituan.widget.calendarcard.monthcardadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.widget.calendarcard.daycard.BaseDayCard;
import com.meituan.widget.calendarcard.monthcardbackground.MonthCardBackground;
import com.meituan.widget.model.style.GlobalStyle;
import com.meituan.widget.utils.BaseConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CalendarMonthCard extends View {

    private static final String TAG = "CalendarMonthCard";

    private static final int WEEK = 7;

    private static final int DIVIDER_NORMAL = 10; // dp
    private static final int DIVIDER_SMALL = 1; // px

    private final int mColumn = WEEK; // 日历列数

    private int mRow; // 日历行数
    private int mCellHeight; // 每个Cell的高度
    private int mHeight; // 总体高度

    private BaseCardAdapter adapter;

    /**
     * When true, or when no bitmap is cached for this section, onDraw repaints the whole month
     * instead of only the queued cells.
     */
    private boolean mDrawAllCells;
    // 屏幕外Buffer画布
    private Bitmap mOffscreenBuffer;
    // 用于保存月份与画布的Mapping关系
    private static SparseArray<Bitmap> mOffscreenBuffers = new SparseArray<Bitmap>();
    // 用于控制相邻重复更新
    private static Set<Integer> set = new HashSet<Integer>();
    // 离屏Canvas
    private final Canvas mOffscreenCanvas = new Canvas();
    // 单元格的集合
    private List<BaseDayCard> mCells = new ArrayList<BaseDayCard>();
    // 公共画笔引用
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // 月份
    private int mSection;
    // 横式日历
    private boolean mHorizen = false;
    // 月分格渲染器
    private MonthCardBackground mMonthCardBackground;
    // 分隔线是否可见
    private boolean mDividerVisiable = false;

    private int mDividerHeight = 0;
    // 正常状态分隔线高度
    private int mDividerNormal;
    // 最小状态分隔线高度
    private int mDividerSmall;

    private Rect mDividerRect = new Rect();

    // adapter的开始日期
    private Calendar startDate;
    // adapter的结束日期
    private Calendar lastDate;

    public CalendarMonthCard(Context context) {
        super(context);
        init();
    }

    public CalendarMonthCard(Context context, View view) {
        super(context);
        init();
    }

    public CalendarMonthCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CalendarMonthCard(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // 默认分隔线高度
        mDividerNormal = BaseConfig.dp2px(getContext(), DIVIDER_NORMAL);
        mDividerSmall = DIVIDER_SMALL;
    }

    /**
     * Only stores the two heights; mDividerHeight picks one up at the next setDividerVisible call.
     */
    public void setDividerHeight(GlobalStyle.DividerHeight dividerHeight) {
        // 默认分隔线高度
        mDividerNormal = dividerHeight.normal;
        mDividerSmall = dividerHeight.small;
    }

    /**
     * Must run before initArgs, because initArgs adds mDividerHeight into mHeight. A horizontal
     * calendar with the divider hidden gets no divider space at all.
     */
    public void setDividerVisible(boolean visible) {
        mDividerVisiable = visible;
        if (mDividerVisiable) {
            mDividerHeight = mDividerNormal;
        } else {
            mDividerHeight = mDividerSmall;
            if (mHorizen) {
                mDividerHeight = 0;
            }
        }
    }

    /**
     * Pads the adapter's calendar list at both ends and sorts it into date order; an empty or
     * missing adapter hides the view instead.
     */
    public void addExtraData() {
        if (adapter !=null && !adapter.isEmpty()){
            adapter.addHeadExtraData();
            adapter.addTailExtraData();
            Collections.sort(adapter.calendars);
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * 初始化计算所需参数
     */
    public void initArgs(boolean drawAll, boolean isHorizen, int section) {
        // 清空离屏Canvas
        clearOffscreenCanvas();

        mSection = section;
        int count = adapter.getCount();
        // Rounds the cell count up to whole weeks, e.g. 35 cells give 5 rows and 36 give 6.
        mRow = count % WEEK > 0 ? count / WEEK + 1 : count / WEEK;
        if (isHorizen) {
            mHorizen = true;
            mCellHeight = 0;
            // 0或-1都可以
            mHeight = -1;
        } else {
            mCellHeight = adapter.getDayCardHeight(0);
            // For example, 6 rows of 120px with a 30px divider give 750px.
            mHeight = mRow * mCellHeight + mDividerHeight;
        }
        mDrawAllCells = !drawAll;
        // A relayout is requested only when the current height differs from the new mHeight.
        if (drawAll && getHeight() != mHeight) {
            requestLayout();
        }
    }

    private int getCellWidth() {
        return getWidth() / mColumn;
    }

    private int getCellHeight() {
        // In horizontal mode the adapter derives the cell height from the view's current height,
        // so it follows layout changes.
        return mHorizen ? adapter.getDayCardHeight(getHeight()):mCellHeight;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches outside the view bounds map to index -1.
        int pos = parse2CellIndex(event);
        final BaseDayCard cell = adapter.getBaseDayCardInCache(pos);
        boolean consume = false;
        if (cell != null) {
            consume = cell.onTouchEvent(event, this);
            if (consume && event.getAction() == MotionEvent.ACTION_UP) {
                // On a consumed ACTION_UP the touched cell is always queued, and sibling months
                // recompute too, since one selection can change cells in other months.
                preparePartRedraw(cell, true);
                neighborPreparePartRedraw();
            }
        }
        return consume;
    }

    // 解析索引位置
    private int parse2CellIndex(MotionEvent motionEvent) {
        final float x = motionEvent.getX();
        final float y = motionEvent.getY();
        if (x < 0 || x > getWidth() || y < 0 || y > getHeight()) {
            return -1;
        }
        // x over the cell width gives the slot across the week, and y over the cell height gives
        // the week. For example, with 100px cells, 60px rows and a touch at (250, 130), the slots
        // are 2 and 2, giving index 2*7+2 = 16.
        int row = (int) (x / getCellWidth());
        int column = (int) (y / getCellHeight());
        return column * WEEK + row;
    }


    /**
     * The given cell is refreshed and always queued. Every other card saves its old status, is
     * refreshed, and is queued only if its status changed.
     */
    private void preparePartRedraw(BaseDayCard cell, boolean invalidate) {
        // 注意线程安全
        int size = adapter.dayCards.size();
        for (int i = 0; i < size; i++) {
            if (cell != null && cell.getIndex() == i) {
                adapter.updateDayCardStatus(cell);
                mCells.add(cell);
            } else {
                BaseDayCard temp = adapter.dayCards.get(i);
                temp.saveCurrentStatus();
                adapter.updateDayCardStatus(temp);
                if (temp.isStatusChanged()) {
                    mCells.add(temp);
                }
            }
        }

        if (mCells.size() > 0) {
            // 只要有一个Cell发生改变就需要重绘
            mDrawAllCells = false;
            if (invalidate) {
                invalidate();
            }
        }
    }

    // 处理相邻重复更新
    private void neighborPreparePartRedraw() {
        // 相邻赋值重图
        ViewGroup parent = (ViewGroup) getParent();
        int count = parent.getChildCount();
        // Resets the refresh record to this month and every sibling month handled below, so their
        // onDraw calls skip recomputing.
        set.clear();
        set.add(mSection);
        for (int i = 0; i < count; i++) {
            View v = parent.getChildAt(i);
            if (v instanceof CalendarMonthCard) {
                if (v == this) {
                    continue;
                }
                CalendarMonthCard cp = (CalendarMonthCard) v;
                cp.preparePartRedraw(null, true);
                set.add(cp.mSection);
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // This is null the first time a section is drawn, which sends onDraw down the full-redraw
        // branch.
        mOffscreenBuffer = mOffscreenBuffers.get(mSection);
        // 可以保证canvas与Bitmap保持一致
        mOffscreenCanvas.setBitmap(mOffscreenBuffer);
        if (!mDrawAllCells && mOffscreenBuffer != null) {
            // A section not refreshed by the last touch computes its own changed cells here. It
            // does not invalidate, since a draw is already in progress.
            if (!set.contains(mSection)) {
                set.add(mSection);
                preparePartRedraw(null, false);
            }
            // 部分重画
            if (mCells.size() > 0) {
                int size = mCells.size();
                // 局部重画
                for (int i = 0; i < size; i++) {
                    BaseDayCard cell = mCells.get(i);
                    // 局部重画
                    drawDayCard(cell, mOffscreenCanvas, mPaint, true);
                }
                // Emptied so the same cells are not painted again on the next draw.
                mCells.clear();
            }
        } else {
            // 全局重画
            if (maybeAllocateOffscreenBuffer()) {
                // 可以保证canvas， BItmap和matrix保持一致
                mOffscreenCanvas.setBitmap(mOffscreenBuffer);
                addOffscreenBuffers(mSection, mOffscreenBuffer);
            }

            if (mMonthCardBackground == null) {
                mMonthCardBackground = adapter.generaterMonthCardBackground(getContext());
            }

            mMonthCardBackground.setBaseArgs(getWidth(), mHeight, mRow, mColumn, getCellWidth(), getCellHeight());
            // 背景数据的渲染
            mMonthCardBackground.draw(mOffscreenCanvas, mPaint);
            // 分隔线的渲染
            if (mDividerHeight > 0) {
                // The divider takes the bottom mDividerHeight pixels of the month's height,
                // clipped so the background renderer cannot paint outside it.
                mDividerRect.set(0, mHeight - mDividerHeight, getWidth(), mHeight);
                mOffscreenCanvas.save();
                mOffscreenCanvas.clipRect(mDividerRect);
                mMonthCardBackground.drawDivider(mOffscreenCanvas, mPaint, mDividerRect);
                mOffscreenCanvas.restore();
            }
            // 全局渲染
            int count = adapter.getCount();
            int column = 0;
            int row = 0;
            for (int i = 0; i < count; i++) {
                // The column is passed before it is incremented and wraps after seven, so index 7
                // lands at column 0, row 1.
                BaseDayCard dayCard = adapter.getBaseDayCard(getContext(), i, column++, row, getCellWidth(), getCellHeight());
                if (column == WEEK) {
                    column = 0;
                    row++;
                }
                drawDayCard(dayCard, mOffscreenCanvas, mPaint, false);
            }
            mDrawAllCells = false;
        }

        canvas.drawBitmap(mOffscreenBuffer, 0, 0, null);
    }

    // clip属性，在绘制局部需要生效，主要是为了处理边界问题
    private void drawDayCard(BaseDayCard dayCard, Canvas canvas, Paint paint, boolean clip) {
        // Each cell draws in its own coordinates, clipped to its rect. On partial redraws it first
        // clears its area, because the cached bitmap still holds the old cell.
        canvas.save();
        canvas.translate(dayCard.mOffsetX, dayCard.mOffsetY);
        canvas.clipRect(dayCard.mRect);
        if (clip) {
            dayCard.clear(canvas, paint);
        }
        dayCard.draw(canvas, paint);
        canvas.restore();
    }

    // 分配画布资源
    private boolean maybeAllocateOffscreenBuffer() {
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return false;
        }
        // A bitmap is reallocated only when the view size differs from the current one.
        if (mOffscreenBuffer == null || mOffscreenBuffer.getWidth() != width || mOffscreenBuffer.getHeight() != height) {
            // 清空画布和matrix
            clearOffscreenCanvas();
            // 释放之前的Bitmap资源
            freeOffscreenBuffer();
            // 新建一个画布
            mOffscreenBuffer = Bitmap.createBitmap(width, height, adapter.getBitmapQuality());
            return true;
        }
        return false;
    }

    private void freeOffscreenBuffer() {
        if (mOffscreenBuffer != null) {
            mOffscreenBuffer.recycle();
            mOffscreenBuffer = null;
        }
    }

    private void clearOffscreenCanvas() {
        mOffscreenCanvas.setBitmap(null);
        mOffscreenCanvas.setMatrix(null);
    }

    // 销毁所有画布
    public static void freeOffscreenBuffers() {
        int size = mOffscreenBuffers.size();
        for (int i = 0; i < size; i++) {
            Bitmap bitmap = mOffscreenBuffers.valueAt(i);
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        mOffscreenBuffers.clear();
    }

    private void addOffscreenBuffers(int key, Bitmap offscreenBuffer) {
        // SparseArray keys stay sorted, so keyAt(0) is the lowest month and the last key is the
        // highest. When the cache is full, a key below the range evicts the highest month and a
        // key above it evicts the lowest. For example, keys 3 to 6 with a maximum of 4 and a new
        // key of 2 drop 6. A key inside the range evicts nothing.
        if (mOffscreenBuffers.size() == adapter.getMaxOffscreenBuffersSize() &&
                adapter.getMaxOffscreenBuffersSize() >= 4) {
            int min = mOffscreenBuffers.keyAt(0);
            int max = mOffscreenBuffers.keyAt(mOffscreenBuffers.size() - 1);
            Bitmap temp = null;
            if (key < min) {
                if (adapter.activeRecycleBuffer()) {
                    temp = mOffscreenBuffers.get(max);
                }
                mOffscreenBuffers.remove(max);
            } else if (key > max) {
                if (adapter.activeRecycleBuffer()) {
                    temp = mOffscreenBuffers.get(min);
                }
                mOffscreenBuffers.remove(min);
            }
            // The evicted bitmap is recycled only if the adapter asks for active recycling;
            // otherwise it is just dropped from the map.
            if (temp != null) {
                temp.recycle();
            }
        }

        mOffscreenBuffers.put(key, offscreenBuffer);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only unbinds the shared canvas; this section's bitmap stays cached for reuse.
        clearOffscreenCanvas();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A horizontal calendar takes whatever height it is offered, while a vertical one always
        // reports the height computed in initArgs.
        if (mHorizen) {
            mHeight = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mHeight);
    }

    public void setDateDisplay(Calendar calendar, Map priceCalendarModelHashMap) {
        if (adapter != null) {
            // The price data is set before the display month so the adapter can use both when
            // building the month.
            adapter.setData(priceCalendarModelHashMap);
            adapter.setDateDisplay(calendar);
        }
    }

    public void setStyleData(Map styleDataMap) {
        if (adapter != null) {
            adapter.setStyleData(styleDataMap);
        }
    }

    public void setIsHorizen(boolean horizen) {
        mHorizen = horizen;
    }

    public void setStartDate(Calendar startDate) {
        this.startDate = startDate;
        if (this.adapter != null) {
            adapter.setStartDate(startDate);
        }
    }

    public void setLastDate(Calendar lastDate) {
        this.lastDate = lastDate;
        if (this.adapter != null) {
            adapter.setLastDate(lastDate);
        }
    }

    public void setAdapter(BaseCardAdapter adapter) {
        this.adapter = adapter;
    }

}
