/*
 * Draws a line chart with a filled area, four value labels, date labels, a draggable vertical
 * pointer with a node circle, and a bitmap bar under the chart that can be dragged sideways.
 * Layout and paints come from init, and the step sizes and label arrays come from updateDatas,
 * which reads the SclQushiModel. So init must run before updateDatas, and both must run before the
 * view draws or takes touches. onTouchEvent turns finger travel into whole step counts and hands
 * them to the model's move methods. The draw methods read the pointer and bar positions back from
 * the model. onResume starts a thread that calls postInvalidate every 10 ms until onPause clears
 * the shared run flag.
 */
package com.dalritec.libs.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/**
 * Implements Runnable so that run can act as the redraw loop on a worker thread started by
 * onResume.
 */
public class SclQushiView extends View implements Runnable {
    // 外部配置色彩
    public static int COLOR_BASE_BACKGROUND = 0xffffffff;// 基本背景颜色
    /**
     * These static colours are read only inside init, so a change made after init leaves the
     * existing paints unchanged.
     */
    public static int COLOR_DATELABEL = 0xff333333;
    public static int COLOR_PRICELABEL = 0xff333333;
    public static int COLOR_BOUNDS = 0xff333333;
    public static int COLOR_PRICE = 0xff1950DC;
    public static int COLOR_PRICEARE = 0xff9CBBFB;
    public static int COLOR_PRICEPOINTER = 0xfffea50d;
    public static int COLOR_PRICEPOINTER_NODE = 0xfffea50d;

    // 内部维度
    private float TEXTSIZE_DATELABEL = 0;// 日期字号
    /**
     * Zero until init converts the dp sizes to pixels for the current display density.
     */
    private float TEXTSIZE_PRICELABEL = 0;// 价格字号
    private float SIZE_PRICENODE_RADIUS = 0;// 价格点半径

    // 控件宽度,高度
    private float mWidth, mHeight, mBackgroundHeight;
    // 内容区域顶边，底边，左边，右边；周菜单标题顶边，左边，右边；价格标题左边；价格菜单顶边，右
    // 边；时间菜单左边，右边；价格底边；移动条顶边
    private float mContentTop, mContentBottom, mContentLeft, mContentRight, mDatesTop, mMoveBarTop, mMaxDatesTop,
            mDatesLeft, mDatesRight, mPriceLabelsLeft, mPricesLeft, mPriceBottom, mPricePointerTop, mPricePointerBottom;
    // 背景画笔
    private Paint mBackgroundPaint;
    private Paint mBoundsPaint;// 边界线
    private Paint mDateLabelsPaint;// 时间
    private Paint mPriceLabelsPaint;// 价格
    private Paint mPricesPaint;// 价格点
    private Paint mPriceAresPaint;// 价格区域
    private Paint mPricePointerPaint;// 价格指示器
    private Paint mPricePointerNodePaint;// 价格指示器节点
    // 移动条资源
    private Bitmap mBpMoveBar;
    // 移动条宽度(用户移动这个整数倍)
    private float mPriceUnitWidth, mPriceUnitHeight, mMoveBarUnitWidth;
    // 最大日期和日期
    private String[] mMaxDateLabels, mDateLabels;
    // 价格
    private int[] mPriceLabels;
    // 数据model
    private SclQushiModel mQushiModel;
    // 价格点
    private List<Float> mPrices;
    // 价格指示器x坐标
    private float mPricePointerX;

    // 循环
    private boolean run;

    // 手指移动
    private float mPricePointerTouchCount;// 价格指示条当前移动的整数倍
    /**
     * Holds the fractional step count before it is cast to int for the model's move calls.
     */
    private float mMoveBarTouchCount;// 移动条当前移动的整数倍
    /**
     * Anchor x for pointer drags, reset to the finger's x after each applied step.
     */
    private float mPricePointerTouchX;// 价格指示条当前手指触摸点
    private float mMoveBarTouchX;// 移动条当前手指触摸点
    /**
     * Set on ACTION_DOWN inside the plot band, and cleared on up, cancel or outside, or when a
     * move leaves the band.
     */
    private boolean canPricePointer;// 是否可以点击价格指示条
    private boolean canMoveBar;// 是否可以触摸移动条

    // 上下文
    private Context mContext;

    // 构造
    public SclQushiView(Context context) {
        super(context);
        mContext = context;
    }

    public SclQushiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public SclQushiView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    // 绘制计算用的临时值
    private float p1 = 0, p2 = 0, x1 = 0, x2 = 0, y1 = 0, y2 = 0, a = 0,
            b = 0, yfp = 0, yp = 0, py = 0;

