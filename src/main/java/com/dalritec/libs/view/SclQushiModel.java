/*
 * Holds the state behind a scrolling price-trend chart: a full list of daily prices, a fixed-width
 * window over that list, and a pointer that selects one day inside the window. setAllPrices must
 * run first, because it sets the window width, resets both positions and builds the date labels
 * from a start date. The moveBar methods slide the window over the full list one day at a time,
 * and the movePricePointer methods move the selected day within the window. Each successful step
 * shifts the matching calendars, rebuilds the affected labels and runs the touch-move listener.
 */
package com.dalritec.libs.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SclQushiModel extends BroadcastReceiver {

    private int mAllDayCount;
    private int mDayCount;
    /**
     * Window start as an index into mAllPrices, from 0 to mMoveBarPosLast; mPrices holds
     * mAllPrices from mMoveBarPos through mMoveBarPos + mDayCount - 1.
     */
    private int mMoveBarPos;
    private int mMoveBarPosLast;
    /**
     * Selected index inside mPrices, from 0 to mPricePointerPosLast; mCalendarPrideNode stays at
     * the window's left date plus this offset.
     */
    private int mPricePointerPos;
    private int mPricePointerPosLast;

    /**
     * mMaxDateLabels holds the first and last dates of the full list; mDateLabels holds the
     * window's left date, its right date, and the selected date with its weekday.
     */
    private String[] mMaxDateLabels = new String[]{"",""};
    private String[] mDateLabels = new String[]{"","",""};
    private int[] mPriceLabels = new int[4];
    private List<Float> mAllPrices = new ArrayList<>();
    private List<Float> mPrices = new ArrayList<>();
    private Calendar mCalendarLeft;
    private Calendar mCalendarRight;
    private Calendar mCalendarPrideNode;
    private String[] mWeekNames;

    private Runnable mOnTouchListener;
    private Runnable mOnTouchMoveListener;

    public SclQushiModel(int priceMax1, int priceMax2, int priceMin1, int priceMin2) {
        // Until setAllPrices is called, all three calendars point one day after the current time.
        mCalendarLeft = Calendar.getInstance();
        mCalendarLeft.add(Calendar.DATE, 1);

        mCalendarRight = Calendar.getInstance();
        mCalendarRight.add(Calendar.DATE, 1);

        mCalendarPrideNode = Calendar.getInstance();
        mCalendarPrideNode.add(Calendar.DATE, 1);

        mWeekNames = new String[] { "周日","周一","周二","周三","周四","周五","周六" };

        setPriceLevel(priceMax1, priceMax2, priceMin1, priceMin2);
    }

    public void setOnTouchListener(Runnable listener) {
        mOnTouchListener = listener;
    }

    public void setOnTouchMoveListener(Runnable listener) {
        mOnTouchMoveListener = listener;
    }

    private String getDateString(Calendar c) {
        Date d = new Date(c.getTimeInMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
        return sdf.format(d);
    }

    private String getDateWeekString(Calendar c) {
        Date d = new Date(c.getTimeInMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
        String date = sdf.format(d);
        // DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting 1 gives an index 0..6 into the
        // seven mWeekNames entries, where 0 matches Sunday.
        int w = c.get(Calendar.DAY_OF_WEEK) - 1;
        String week = mWeekNames == null ? "" : mWeekNames[w];
        return date + " " + week;
    }

    public void setAllPrices(List<Float> prices, int dayCount, long startDate) {
        // A list shorter than the window is ignored and all earlier state is kept. An accepted
        // list is stored by reference, so later changes to it show through mAllPrices.
        if (prices != null && prices.size() >= dayCount) {
            mAllPrices = prices;
            mAllDayCount = mAllPrices.size();
            mDayCount = dayCount;

            mCalendarLeft.setTimeInMillis(startDate);
            mCalendarRight.setTimeInMillis(startDate);
            mCalendarPrideNode.setTimeInMillis(startDate);
            // The right edge is inclusive: a 7-day window starting on day D ends on D + 6.
            mCalendarRight.add(Calendar.DATE, mDayCount - 1);

            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(mCalendarLeft.getTimeInMillis());
            c.add(Calendar.DATE, mAllDayCount - 1);
            mMaxDateLabels[0] = getDateString(mCalendarLeft);
            mMaxDateLabels[1] = getDateString(c);

            mDateLabels[0] = getDateString(mCalendarLeft);
            mDateLabels[1] = getDateString(mCalendarRight);
            mDateLabels[2] = getDateWeekString(mCalendarPrideNode);

            // Last valid window start: 30 prices with a 7-day window give 23, so the farthest
            // window covers indices 23..29.
            mMoveBarPosLast = mAllDayCount - mDayCount;
            mMoveBarPos = 0;

            mPricePointerPosLast = mDayCount - 1;
            mPricePointerPos = 0;

            mPrices.clear();
            for (int i = 0; i < mDayCount; i++) {
                mPrices.add(mAllPrices.get(i));
            }

            // Moves the pointer from 0 to 1, moves the selected date to one day after the start,
            // and fires the move listener. With a one-day window it does nothing.
            movePricePointerToNext();
        }
    }

    public void setPriceLevel(int priceMax1, int priceMax2, int priceMin1, int priceMin2) {
        mPriceLabels[0] = priceMax1;
        mPriceLabels[1] = priceMax2;
        mPriceLabels[2] = priceMin1;
        mPriceLabels[3] = priceMin2;
    }

    /**
     * Repeats the single step c times and fires the listener on each step that moves. Zero or
     * negative c does nothing, and steps past the end are dropped.
     */
    public void moveBarToNext(int c) {
        for (; c > 0; c--) {
            moveBarToNext();
        }
    }

    public void moveBarToNext() {
        if (mMoveBarPos < mMoveBarPosLast) {
            mMoveBarPos++;
            mCalendarLeft.add(Calendar.DATE, 1);
            mCalendarRight.add(Calendar.DATE, 1);
            mCalendarPrideNode.add(Calendar.DATE, 1);

            mDateLabels[0] = getDateString(mCalendarLeft);
            mDateLabels[1] = getDateString(mCalendarRight);
            mDateLabels[2] = getDateWeekString(mCalendarPrideNode);

            // Slides the window forward: at new position 1 with a 7-day window, index 7 is
            // appended and the old head dropped, which leaves indices 1..7.
            mPrices.add(mAllPrices.get(mMoveBarPos + mDayCount - 1));
            mPrices.remove(0);

            onTouchMove();
        }
    }

    public void moveBarToPrevious(int c) {
        for (; c > 0; c--) {
            moveBarToPrevious();
        }
    }

    public void moveBarToPrevious() {
        if (mMoveBarPos > 0) {
            mMoveBarPos--;
            mCalendarLeft.add(Calendar.DATE, -1);
            mCalendarRight.add(Calendar.DATE, -1);
            mCalendarPrideNode.add(Calendar.DATE, -1);

            mDateLabels[0] = getDateString(mCalendarLeft);
            mDateLabels[1] = getDateString(mCalendarRight);
            mDateLabels[2] = getDateWeekString(mCalendarPrideNode);

            // Reverses the forward slide: the new head mAllPrices[mMoveBarPos] goes first and the
            // last entry is dropped, so the size stays mDayCount.
            mPrices.add(0, mAllPrices.get(mMoveBarPos));
            mPrices.remove(mPrices.size()-1);

            onTouchMove();
        }
    }

    public void movePricePointerToNext(int c) {
        for (; c > 0; c--) {
            movePricePointerToNext();
        }
    }

    public void movePricePointerToNext() {
        // Only the selected date and its label change; the window and the other labels stay as
        // they are.
        if (mPricePointerPos < mPricePointerPosLast) {
            mPricePointerPos++;
            mCalendarPrideNode.add(Calendar.DATE, 1);
            mDateLabels[2] = getDateWeekString(mCalendarPrideNode);
            onTouchMove();
        }
    }

    public void movePricePointerToPrevious(int c) {
        for (; c > 0; c--) {
            movePricePointerToPrevious();
        }
    }

    public void movePricePointerToPrevious() {
        if (mPricePointerPos > 0) {
            mPricePointerPos--;
            mCalendarPrideNode.add(Calendar.DATE, -1);
            mDateLabels[2] = getDateWeekString(mCalendarPrideNode);
            onTouchMove();
        }
    }

    /**
     * These getters return the model's own arrays, list and calendar, so a caller that changes
     * them changes the model.
     */
    public String[] getMaxDateLabels() {
        return mMaxDateLabels;
    }

    public String[] getDateLabels() {
        return mDateLabels;
    }

    public int[] getPriceLabels() {
        return mPriceLabels;
    }

    public List<Float> getPrices() {
        return mPrices;
    }

    public int getAllDayCount() {
        return mAllDayCount;
    }

    public int getDayCount() {
        return mDayCount;
    }

    public int getMoveBarPosition() {
        return mMoveBarPos;
    }

    public int getPricePointerPosition() {
        return mPricePointerPos;
    }

    public Calendar getPriceNodeDate() {
        return mCalendarPrideNode;
    }

    public String getPriceNodeDateString() {
        return getDateString(mCalendarPrideNode);
    }

    public String getPriceNodeDateWeekString() {
        return getDateWeekString(mCalendarPrideNode);
    }

    public float getPriceNodePrice() {
        // Reads from the current window, not from the full list, so the index is relative to the
        // window start.
        return mPrices.get(mPricePointerPos);
    }

    /**
     * Runs the touch listener if one is set. No move method here calls it, so callers must invoke
     * it themselves.
     */
    public void onTouchUp() {
        if (mOnTouchListener != null) {
            mOnTouchListener.run();
        }
    }

    public void onTouchMove() {
        if (mOnTouchMoveListener != null) {
            mOnTouchMoveListener.run();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
