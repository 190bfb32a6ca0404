/*
 * Paints a month card's background as a white fill covered by grid lines, sized from the row,
 * column and cell values that setBaseArgs stored, and draws every line in one Canvas.drawLines
 * call.
 */
package com.meituan.widget.calendarcard.monthcardbackground;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.meituan.widget.R;
import com.meituan.widget.utils.BaseConfig;

public class HorizenMonthCardBackground extends MonthCardBackground {


    protected final static float STROKE_WIDTH = 0.5f;
    /**
     * Field initializers run after the superclass constructor has set mContext, so these resource
     * lookups can use it.
     */
    private int sPxStrokeWidth = BaseConfig.dp2px(mContext, STROKE_WIDTH) * 2;//画笔线宽
    private int sColorTripHplusCalendarcardDayNormal = mContext.getResources().getColor(R.color.trip_hplus_calendarcard_day_normal);

    public HorizenMonthCardBackground(Context context) {
        super(context);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {

        canvas.drawColor(Color.WHITE);

        //网格线坐标：mRow 条横线加 mColumn + 1 条竖线，每条线 4 个坐标
        float[] pts = new float[(mRow + (mColumn + 1)) * LINE_COORDINATE_COUNT];


        //画横线
        for (int i = 0, j = 0; i < pts.length - (mColumn + 1) * LINE_COORDINATE_COUNT; i += LINE_COORDINATE_COUNT, j++) {
            // Horizontal lines fill the first mRow records, at y = 0, mCellHeight, up to (mRow -
            // 1) * mCellHeight, across the full width. For example, mRow 6 and mColumn 7 give a
            // 56-float array whose first 24 entries are these lines.
            pts[i] = 0;
            pts[i + LINE_START_Y_OFFSET] = mCellHeight * j;
            pts[i + LINE_END_X_OFFSET] = mWidth;
            pts[i + LINE_END_Y_OFFSET] = pts[i + LINE_START_Y_OFFSET];
        }


        //画竖线
        for (int i = pts.length - (mColumn + 1) * LINE_COORDINATE_COUNT, j = 0; i < pts.length; i += LINE_COORDINATE_COUNT, j++) {
            // Vertical lines fill the last mColumn + 1 records, at x = 0 through mColumn *
            // mCellWidth, from top to bottom.
            pts[i] = j * mCellWidth;
            pts[i + LINE_START_Y_OFFSET] = 0;
            pts[i + LINE_END_X_OFFSET] = pts[i];
            pts[i + LINE_END_Y_OFFSET] = mHeight;
        }


        //设置画笔
        paint.setStyle(Paint.Style.FILL);//设置实心
        // These settings stay on the caller's paint after draw returns.
        paint.setStrokeWidth(sPxStrokeWidth);
        paint.setColor(sColorTripHplusCalendarcardDayNormal);
        canvas.drawLines(pts, paint);
    }


    @Override
    public void drawDivider(Canvas canvas, Paint paint, Rect dividerRect) {

    }
}