    // 初始化
    public void init(SclQushiModel model, Bitmap bpMoveBar) {
        // Everything here is derived from the screen width and density, not from the measured view
        // size, so layout ignores onMeasure.
        mQushiModel = model;
        mBpMoveBar = bpMoveBar;
        TEXTSIZE_DATELABEL = dp2px(mContext, 9.33f);
        TEXTSIZE_PRICELABEL = dp2px(mContext, 9.33f);
        SIZE_PRICENODE_RADIUS = dp2px(mContext, 4);
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // Example: on a 1080 px wide screen at density 3, 20 dp rounds to 60 px, giving a width of
        // 1020.
        mWidth = dm.widthPixels - dp2px(mContext, 20);
        mHeight = dp2px(mContext, 200);
        mBackgroundHeight = mHeight - dp2px(mContext, 36);
        mContentTop = dp2px(mContext, 16.67f);
        mContentBottom = mHeight - dp2px(mContext, 45);
        mContentLeft = dp2px(mContext, 10);
        mContentRight = mWidth - dp2px(mContext, 13.33f);
        // Continuing the example: 30 + 980 - 20 puts the value labels at x = 990, right of the
        // plot's right edge at 980.
        mPriceLabelsLeft = mContentLeft + mContentRight
                - dp2px(mContext, 6.67f);
        mDatesTop = mContentTop - dp2px(mContext, 6.67f);
        mPriceBottom = mContentBottom;
        mDatesLeft = mContentLeft;
        mDatesRight = mContentLeft + mContentRight - dp2px(mContext, 34.67f);
        mPricesLeft = mContentLeft;
        mMoveBarTop = mContentBottom + dp2px(mContext, 13);
        mPricePointerTop = mContentTop;
        mPricePointerBottom = mContentBottom;
        mMaxDatesTop = mMoveBarTop + dp2px(mContext, 28.67f);
        // 初始化背景画笔
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setColor(COLOR_BASE_BACKGROUND);
        // 初始化边界画笔
        mBoundsPaint = new Paint();
        mBoundsPaint.setColor(COLOR_BOUNDS);
        // 初始化时间画笔
        mDateLabelsPaint = new Paint();
        mDateLabelsPaint.setAntiAlias(true);
        mDateLabelsPaint.setColor(COLOR_DATELABEL);
        mDateLabelsPaint.setTextSize(TEXTSIZE_DATELABEL);
        // 初始化价格画笔
        mPriceLabelsPaint = new Paint();
        mPriceLabelsPaint.setAntiAlias(true);
        mPriceLabelsPaint.setColor(COLOR_PRICELABEL);
        mPriceLabelsPaint.setTextSize(TEXTSIZE_PRICELABEL);
        // 价格隆起
        mPricesPaint = new Paint();
        mPricesPaint.setAntiAlias(true);
        mPricesPaint.setColor(COLOR_PRICE);
        // 价格区域
        mPriceAresPaint = new Paint();
        mPriceAresPaint.setAntiAlias(true);
        mPriceAresPaint.setColor(COLOR_PRICEARE);
        // 价格指示器
        mPricePointerPaint = new Paint();
        mPricePointerPaint.setAntiAlias(true);
        mPricePointerPaint.setColor(COLOR_PRICEPOINTER);
        // 价格指示器节点
        mPricePointerNodePaint = new Paint();
        mPricePointerNodePaint.setAntiAlias(true);
        mPricePointerNodePaint.setColor(COLOR_PRICEPOINTER_NODE);
    }

    // 重新计算所有数值
    public void updateDatas() {
        // Divides the plot width by dayCount - 1 so that the first sample sits on the left edge
        // and the last on the right; 950 px over 31 days gives about 31.67 px per step.
        mPriceUnitWidth = (mContentRight - mContentLeft)
                / (mQushiModel.getDayCount() - 1);
        // Four labels give three gaps, which drawBounds and drawPriceLabels assume.
        mPriceUnitHeight = (mContentBottom - mContentTop)
                / (mQushiModel.getPriceLabels().length - 1);
        // The track is the full screen width minus the bitmap width, shared among the hidden days,
        // so the bar's right edge reaches the track end at the last position; (1080 - 120) / (91 -
        // 31) gives 16 px per step.
        mMoveBarUnitWidth = (mWidth + dp2px(mContext, 20) - mBpMoveBar
                .getWidth())
                / (mQushiModel.getAllDayCount() - mQushiModel.getDayCount());
        mMaxDateLabels = mQushiModel.getMaxDateLabels();
        mDateLabels = mQushiModel.getDateLabels();
        mPriceLabels = mQushiModel.getPriceLabels();
        mPrices = mQushiModel.getPrices();
        // Value per pixel: labels from 400 down to 100 over a 300 px plot give 1.0, which
        // getYForPrice divides by.
        yp = (mPriceLabels[0] - mPriceLabels[mPriceLabels.length - 1])
                / (mContentBottom - mContentTop);
    }

