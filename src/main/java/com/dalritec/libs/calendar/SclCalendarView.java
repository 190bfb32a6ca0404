/*
 * Shows a vertically scrollable calendar grid of 100 rows by 7 columns on a SurfaceView, drawn by
 * its own render thread. surfaceChanged works out the cell size, then resetItemRowLineY fills
 * every DayItem with a date and a pixel rectangle. Touch drags and the Decelerator's fling thread
 * both go through moveView, which shifts every rectangle and asks for frames through
 * startDrawView. The render thread draws only while the mCanDrawView and mCanDrawViewCount flags
 * ask for it, so the UI thread, the fling thread and the render thread all share the grid arrays
 * and these flags. Taps select days into mSelectedDays and report through DateListener.
 */
package com.dalritec.libs.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.Calendar;

public class SclCalendarView extends SurfaceView implements SurfaceHolder.Callback {
	private SurfaceHolder mHolder;
	private SurfaceThread mSurfaceThread;
	private int mWidth, mHeight;
	private DisplayMetrics mDisplayMetrics;

    /**
     * The grid holds ROW_COUNT * COL_COUNT = 700 cells, built once per reset; scrolling moves
     * their rectangles but never changes their dates.
     */
    public static final int ROW_COUNT = 100;
    public static final int COL_COUNT = 7;
	/**
	 * Static, so every instance shares it: the row placed directly under the week header on reset,
	 * 10 when earlier days may be selected and 0 otherwise.
	 */
	public static int FIRST_ROW = 0;
    public static final String TODAY_TEXT = "今天";
    public static final String[] WeekLabel = new String[] { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
    private boolean mCanSelectBeforeToday;
    private boolean mCanMultiSelect;
    private int mMaxShowRowCount;
    private int mMaxDrawDayItemCount;
    private boolean mShowTodayBackgroundColor;

	/**
	 * These colours are copied into the paints in init, so later changes reach existing views only
	 * through BASE_BACKGROUND_COLOR, which the render thread also reads on each frame.
	 */
	public static int BASE_BACKGROUND_COLOR = 0xFFFFFFFF;
	public static int WEEK_LABEL1_COLOR = 0xFF33B5E5;
	public static int WEEK_LABEL2_COLOR = 0xFF33B5E5;
	public static int WEEK_LABEL_BOTTOM_LINE_COLOR = 0xFF33B5E5;
	public static int ITEM_COL_LINE_COLOR = 0xFFCCCCCC;
	public static int ITEM_ROW_LINE_COLOR = 0xFFCCCCCC;
	public static int CURR_MONTH_ITEM_COLOR = 0xFFF2F2F2;
	public static int OTHER_MONTH_ITEM_COLOR = 0x00000000;
	public static int TODAY_ITEM_COLOR = 0xFF33B5E5;
	public static int ITEM_TEXT_COLOR = 0xFFAAAAAA;
	public static int CURRENT_ITEM_TEXT_COLOR = 0xFF333333;
	public static int TODAY_ITEM_TEXT_COLOR = 0xFFFFFFFF;
	public static int SELECTED_ITEM_COLOR = 0xFFFAC67B;
	public static int UNSELECT_ITEM_TEXT_COLOR = 0xFFAAAAAA;
    /**
     * Cell height is cell width times this ratio, e.g. a 150 px wide cell is 225 px tall.
     */
    public static float ITEM_ASPECT_RATIO = 1.5f;
	public static int WEEK_LABEL_TOP = 5;
	public static int WEEK_LABEL_BOTTOM = 5;
    public static int WEEK_LABEL_SIZE = 14;
    public static int ITEM_TEXT_SIZE = 16;
    private int mWeekLabelTextSize;
    private int mItemTextSize;

	private Paint mWeekBackgroundPaint;
	private Paint mWeekLabelPaint1;
	private Paint mWeekLabelPaint2;
	private Paint mWeekBottomLinePaint;
	private Paint mItemColLinePaint;
	private Paint mItemRowLinePaint;
	private Paint mCurrMonthItemPaint;
	private Paint mOtherMonthItemPaint;
	private Paint mTodayItemPaint;
	private Paint mTodayItemTextPaint;
	private Paint mItemPaint;
	private Paint mCurrentItemPaint;
	private Paint mSelectedItemPaint;
	private Paint mUnselectItemTextPaint;
	private float mWeekLabelTextY;
	private float mWeekLabelBottomLineY;
	private float[] mWeekLabelTextX;
	private float[] mItemRowLineY;
	private float[] mItemColLineX;
	private float mItemWidth;
    private float mItemHeight;
	/**
	 * Cell at row r and column c is index r * COL_COUNT + c; column c always matches DAY_OF_WEEK -
	 * 1, so column 0 is Sunday.
	 */
	private DayItem[] mDayItems;
    private float mMaxItemY;
	
	private int mCurrYear;
	private int mCurrMonth;

    private DateListener mDateListener;

    private float mTouchDownX;
    private float mTouchDownY;
    /**
     * Vertical scroll offset of row 0 relative to its reset position; moveView keeps it between
     * -mMaxItemY and 0.
     */
    private float mFirstItemTopY;
    /**
     * Despite its name, after each move this holds the Y of the event before the latest one, so
     * ACTION_UP can measure the last step only.
     */
    private float mFirstTouchDownY;

    /**
     * Set from the UI and fling threads and read by the render thread; the count keeps a few
     * frames coming after each request.
     */
    private boolean mCanDrawView;
    private int mCanDrawViewCount;

    public static class DayItem {
        public boolean isSelected;
        public int day;
        public int month;
        public int week;
        public boolean isToday;
        public boolean isCurrMonth;
        public float left;
        public float top;
        public float textLeft;
        public float textTop;
        public int year;
        public float bottom;
        public float right;
        public boolean isBeforeToday;

        /**
         * Moves only vertically; left and right never change after a reset.
         */
        public void updatePosition(float move, float itemHeight) {
            top += move;
            bottom = top + itemHeight;
            textTop += move;
        }

        /**
         * Edges are inclusive, so a point on a shared border lies in both neighbouring cells.
         */
        public boolean isPositionIn(float x, float y) {
            return x >= left && x <= right && y >= top && y <= bottom;
        }

        @Override
        public boolean equals(Object o) {
            if (o != null && o instanceof DayItem) {
                DayItem d = (DayItem) o;
                return d.year == year && d.month == month && d.day == day;
            }
            return false;
        }

        @Override
        public int hashCode() {
            int res = 37;
            res += year * 17;
            res += month * 17;
            res += day * 17;
            return res;
        }
    }
	
	public SclCalendarView(Context context) {
		super(context);
		init(context);
	}
	
	public SclCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public SclCalendarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Adds 0.5 before truncating to round to the nearest pixel, e.g. 14 dp at density 2.75 gives
	 * 38.5 + 0.5 = 39 px.
	 */
	private int dp2px(float dp) {
		float scale = mDisplayMetrics.density;
		return (int) (dp * scale + 0.5f);
	}
	
	/**
	 * Only creates paints and an empty array; no cell has a date or position until surfaceChanged
	 * runs.
	 */
	private void init(Context context) {
		mHolder = getHolder();
		mHolder.addCallback(this);
		mSurfaceThread = null;
        
        mDisplayMetrics = context.getResources().getDisplayMetrics();
        mWeekLabelTextSize = dp2px(WEEK_LABEL_SIZE);
        mItemTextSize = dp2px(ITEM_TEXT_SIZE);

        mDayItems = new DayItem[ROW_COUNT * COL_COUNT];

        // mMoveListener is set by its field initializer, which Java runs after super() and before
        // this constructor body, so it is non-null here.
        mDecelerator = new Decelerator(mMoveListener);

        mWeekBackgroundPaint = new Paint();
        mWeekBackgroundPaint.setAntiAlias(true);
        mWeekBackgroundPaint.setColor(BASE_BACKGROUND_COLOR);
        
        mWeekLabelPaint1 = new Paint();
        mWeekLabelPaint1.setAntiAlias(true);
        mWeekLabelPaint1.setColor(WEEK_LABEL1_COLOR);
        mWeekLabelPaint1.setTextAlign(Paint.Align.CENTER);
        mWeekLabelPaint1.setTextSize(mWeekLabelTextSize);
        
        mWeekLabelPaint2 = new Paint();
        mWeekLabelPaint2.setAntiAlias(true);
        mWeekLabelPaint2.setColor(WEEK_LABEL2_COLOR);
        mWeekLabelPaint2.setTextAlign(Paint.Align.CENTER);
        mWeekLabelPaint2.setTextSize(mWeekLabelTextSize);
        
        mWeekBottomLinePaint = new Paint();
        mWeekBottomLinePaint.setAntiAlias(true);
        mWeekBottomLinePaint.setColor(WEEK_LABEL_BOTTOM_LINE_COLOR);
        
        mItemColLinePaint = new Paint();
        mItemColLinePaint.setAntiAlias(true);
        mItemColLinePaint.setColor(ITEM_COL_LINE_COLOR);
        
        mItemRowLinePaint = new Paint();
        mItemRowLinePaint.setAntiAlias(true);
        mItemRowLinePaint.setColor(ITEM_COL_LINE_COLOR);
        
        mCurrMonthItemPaint = new Paint();
        mCurrMonthItemPaint.setAntiAlias(true);
        mCurrMonthItemPaint.setColor(CURR_MONTH_ITEM_COLOR);
        
        mOtherMonthItemPaint = new Paint();
        mOtherMonthItemPaint.setAntiAlias(true);
        mOtherMonthItemPaint.setColor(OTHER_MONTH_ITEM_COLOR);
        
        mTodayItemPaint = new Paint();
        mTodayItemPaint.setAntiAlias(true);
        mTodayItemPaint.setColor(TODAY_ITEM_COLOR);
        
        mTodayItemTextPaint = new Paint();
        mTodayItemTextPaint.setAntiAlias(true);
        mTodayItemTextPaint.setColor(TODAY_ITEM_TEXT_COLOR);
        mTodayItemTextPaint.setTextAlign(Paint.Align.CENTER);
        mTodayItemTextPaint.setTextSize(mItemTextSize);
        
        mItemPaint = new Paint();
        mItemPaint.setAntiAlias(true);
        mItemPaint.setColor(ITEM_TEXT_COLOR);
        mItemPaint.setTextAlign(Paint.Align.CENTER);
        mItemPaint.setTextSize(mItemTextSize);
        
        mCurrentItemPaint = new Paint();
        mCurrentItemPaint.setAntiAlias(true);
        mCurrentItemPaint.setColor(CURRENT_ITEM_TEXT_COLOR);
        mCurrentItemPaint.setTextAlign(Paint.Align.CENTER);
        mCurrentItemPaint.setTextSize(mItemTextSize);
        
        mSelectedItemPaint = new Paint();
        mSelectedItemPaint.setAntiAlias(true);
        mSelectedItemPaint.setColor(SELECTED_ITEM_COLOR);
        
        mUnselectItemTextPaint = new Paint();
        mUnselectItemTextPaint.setAntiAlias(true);
        mUnselectItemTextPaint.setColor(UNSELECT_ITEM_TEXT_COLOR);
        mUnselectItemTextPaint.setTextAlign(Paint.Align.CENTER);
        mUnselectItemTextPaint.setTextSize(mItemTextSize);
	}

    /**
     * FIRST_ROW only reaches the grid on the next resetItemRowLineY, which surfaceChanged or
     * moveToToday runs.
     */
    public void setCanSelectedBeforeToday(boolean can) {
        mCanSelectBeforeToday = can;
        FIRST_ROW = mCanSelectBeforeToday ? 10 : 0;
        startDrawView();
    }

    public void setCanMultiSelect(boolean can) {
        mCanMultiSelect = can;
        startDrawView();
    }

    public void setShowTodayBackgroundColor(boolean show) {
        mShowTodayBackgroundColor = show;
    }

    public void setDateListener(DateListener listener) {
        mDateListener = listener;
    }

    /**
     * Rebuilds all dates and positions around today and scrolls back to the reset offset, then
     * reports today's month.
     */
    public void moveToToday() {
        resetItemRowLineY();
        startDrawView();
        if (mDateListener != null) {
            mDateListener.onCurrentMonthChanged(mCurrYear, mCurrMonth);
        }
    }

    /**
     * Kept while its date can't be placed yet, so the call at the end of surfaceChanged retries it
     * once the grid exists.
     */
    private DayItem mMoveToDay;

    /**
     * Centers the grid on a given date by moving it the distance between that date's cell and the
     * cell the current month is read from.
     */
    public void moveToDay(DayItem day) {
        mMoveToDay = day;
        if (mMoveToDay != null) {
            int i;
            DayItem sd = null;
            ArrayList<DayItem> dis = new ArrayList<>();
            for (int j = 0; j < mDayItems.length; j++) {
                dis.add(mDayItems[j]);
            }
            // Looks in the selection first, then in the grid; either way the cell that is moved is
            // the grid cell with the same date.
            i = mSelectedDays.indexOf(mMoveToDay);
            if (i == -1) {
                i = dis.indexOf(mMoveToDay);
                if (i != -1) {
                    sd = dis.get(i);
                }
            }
            else {
                sd = mSelectedDays.get(i);
            }
            if (sd != null) {
                int si = dis.indexOf(sd);
                if (si >= 0 && si < dis.size()) {
                    sd = dis.get(si);
                    // scroll so the target day lands on the middle cell of the visible rows
                    int ci = mFirstDrawDayItemIndex + mMaxShowRowCount/2*COL_COUNT+3;
                    DayItem cd = mDayItems[ci];
                    float move = sd.top - cd.top;
                    // moveView drops a move that would leave the scroll range, so a date near
                    // either end of the grid may not reach the middle.
                    moveView(-move);
                    changeCurrentMonthColors();
                    if (mDateListener != null) {
                        mDateListener.onCurrentMonthChanged(mCurrYear, mCurrMonth);
                    }
                    mMoveToDay = null;
                }
            }
        }
    }

    /**
     * An empty argument leaves the selection unchanged; with multi-select off only the first day
     * is kept.
     */
    public void setSelectedDays(DayItem... dayItems) {
        if (dayItems.length > 0) {
            mSelectedDays.clear();
            if (mCanMultiSelect) {
                for (int i = 0; i < dayItems.length; i++) {
                    mSelectedDays.add(dayItems[i]);
                }
            }
            else {
                mSelectedDays.add(dayItems[0]);
            }
            updateSelectedItems();
        }
    }

    public void setSelectedDays(ArrayList<DayItem> dayItems) {
        if (dayItems.size() > 0) {
            mSelectedDays.clear();
            if (mCanMultiSelect) {
                mSelectedDays.addAll(dayItems);
            }
            else {
                mSelectedDays.add(dayItems.get(0));
            }
            updateSelectedItems();
        }
    }

    /**
     * Returns the list the view keeps, not a copy, so changes to it change the selection.
     */
    public ArrayList<DayItem> getSelectedDays() {
        return mSelectedDays;
    }

    /**
     * Marks cells by date equality; when the selection is empty no flags are changed.
     */
    private void updateSelectedItems() {
        if (mSelectedDays.size() > 0) {
            for (int i = 0; i < mDayItems.length; i++) {
                DayItem d = mDayItems[i];
                if (d != null) {
                    d.isSelected = mSelectedDays.contains(d);
                }
            }
        }
        startDrawView();
    }

    /**
     * Places row FIRST_ROW directly under the week header and fills cells so that today, or the
     * 1st of this month when earlier days are allowed, lands in its weekday column.
     */
    private void resetItemRowLineY() {
        mFirstItemTopY = -FIRST_ROW * mItemHeight;
        int i;
        for (i = 0; i < mItemRowLineY.length; i++) {
            mItemRowLineY[i] = mWeekLabelBottomLineY + mItemHeight * (i - FIRST_ROW);
        }
        setFirstDrawDayItemIndex();

        Calendar calendar = Calendar.getInstance();
        int ty = calendar.get(Calendar.YEAR);
        int tm = calendar.get(Calendar.MONTH);
        int td = calendar.get(Calendar.DATE);

        mCurrYear = ty;
        mCurrMonth = tm;

        // With earlier days allowed the walk starts from the 1st of this month, so the whole month
        // fills cells after index first.
        if (mCanSelectBeforeToday) {
            calendar.set(Calendar.DATE, 1);
        }
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        // Index of the starting day: e.g. FIRST_ROW 0 and a Wednesday (DAY_OF_WEEK 4) give 3, row
        // 0 column 3; FIRST_ROW 10 and a Friday 1st give 75, row 10 column 5.
        int first = FIRST_ROW*COL_COUNT + week - 1;

        Calendar bef = Calendar.getInstance();
        if (mCanSelectBeforeToday) {
            bef.set(Calendar.DATE, 1);
        }
        // Steps back first days so cells 0 to first - 1 hold the days just before the start, in
        // order.
        bef.add(Calendar.DATE, -first);
        for (i = 0; i < first; i++) {
            DayItem d = mDayItems[i];
            {
                if (d == null) {
                    d = new DayItem();
                }
                d.year = bef.get(Calendar.YEAR);
                d.month = bef.get(Calendar.MONTH);
                d.day = bef.get(Calendar.DATE);
                d.week = bef.get(Calendar.DAY_OF_WEEK);
                d.isCurrMonth = (d.year == ty && d.month == tm);
                d.isToday = false;
                // Every cell before the starting index is flagged, and clickItem ignores it unless
                // earlier days may be selected.
                d.isBeforeToday = true;

                d.left = (i % COL_COUNT) * mItemWidth;
                d.top = mItemRowLineY[i / COL_COUNT];
                d.right = d.left + mItemWidth;
                d.bottom = d.top + mItemHeight;

                d.textLeft = d.left + mItemWidth / 2;
                // Text baseline sits 1.5 text sizes below the cell top; textLeft is the horizontal
                // centre for centre-aligned paints.
                d.textTop = d.top + mItemTextSize * 1.5f;

                mDayItems[i] = d;
            }
            bef.add(Calendar.DATE, 1);
        }

        for (i = first; i < mDayItems.length; i++) {
            DayItem d = mDayItems[i];
            {
                if (d == null) {
                    d = new DayItem();
                }
                d.year = calendar.get(Calendar.YEAR);
                d.month = calendar.get(Calendar.MONTH);
                d.day = calendar.get(Calendar.DATE);
                d.week = calendar.get(Calendar.DAY_OF_WEEK);
                d.isCurrMonth = (d.year == ty && d.month == tm);
                // Only the cell whose date equals today's is flagged, wherever it lies in the
                // grid.
                d.isToday = (d.year == ty && d.month == tm && d.day == td);
                d.isBeforeToday = false;

                d.left = (i % COL_COUNT) * mItemWidth;
                d.top = mItemRowLineY[i / COL_COUNT];
                d.right = d.left + mItemWidth;
                d.bottom = d.top + mItemHeight;

                d.textLeft = d.left + mItemWidth / 2;
                d.textTop = d.top + mItemTextSize * 1.5f;

                mDayItems[i] = d;
            }
            calendar.add(Calendar.DATE, 1);
        }
    }

    private int mFirstDrawDayItemIndex;
	private void setFirstDrawDayItemIndex() {
        // Cell index at the start of the topmost row scrolled past, e.g. offset -1600 with 150 px
        // rows gives 10 rows, index 70.
        mFirstDrawDayItemIndex = ((int) (Math.abs(mFirstItemTopY) / mItemHeight)) * COL_COUNT;
	}

    /**
     * Stays true only while no move step exceeded 5 px, so the release counts as a tap.
     */
    private boolean mCanTouchUp;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mTouchDownX = event.getX();
            mTouchDownY = event.getY();
            mFirstTouchDownY = event.getY();
            mCanTouchUp = true;
            // A new touch halts any fling so the finger controls the grid directly.
            mDecelerator.stop();
        }
        else if (MotionEvent.ACTION_MOVE == event.getAction()) {
            float mov = event.getY() - mTouchDownY;
            // Compares each step with the previous event, not with the down point, so a slow drag
            // of small steps stays a tap.
            if (Math.abs(event.getX() - mTouchDownX) > 5f || Math.abs(mov) > 5f) {
                mCanTouchUp = false;
            }
            moveView(mov);
            // As after each fling step, the current month is re-evaluated, so a drag that ends
            // without a fling still updates it.
            changeCurrentMonthColors();
            // Remembers the previous Y before overwriting it, so ACTION_UP gets the size of the
            // last step.
            mFirstTouchDownY = mTouchDownY;
            mTouchDownX = event.getX();
            mTouchDownY = event.getY();
        }
        else if (MotionEvent.ACTION_UP == event.getAction()) {
            if (mCanTouchUp) {
                clickItem(event.getX(), event.getY());
            } else {
                // The last step's pixels become the fling's first step, e.g. events at 400 then
                // 370 give -30, a fling upward.
                float sub = event.getY() - mFirstTouchDownY;
                mDecelerator.start(sub);
            }
        }
        return true;
    }

    /**
     * Shifts the grid by move pixels, or not at all when that would push the offset past either
     * end.
     */
    private void moveView(float move) {
        float ofy = mFirstItemTopY;
        mFirstItemTopY += move;
        // The whole step is discarded rather than clamped, so a fling near an end stops short of
        // the exact edge.
        if (mFirstItemTopY < -mMaxItemY || mFirstItemTopY > 0) {
            mFirstItemTopY = ofy;
        }
        else {
            int i;
            for (i = 0; i < mItemRowLineY.length; i++) {
                mItemRowLineY[i] += move;
            }
            setFirstDrawDayItemIndex();
            // Every cell is shifted, including those not drawn, so their positions stay consistent
            // for hit tests and later moves.
            for (i = 0; i < mDayItems.length; i++) {
                mDayItems[i].updatePosition(move, mItemHeight);
            }
        }
        startDrawView();
    }

    private Decelerator.MoveListener mMoveListener = new Decelerator.MoveListener() {
        @Override
        public void onMove(float move) {
            moveView(move);
            changeCurrentMonthColors();
        }

        @Override
        public void onEnd() {
        }
    };
    private Decelerator mDecelerator;

    // Keeps scrolling after a fling, slowing down until the step is negligible.
    static class Decelerator {
        public static int NONE = 0;
        public static int UP = 1;
        public static int DOWN = 2;
        float mMove = 0f;
        MoveListener mMoveListener;
        int mOrientation;
        boolean mRun;
        DecelerateInterpolator mDecelerateInterpolator;

        public Decelerator(MoveListener listener) {
            mMoveListener = listener;
            mOrientation = NONE;
            // DecelerateInterpolator with factor 0.435 maps x to 1 - (1 - x)^0.87.
            mDecelerateInterpolator = new DecelerateInterpolator(0.435f);
        }

        public void start(float sub) {
            mRun = true;
            mMove = Math.abs(sub);
            // The size and direction are stored apart; a zero sub gives NONE, whose steps move
            // nothing.
            mOrientation = sub > 0 ? DOWN : sub < 0 ? UP : NONE;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (mRun && mMove > 0.1) {
                        if (mMoveListener != null) {
                            mMoveListener.onMove(mOrientation == NONE ? 0f : (mOrientation == UP ? -mMove : (mOrientation == DOWN ? mMove : 0f)));
                            // Scales the step down to a fraction and back: 30 px gives 1000 * (1 -
                            // 0.97^0.87), about 26 px, shrinking by about 13% per 10 ms step,
                            // about forty steps before it reaches 0.1.
                            mMove = mDecelerateInterpolator.getInterpolation(mMove/1000f) * 1000f;
                        }
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                        }
                    }
                    // onEnd only runs when the step decayed away, not after stop.
                    if (mMove <= 0.1) {
                        if (mMoveListener != null) {
                            mMoveListener.onEnd();
                        }
                    }
                }
            }).start();
        }

        /**
         * The loop sees mRun at its next check, within one 10 ms sleep.
         */
        public void stop() {
            mRun = false;
            mOrientation = NONE;
        }

        public interface MoveListener {
            public void onMove(float move);
            public void onEnd();
        }
    }

    /**
     * Re-reads the month from the middle cell and, only when it differs, recolours every cell and
     * tells the listener.
     */
    private void changeCurrentMonthColors() {
        // the day in the middle of the visible rows decides the current month
        int ci = mFirstDrawDayItemIndex + mMaxShowRowCount / 2 * COL_COUNT + 3;
        // E.g. 5 visible rows give 5/2 * 7 + 3 = 17 cells after the first drawn index: the middle
        // row's fourth column.
        DayItem d = mDayItems[ci];
        if (d.year != mCurrYear || d.month != mCurrMonth) {
            mCurrYear = d.year;
            mCurrMonth = d.month;
            for (int i = 0; i < mDayItems.length; i++) {
                d = mDayItems[i];
                d.isCurrMonth = (d.year == mCurrYear && d.month == mCurrMonth);
            }
            if (mDateListener != null) {
                mDateListener.onCurrentMonthChanged(mCurrYear, mCurrMonth);
            }
        }
    }

	/**
	 * Tests every cell against the tap; in single-select mode every other eligible cell is
	 * deselected.
	 */
	private void clickItem(float x, float y) {
		for (int i = 0; i < mDayItems.length; i++) {
			DayItem d = mDayItems[i];
            // Cells before the starting day can't be hit or deselected unless earlier days may be
            // selected.
            if (mCanSelectBeforeToday || !d.isBeforeToday) {
                if (d.isPositionIn(x, y)) {
                    d.isSelected = true;
                    if (!mCanMultiSelect) {
                        mSelectedDays.clear();
                    }
                    if (!mSelectedDays.contains(d)) {
                        mSelectedDays.add(d);
                    }
                    if (mDateListener != null) {
                        mDateListener.onClickedDay(d);
                    }
                    if (mDateListener != null) {
                        mDateListener.onSelectedDay(mSelectedDays);
                    }
                } else if (!mCanMultiSelect) {
                    d.isSelected = false;
                    if (mSelectedDays.contains(d)) {
                        mSelectedDays.remove(d);
                    }
                }
            }
		}
        startDrawView();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		mWidth = width;
		mHeight = height;

        // E.g. width 1080 gives cells about 154.3 px wide and 231.4 px tall.
        mItemWidth = (float)width / (float)COL_COUNT;
        mItemHeight = mItemWidth * ITEM_ASPECT_RATIO;
        mWeekLabelTextX = new float[] {
            mItemWidth/2,
            mItemWidth + mItemWidth/2,
            mItemWidth*2 + mItemWidth/2,
            mItemWidth*3 + mItemWidth/2,
            mItemWidth*4 + mItemWidth/2,
            mItemWidth*5 + mItemWidth/2,
            mItemWidth*6 + mItemWidth/2
        };
        // Week text baseline is one text size plus WEEK_LABEL_TOP dp down, and the header line
        // WEEK_LABEL_BOTTOM dp lower; at density 3 that is 42 + 15 = 57 px and 72 px.
        mWeekLabelTextY = mWeekLabelTextSize + dp2px(WEEK_LABEL_TOP);
        mWeekLabelBottomLineY = mWeekLabelTextY + dp2px(WEEK_LABEL_BOTTOM);
        mItemColLineX = new float[] {
            mItemWidth, mItemWidth*2, mItemWidth*3, mItemWidth*4, mItemWidth*5, mItemWidth*6
        };
        mItemRowLineY = new float[ROW_COUNT];

        // Needs the cell size and header line computed above, and rebuilds every date and
        // position.
        resetItemRowLineY();

        // Whole rows that fit below the header; it chooses the middle row for the current month.
        mMaxShowRowCount = (int) ((mHeight - mWeekLabelBottomLineY)/mItemHeight);
        mMaxDrawDayItemCount = 70;

        // 70 cells are 10 rows, so the offset may go to -90 rows and the last drawn block still
        // ends at index 699.
        mMaxItemY = (ROW_COUNT - mMaxDrawDayItemCount / COL_COUNT) * mItemHeight;

        updateSelectedItems();
        if (mDateListener != null) {
            mDateListener.onCurrentMonthChanged(mCurrYear, mCurrMonth);
        }

        startDrawView();

        // Retries a moveToDay that came before any cell had a position.
        moveToDay(mMoveToDay);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
        // surfaceDestroyed sets the field to null, so each new surface gets a fresh thread; a
        // Thread can't be started twice.
        if (mSurfaceThread == null) {
            mSurfaceThread = new SurfaceThread();
        }
		mSurfaceThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
        if (mSurfaceThread != null) {
            mSurfaceThread.finish();
        }
		mSurfaceThread = null;
	}

    private void startDrawView() {
        // Asks the render thread to draw at least the next five frames. When the count runs out
        // and no new request comes, it only sleeps. Before the first surfaceChanged there is no
        // grid to draw, so a request is dropped; surfaceChanged asks for its own frames.
        if (mItemRowLineY == null) {
            return;
        }
        mCanDrawViewCount = 5;
        mCanDrawView = true;
    }

	/**
	 * Render loop that redraws only while frames are requested and otherwise sleeps 1 ms per turn.
	 */
	class SurfaceThread extends Thread {
		private boolean done = false;

		public SurfaceThread() {
        }

        /**
         * Waits for run to return, so no frame is drawn after the surface is gone.
         */
        public void finish() {
            this.done = true;
            try {
                join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

		public void run() {
			Canvas c;
			while (!this.done) {
                if (!mCanDrawView && mCanDrawViewCount <= 0) {
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                    }
                    continue;
                }
				c = mHolder.lockCanvas(); 
				// A null canvas skips the frame without using up the count, so the request is
				// tried again.
				if (c != null) {
                    c.drawColor(BASE_BACKGROUND_COLOR);

                    // The week header goes last so its background covers cells scrolled up behind
                    // it.
                    drawItem(c);
                    drawItemColLine(c);
                    drawItemRowLine(c);
                    drawWeekLabel(c);

                    mHolder.unlockCanvasAndPost(c);

                    // Each drawn frame uses one of the five and clears the flag; a new request
                    // refills both.
                    mCanDrawViewCount --;
                    mCanDrawView = false;
				}
			}
		}
	}

    private void drawWeekLabel(Canvas c) {
        // Labels 0 and 6, the outer columns, use the first label paint; the rest use the second.
        c.drawRect(0, 0, mWidth, mWeekLabelBottomLineY, mWeekBackgroundPaint);
        c.drawText(WeekLabel[0], mWeekLabelTextX[0], mWeekLabelTextY, mWeekLabelPaint1);
        c.drawText(WeekLabel[1], mWeekLabelTextX[1], mWeekLabelTextY, mWeekLabelPaint2);
        c.drawText(WeekLabel[2], mWeekLabelTextX[2], mWeekLabelTextY, mWeekLabelPaint2);
        c.drawText(WeekLabel[3], mWeekLabelTextX[3], mWeekLabelTextY, mWeekLabelPaint2);
        c.drawText(WeekLabel[4], mWeekLabelTextX[4], mWeekLabelTextY, mWeekLabelPaint2);
        c.drawText(WeekLabel[5], mWeekLabelTextX[5], mWeekLabelTextY, mWeekLabelPaint2);
        c.drawText(WeekLabel[6], mWeekLabelTextX[6], mWeekLabelTextY, mWeekLabelPaint1);
        c.drawLine(0, mWeekLabelBottomLineY, mWidth, mWeekLabelBottomLineY, mWeekBottomLinePaint);
    }

    private void drawItemColLine(Canvas c) {
        c.drawLine(mItemColLineX[0], mWeekLabelBottomLineY, mItemColLineX[0], mHeight, mItemColLinePaint);
        c.drawLine(mItemColLineX[1], mWeekLabelBottomLineY, mItemColLineX[1], mHeight, mItemColLinePaint);
        c.drawLine(mItemColLineX[2], mWeekLabelBottomLineY, mItemColLineX[2], mHeight, mItemColLinePaint);
        c.drawLine(mItemColLineX[3], mWeekLabelBottomLineY, mItemColLineX[3], mHeight, mItemColLinePaint);
        c.drawLine(mItemColLineX[4], mWeekLabelBottomLineY, mItemColLineX[4], mHeight, mItemColLinePaint);
        c.drawLine(mItemColLineX[5], mWeekLabelBottomLineY, mItemColLineX[5], mHeight, mItemColLinePaint);
    }

    private void drawItemRowLine(Canvas c) {
        for (int i = 0; i < mItemRowLineY.length; i++) {
            c.drawLine(0, mItemRowLineY[i], mWidth, mItemRowLineY[i], mItemColLinePaint);
        }
    }

    /**
     * Draws 70 cells from the top scrolled row; the index check guards the ends of the array.
     */
    private void drawItem(Canvas c) {
        for (int i = mFirstDrawDayItemIndex; i < mFirstDrawDayItemIndex+mMaxDrawDayItemCount; i++) {
            if (i >= 0 && i < mDayItems.length) {
                DayItem d = mDayItems[i];
                // Fill priority: selected, then today when its colour is enabled, then current
                // month, then other months.
                c.drawRect(d.left, d.top, d.right, d.bottom,
                        d.isSelected ? mSelectedItemPaint :
                                ((d.isToday && mShowTodayBackgroundColor) ? mTodayItemPaint :
                                        (d.isCurrMonth ? mCurrMonthItemPaint : mOtherMonthItemPaint)));
                // Today shows TODAY_TEXT instead of its number; cells that can't be selected
                // always use the grey text paint, even when selected.
                c.drawText(d.isToday ? TODAY_TEXT : String.valueOf(d.day), d.textLeft, d.textTop,
                        (d.isBeforeToday && !mCanSelectBeforeToday) ? mUnselectItemTextPaint :
                                (((d.isSelected || (d.isToday && mShowTodayBackgroundColor)))
                                        ? mTodayItemTextPaint : (d.isCurrMonth ? mCurrentItemPaint : mItemPaint)));
            }
        }
    }

    private ArrayList<DayItem> mSelectedDays;
    { mSelectedDays = new ArrayList<>(); }

    /**
     * onCurrentMonthChanged gets a zero-based month from Calendar; onSelectedDay gets the view's
     * own selection list.
     */
    public static interface DateListener {
        public void onCurrentMonthChanged(int year, int month);
        public void onSelectedDay(ArrayList<DayItem> s);
        public void onClickedDay(DayItem d);
    }
}
