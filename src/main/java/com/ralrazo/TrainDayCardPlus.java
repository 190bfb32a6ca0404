/*
 * Draws one calendar day cell in two steps. The first fills a rounded background in the selected
 * or unselected color. The second writes a price-section label in the lower half of the cell. Both
 * steps read state inherited from TrainDayCard: the price model, the cell rect, the selection flag
 * and the day style.
 */
package com.ralrazo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.text.TextUtils;

import com.quavitia.dalritec.huoche.R;

public class TrainDayCardPlus extends TrainDayCard {

    public TrainDayCardPlus(Context context) {
        super(context);
    }

    @Override
    public void drawSelectedRect(Canvas canvas, Paint paint) {
        // A disabled day gets no background; with a null model the background is still drawn.
        if (priceCalendarModel != null && !priceCalendarModel.isEnable()) {
            return;
        }
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        if (mIsSelected) {
            paint.setColor(mContext.getResources().getColor(R.color.trip_train_calendar_card_selected_color));
        } else {
            paint.setColor(mContext.getResources().getColor(R.color.trip_train_calendar_default_unselect_color));
        }
        if (mRect != null) {
            RectF rectF = new RectF(mRect.left, mRect.top, mRect.right, mRect.bottom);
            // A 2dp corner radius is converted to pixels and used for both the x and y radius.
            canvas.drawRoundRect(rectF, DisplayUtil.dip2px(getContext(), 2.0F), DisplayUtil.dip2px(getContext(), 2.0F), paint);
        }
    }

    @Override
    public void drawPriceSection(Canvas canvas, Paint paint) {
        if (priceCalendarModel != null) {
            int color = mContext.getResources().getColor(R.color.kx_black2);
            // A style color overrides the kx_black2 default. Color.parseColor throws on an
            // unparseable string, so in that case the default is kept.
            if (dayStyle != null && !TextUtils.isEmpty(dayStyle.priceSecitonColor)) {
                try {
                    color = Color.parseColor(dayStyle.priceSecitonColor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            drawPriceSection(canvas, color);
        }
    }

    private static final float BASE_LINE_DIVIDER = 1.5F;

    private void drawPriceSection(Canvas canvas, @ColorInt int priceSecitonColor) {
        Paint paintPriceText = new Paint();
        paintPriceText.setAntiAlias(true);
        paintPriceText.setColor(priceSecitonColor);
        // Paint.setTextSize takes pixels, so 9 is a raw pixel size, not dp.
        paintPriceText.setTextSize(9);
        paintPriceText.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetricsInt fontMetricsTips = paintPriceText.getFontMetricsInt();
        Rect countRect = new Rect();
        countRect.set(0, mHeight * 1 / 2, mWidth, mHeight);
        // Example: mHeight 100 gives a band from 50 to 100. With font top -9 and bottom 3, the
        // free space is 50-3-9=38, and 38/1.5≈25.33. The baseline is then 50+25.33+9≈84.33.
        // Dividing by 1.5 rather than 2 places the text below the band's vertical center.
        float baseline = countRect.top + (countRect.bottom - countRect.top - fontMetricsTips.bottom + fontMetricsTips.top) / BASE_LINE_DIVIDER - fontMetricsTips.top;
        String priceSection = priceCalendarModel.getPriceSection();
        priceSection = TextUtils.isEmpty(priceSection) ? "" : priceSection;
        // Centered text is anchored on mRect's horizontal center, not on the band's width.
        canvas.drawText(priceSection, mRect.centerX(), baseline, paintPriceText);
    }
}