    // 触摸
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The raw action is not masked, so secondary-finger actions match no case and are simply
        // consumed.
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (mQushiModel != null) {
                    // The hit band is the bitmap height plus 10 px above and below.
                    if (y > mMoveBarTop - 10
                            && y < mMoveBarTop + mBpMoveBar.getHeight() + 10) {
                        // Tests against the bar's current left edge, position times unit width,
                        // which is the same x that drawMoveBar uses.
                        if (x > mQushiModel.getMoveBarPosition()
                                * mMoveBarUnitWidth
                                && x < mQushiModel.getMoveBarPosition()
                                * mMoveBarUnitWidth
                                + mBpMoveBar.getWidth()) {
                            canMoveBar = true;
                            mMoveBarTouchX = x;
                        }
                    } else if (y > mPricePointerTop && y < mPricePointerBottom) {
                        canPricePointer = true;
                        // Signed step distance from the pointer x stored by the last
                        // drawPricePointer call.
                        mPricePointerTouchCount = (x - mPricePointerX)
                                / mPriceUnitWidth;
                        if (mPricePointerTouchCount > 0) {
                            // A remainder over half a step adds one before truncation: with a 30
                            // px step, a tap 80 px right gives 2.67, the remainder 20 exceeds 15,
                            // so 3.67 truncates to 3 steps.
                            if (Math.abs(x - mPricePointerX) % mPriceUnitWidth > mPriceUnitWidth / 2) {
                                mPricePointerTouchCount += 1;
                            }
                            mQushiModel
                                    .movePricePointerToNext((int) mPricePointerTouchCount);
                        } else {
                            if (Math.abs(x - mPricePointerX) % mPriceUnitWidth > mPriceUnitWidth / 2) {
                                mPricePointerTouchCount -= 1;
                            }
                            // The count is zero or negative here, so negating it gives the step
                            // count back; a tap exactly on the pointer passes 0.
                            mQushiModel
                                    .movePricePointerToPrevious(-(int) mPricePointerTouchCount);
                        }
                        mPricePointerTouchX = x;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (canMoveBar) {
                    // Leaving the band ends both drags and clears all touch state, so a new
                    // ACTION_DOWN is needed to drag again.
                    if (y <= mMoveBarTop - 10
                            || y >= mMoveBarTop + mBpMoveBar.getHeight() + 10) {
                        mPricePointerTouchCount = 0;
                        mMoveBarTouchCount = 0;
                        mPricePointerTouchX = 0;
                        mMoveBarTouchX = 0;
                        canPricePointer = false;
                        canMoveBar = false;
                    } else {
                        // Nothing moves until the finger has travelled at least one full step. A
                        // remainder over a third of a step rounds up: with 16 px steps, 40 px
                        // gives 2.5, the remainder 8 exceeds 5.33, so 3 steps are taken.
                        if (x - mMoveBarTouchX >= mMoveBarUnitWidth) { // 向右软移动
                            mMoveBarTouchCount = (x - mMoveBarTouchX)
                                    / mMoveBarUnitWidth;
                            if ((x - mMoveBarTouchX) % mMoveBarUnitWidth > mMoveBarUnitWidth / 3) {
                                mMoveBarTouchCount += 1;
                            }
                            mQushiModel
                                    .moveBarToNext((int) mMoveBarTouchCount);
                            // The anchor jumps to the finger, so any leftover distance is dropped
                            // rather than carried into the next move.
                            mMoveBarTouchX = x;
                        } else if (x - mMoveBarTouchX <= -mMoveBarUnitWidth) {
                            mMoveBarTouchCount = (mMoveBarTouchX - x)
                                    / mMoveBarUnitWidth;
                            if ((mMoveBarTouchX - x) % mMoveBarUnitWidth > mMoveBarUnitWidth / 3) {
                                mMoveBarTouchCount += 1;
                            }
                            mQushiModel
                                    .moveBarToPrevious((int) mMoveBarTouchCount);
                            mMoveBarTouchX = x;
                        }
                    }
                }
                if (canPricePointer) {
                    if (y <= mPricePointerTop || y >= mPricePointerBottom) {
                        mPricePointerTouchCount = 0;
                        mMoveBarTouchCount = 0;
                        mPricePointerTouchX = 0;
                        mMoveBarTouchX = 0;
                        canPricePointer = false;
                        canMoveBar = false;
                    } else {
                        if (x - mPricePointerTouchX >= mPriceUnitWidth) { // 向右软移动
                            mPricePointerTouchCount = (x - mPricePointerTouchX)
                                    / mPriceUnitWidth;
                            // Pointer drags round up from a fifth of a step, more eagerly than the
                            // bar's third.
                            if ((x - mPricePointerTouchX) % mPriceUnitWidth > mPriceUnitWidth / 5) {
                                mPricePointerTouchCount += 1;
                            }
                            mQushiModel
                                    .movePricePointerToNext((int) mPricePointerTouchCount);
                            mPricePointerTouchX = x;
                        } else if (x - mPricePointerTouchX <= -mPriceUnitWidth) {
                            mPricePointerTouchCount = (mPricePointerTouchX - x)
                                    / mPriceUnitWidth;
                            if ((mPricePointerTouchX - x) % mPriceUnitWidth > mPriceUnitWidth / 5) {
                                mPricePointerTouchCount += 1;
                            }
                            mQushiModel
                                    .movePricePointerToPrevious((int) mPricePointerTouchCount);
                            mPricePointerTouchX = x;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // Up, cancel and outside all clear the drag state and notify the model, whether or
                // not a drag had started.
                mPricePointerTouchCount = 0;
                mMoveBarTouchCount = 0;
                mPricePointerTouchX = 0;
                mMoveBarTouchX = 0;
                canPricePointer = false;
                canMoveBar = false;
                mQushiModel.onTouchUp();
                break;
        }
        // Returning true for every event keeps the gesture, so later move and up events arrive
        // here.
        return true;
    }

    // 绘制边界线
    private void drawBounds(Canvas canvas) {
        // Draws the outer rectangle of the plot.
        canvas.drawLine(mContentLeft, mContentTop, mContentRight, mContentTop,
                mBoundsPaint);
        canvas.drawLine(mContentLeft, mContentBottom, mContentRight,
                mContentBottom, mBoundsPaint);
        canvas.drawLine(mContentLeft, mContentTop, mContentLeft, mContentBottom,
                mBoundsPaint);
        canvas.drawLine(mContentRight, mContentTop, mContentRight,
                mContentBottom, mBoundsPaint);
        // The two inner lines at one and two unit heights match the four value labels.
        canvas.drawLine(mContentLeft, mContentTop + mPriceUnitHeight,
                mContentRight, mContentTop + mPriceUnitHeight, mBoundsPaint);
        canvas.drawLine(mContentLeft, mContentTop + mPriceUnitHeight * 2,
                mContentRight, mContentTop + mPriceUnitHeight * 2, mBoundsPaint);
    }

    // 绘制时间标签
    private void drawDateLabels(Canvas canvas) {
        // Uses only entries 0 and 1 of each label array. The outer pair sits below the bar at raw
        // pixel offsets from the view edges.
        canvas.drawText(mMaxDateLabels[0], 6, mMaxDatesTop,
                mDateLabelsPaint);
        canvas.drawText(mMaxDateLabels[1], mWidth - 15, mMaxDatesTop,
                mDateLabelsPaint);
        canvas.drawText(mDateLabels[0], mDatesLeft, mDatesTop,
                mDateLabelsPaint);
        canvas.drawText(mDateLabels[1], mDatesRight, mDatesTop,
                mDateLabelsPaint);
    }

    // 绘制价格标签
    private void drawPriceLabels(Canvas canvas) {
        // Baseline offsets of 10, 5, 5 and 0 raw pixels keep the top label below the top border;
        // the fourth label lands on contentTop + 3 unit heights, which is the plot bottom only
        // when there are four labels.
        canvas.drawText(String.valueOf(mPriceLabels[0]), mPriceLabelsLeft,
                mContentTop + 10, mPriceLabelsPaint);
        canvas.drawText(String.valueOf(mPriceLabels[1]), mPriceLabelsLeft,
                mContentTop + mPriceUnitHeight + 5, mPriceLabelsPaint);
        canvas.drawText(String.valueOf(mPriceLabels[2]), mPriceLabelsLeft,
                mContentTop + mPriceUnitHeight * 2 + 5, mPriceLabelsPaint);
        canvas.drawText(String.valueOf(mPriceLabels[3]), mPriceLabelsLeft,
                mContentTop + mPriceUnitHeight * 3, mPriceLabelsPaint);
    }

    // 通过某点价格值计算出当前点的Y值
    private float getYForPrice(float price) {
        // Distance above the lowest label in pixels: with a value of 1.0 per pixel, 250 against a
        // lowest label of 100 gives 150, drawn at bottom minus 150.
        yfp = (price - mPriceLabels[mPriceLabels.length - 1])
                / yp;
        return mPriceBottom - yfp;
    }

    // 绘制曲线
    private void drawPrices(Canvas canvas) {
        // Each adjacent pair of samples forms one segment, so n samples give n - 1 segments;
        // sample i sits at x = left + i times the unit width.
        for (int i = 0; i < mPrices.size() - 1; i++) {
            p1 =  (mPrices.get(i));
            p2 =  (mPrices.get(i + 1));
            x1 = mPricesLeft + mPriceUnitWidth * i;
            x2 =  (mPricesLeft + mPriceUnitWidth * (i + 1));
            y1 =  (getYForPrice(p1));
           y2 =  (getYForPrice(p2));
            // Slope of the segment in pixels.
            a =
                    ((y2 -
                            y1) / (x2 -
                            x1));
            // Intercept from the two endpoints, equal to y1 - a * x1 rearranged, so that a * x + b
            // passes through both points.
            b =  ((x1 *
                            y2 - x2 * y1) /
                            (x1 - x2));
            // Fills under the segment with one-pixel vertical lines from the bottom to the line
            // for each whole x in [x1, x2). This runs before the stroke so the curve is drawn on
            // top.
            for (int j = (int) x1; j < (int) x2; j++) {
                py =  (a * j + b);
                canvas.drawLine(j, mPriceBottom, j, py,
                        mPriceAresPaint);
            }
            // 开始绘制
            canvas.drawLine(x1, y1, x2, y2,
                    mPricesPaint);
        }
    }

    // 绘制移动条
    private void drawMoveBar(Canvas canvas) {
        // The left edge starts at view x = 0, so the track spans the full screen width used in
        // updateDatas.
        canvas.drawBitmap(mBpMoveBar, mQushiModel.getMoveBarPosition()
                * mMoveBarUnitWidth, mMoveBarTop, null);
    }

    // 绘制价格指示器
    private void drawPricePointer(Canvas canvas) {
        // Stored so that ACTION_DOWN measures taps from the position drawn last.
        mPricePointerX = mContentLeft + mQushiModel.getPricePointerPosition()
                * mPriceUnitWidth;
        // Three one-pixel lines at x - 1, x and x + 1 give a pointer three pixels wide.
        canvas.drawLine(mPricePointerX, mPricePointerTop, mPricePointerX,
                mPricePointerBottom, mPricePointerPaint);
        canvas.drawLine(mPricePointerX - 1, mPricePointerTop,
                mPricePointerX - 1, mPricePointerBottom, mPricePointerPaint);
        canvas.drawLine(mPricePointerX + 1, mPricePointerTop,
                mPricePointerX + 1, mPricePointerBottom, mPricePointerPaint);
        // The node sits at the model's node value, mapped to y in the same way as the curve.
        canvas.drawCircle(
                mPricePointerX,
                getYForPrice(mQushiModel.getPriceNodePrice()),
                SIZE_PRICENODE_RADIUS, mPricePointerNodePaint);
    }

    // 线程
    @Override
    public void run() {
        // postInvalidate can be called from this non-UI thread and queues a redraw about every 10
        // ms. An interrupt is ignored and the loop keeps going while run stays true.
        while (run) {
            postInvalidate();

            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
        }
    }

    // 绘制
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background covers only mBackgroundHeight, and the draw order sets the layering: fill
        // and curve, then the pointer, then labels and bounds, with the bar last.
        canvas.drawRect(0, 0, mWidth, mBackgroundHeight,
                mBackgroundPaint);
        drawDateLabels(canvas);
        drawPrices(canvas);
        drawPricePointer(canvas);
        drawPriceLabels(canvas);
        drawBounds(canvas);
        drawMoveBar(canvas);
    }

    // 启动
    public void onResume() {
        // 开始循环
        run = true;
        // Each call starts another thread, and all of them stop once onPause clears the flag.
        new Thread(this).start();
    }

    // 停止
    public void onPause() {
        // 停止循环
        run = false;
    }

    // dp2px
    private static int dp2px(Context context, float dpVal) {
        // Adding 0.5 before truncation rounds positive values to the nearest pixel: 9.33 dp at
        // density 3 gives 27.99 + 0.5, which becomes 28.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpVal * scale + 0.5f);
    }
}
