/*
 * Paints a month calendar's background: a white fill, plus horizontal lines in the normal day
 * color between rows. Separately, it stretches a vertical-divider drawable over whatever rect the
 * caller passes in.
 */
package com.ralrazo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.quavitia.dalritec.huoche.R;
import com.meituan.widget.calendarcard.monthcardbackground.MonthCardBackground;

public class TrainMonthCardBackground extends MonthCardBackground {
    public TrainMonthCardBackground(Context context) {
        super(context);
    }

    /**
     * Field initializers run after the superclass constructor, so mContext set there is already
     * available here.
     */
    private int sColorTripHplusCalendarcardDayNormal = mContext.getResources().getColor(R.color.trip_hplus_calendarcard_day_normal);

    @Override
    public void draw(Canvas canvas, Paint paint) {

        //白色背景
        canvas.drawColor(Color.WHITE);

        //每行之间的横向分割线
        float[] pts = new float[4 * (mRow - 1)];
        // Each line uses four floats, x0, y0, x1 and y1, and the k-th line sits at y =
        // k*mCellHeight. Example: mRow 3 with cell height 40 gives 8 floats, drawing lines at y=40
        // and y=80 and none at the top or bottom.
        for (int i = 0, k = 1; i < pts.length; i = i + 4, k++) {
            pts[i] = 0;
            pts[i + 1] = k * mCellHeight;
            pts[i + 2] = mWidth;
            pts[i + 3] = pts[i + 1];
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(sColorTripHplusCalendarcardDayNormal);
        canvas.drawLines(pts, paint);
    }


    @Override
    public void drawDivider(Canvas canvas, Paint paint, Rect rect) {
        Drawable drawable = mContext.getResources().getDrawable(com.meituan.widget.R.drawable.trip_hplus_calendarcard_vertical_divider_with_line);
        drawable.setBounds(rect);
        drawable.draw(canvas);
    }
}
