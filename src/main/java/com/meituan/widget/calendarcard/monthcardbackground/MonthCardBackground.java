/*
 * Base for month card backgrounds. setBaseArgs records the grid geometry and subclasses read it in
 * draw, so setBaseArgs must be called before drawing; until then every size is zero.
 */
package com.meituan.widget.calendarcard.monthcardbackground;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public abstract class MonthCardBackground {
    /**
     * Indexes within one four-float line record (start x at offset 0, then start y, end x and end
     * y), the layout Canvas.drawLines expects.
     */
    public final static int LINE_END_Y_OFFSET = 3;
    public final static int LINE_END_X_OFFSET = 2;
    public final static int LINE_START_Y_OFFSET = 1;
    public final static int LINE_COORDINATE_COUNT = 4;
    protected int mWidth;
    protected int mHeight;
    protected int mRow;
    protected int mColumn;
    protected int mCellWidth;
    protected int mCellHeight;
    protected Context mContext;

    public MonthCardBackground(Context context) {
        mContext = context;
    }

    public void setBaseArgs(int width, int height, int row, int column, int cellWidth, int cellHeight) {
        mWidth = width;
        mHeight = height;
        mRow = row;
        mColumn = column;
        mCellWidth = cellWidth;
        mCellHeight = cellHeight;
    }

    public abstract void draw(Canvas canvas, Paint paint);

    public abstract void drawDivider(Canvas canvas, Paint paint, Rect rect);
}
