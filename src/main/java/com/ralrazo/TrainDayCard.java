/*
 * Draws one day cell of the calendar grid from the PriceCalendarModel, DayStyle, selection flags
 * and bounds it inherits from BaseDayCard. Colors, sizes and drawables are loaded into static
 * fields once, by the first card built, and are then shared by every card. draw chooses between
 * two paths: a selected or clicked cell gets a rounded background, day text in its upper half and
 * message text in its lower half, while any other cell gets a centered day label and a small
 * holiday mark near the top. Hex color strings from DayStyle are parsed on each draw, and a string
 * that cannot be parsed leaves the paint's current color in place.
 */
package com.ralrazo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.quavitia.dalritec.huoche.R;
import com.meituan.widget.calendarcard.daycard.BaseDayCard;

import java.util.Calendar;

public class TrainDayCard extends BaseDayCard {

    /**
     * Set by the first constructor call; later cards skip loading resources and reuse the static
     * values.
     */
    private static boolean sInitConstant = false;
    /**
     * Byte threshold for the day label: a CJK character takes three bytes in UTF-8, the default
     * charset on Android, so a label of more than two such characters exceeds six bytes.
     */
    private static final int TWO_CHINESE_BYTES = 6;
    private static final int ONE_CHINESE_BYTES = 3;
    /**
     * Used as the divisor 2 when a baseline is centered between two edges.
     */
    private final static int PERCENTAGE = 2;

    /**
     * The holiday mark's box is this wide, and its bottom edge is placed at this same value.
     */
    private static int sPxWidthRestCountRect;
    private static int sPxSelectedRadius;
    private static int sPxMarginToTopAndBottom;
    private static int sPxTopMargin;
    private final static int TOP_MARGIN = 8;
    private final static int MARGIN_TO_TOP_AND_BOTTOM = 3;
    private static int sColorTripHplusCalendarcardDayNormal;
    private static int sColorTripHplusCalendarcardDaySelectClicked;
    private static int sColorTripHplusCalendarcardDaySelect;
    private static int sColorTripHplusCalendarcardDayPrice;
    private static int sColorTripHplusCalendarcardReadyGo;
    private static int sColorTripHplusCalendarcardDayHoliday;
    private static int sColorTripHplusCalendarcardDayDate;
    private static int sColorTripHplusCalendarcardDayDateNoInfo;
    private static float sDimensionTripHplusCalendarcardTextSizePrice;
    private static float sDimensionTripHplusCalendarcardTextSizeHoliday;
    private static float sDimensionTripHplusCalendarcardTextSizeDayNumber;
    private static float sDimensionTripHplusCalendarcardTextSizeDayTextSmall;
    private static Drawable sDrawableSC;
    private static Drawable sDrawableS;

    public TrainDayCard(Context context) {
        super(context);
        // Resources are resolved through mContext of the first card built, and all later cards use
        // those same values.
        if (!sInitConstant) {
            initConstant();
            sInitConstant = true;
        }
    }

    /**
     * Converts dp to px through DisplayUtil and loads colors, text sizes and drawables from
     * resources; a missing resource id fails here, on the first construction.
     */
    private void initConstant() {
        sPxWidthRestCountRect = DisplayUtil.dip2px(mContext, 14.0F);
        sPxSelectedRadius = DisplayUtil.dip2px(mContext, 2.0F);
        sPxMarginToTopAndBottom = DisplayUtil.dip2px(mContext, 3.0F);
        sPxTopMargin = DisplayUtil.dip2px(mContext, 8.0F);
        sColorTripHplusCalendarcardDayNormal = mContext.getResources().getColor(R.color.trip_hplus_calendarcard_day_normal);
        sColorTripHplusCalendarcardDaySelectClicked = mContext.getResources().getColor(R.color
                .trip_hplus_calendarcard_day_select_clicked);
        sColorTripHplusCalendarcardDaySelect = mContext.getResources()
                .getColor(com.meituan.widget.R.color.trip_hplus_calendarcard_day_select);
        sColorTripHplusCalendarcardDayPrice = mContext.getResources().getColor(R.color.trip_hplus_calendarcard_day_price);
        sColorTripHplusCalendarcardReadyGo = mContext.getResources()
                .getColor(com.meituan.widget.R.color.trip_hplus_calendarcard_ready_go);
        sColorTripHplusCalendarcardDayHoliday = mContext.getResources().getColor(R.color.trip_hplus_calendarcard_day_holiday);
        sColorTripHplusCalendarcardDayDate = mContext.getResources().getColor(R.color.trip_hplus_calendarcard_day_date);
        sColorTripHplusCalendarcardDayDateNoInfo = mContext.getResources().getColor(R.color.trip_hplus_calendarcard_day_date_no_info);
        sDimensionTripHplusCalendarcardTextSizePrice = mContext.getResources()
                .getDimension(R.dimen.trip_hplus_calendarcard_text_size_price);
        sDimensionTripHplusCalendarcardTextSizeHoliday = mContext.getResources()
                .getDimension(R.dimen.trip_hplus_calendarcard_text_size_holiday);
        sDimensionTripHplusCalendarcardTextSizeDayNumber = mContext.getResources().
                getDimension(R.dimen.trip_hplus_calendarcard_text_size_day_number);
        sDimensionTripHplusCalendarcardTextSizeDayTextSmall = mContext.getResources()
                .getDimension(com.meituan.widget.R.dimen.trip_hplus_calendarcard_text_size_day_text_small);
        sDrawableSC = mContext.getResources()
                .getDrawable(com.meituan.widget.R.drawable.trip_hplus_calendar_selected_clicked_round);
        sDrawableS = mContext.getResources()
                .getDrawable(com.meituan.widget.R.drawable.trip_hplus_calendar_selected_round);
    }

    @Override
    public void setBaseArgs(int index, int cellX, int cellY,
                            int width, int height) {
        super.setBaseArgs(index, cellX, cellY, width, height);
        // Both selection drawables take this cell's rect as their bounds so that drawSelectedRect
        // fills the cell.
        sDrawableSC.setBounds(mRect);
        sDrawableS.setBounds(mRect);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // A cell that is clicked or selected takes the selected path; otherwise it takes the
        // normal path.
        if (mIsClicked || mIsSelected) {
            drawSelectedRect(canvas, paint);
            drawSelectedDaySection(canvas, paint);
            drawSelecetedPriceSection(canvas, paint);
            drawSelecetedHolidaySection(canvas, paint);
        } else {
            drawDaySection(canvas, paint);
            drawPriceSection(canvas, paint);
            drawHolidaySection(canvas, paint);
        }
    }

    public void drawSelecetedHolidaySection(Canvas canvas, Paint paint) {
    }

    public void drawPriceSection(Canvas canvas, Paint paint) {

    }


    @Override
    public void clear(Canvas canvas, Paint paint) {
        // 绘制区域背景
        canvas.drawColor(Color.WHITE);

        // The two rule lines use FILL style and the normal day color.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(sColorTripHplusCalendarcardDayNormal); // 不选中边框
        // 不选中线框
        float[] pts = {0, 0, mWidth, 0,
                0, mHeight, mWidth, mHeight};
        // pts holds two segments: the top edge from (0, 0) to (mWidth, 0) and the bottom edge from
        // (0, mHeight) to (mWidth, mHeight).
        canvas.drawLines(pts, paint);
    }

    /**
     * 绘制选中时的背景
     *
     * @param canvas
     */
    public void drawSelectedRect(Canvas canvas, Paint paint) {
        // The background is drawn when there is no model or the model is enabled, so a disabled
        // day shows no highlight; a selected cell uses sDrawableSC, and a clicked one that is not
        // selected uses sDrawableS.
        if ((priceCalendarModel == null) || priceCalendarModel.isEnable()) {
            if (mIsSelected) {
                sDrawableSC.draw(canvas);
            } else {
                sDrawableS.draw(canvas);
            }
        }
    }

    /**
     * 绘制选中时的价格区文字
     */
    public void drawSelecetedPriceSection(Canvas canvas, Paint paint) {
        // Nothing is drawn without a selection message or its messageInfo text.
        if (selectedMessage == null || selectedMessage.messageInfo == null) {
            return;
        }
        // 选中时候的价格文字
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        if (dayStyle != null && !TextUtils.isEmpty(dayStyle.priceSecitonColor)) {
            try {
                int color = Color.parseColor(dayStyle.priceSecitonColor);
                paint.setColor(color);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        } else {
            paint.setColor(sColorTripHplusCalendarcardDayPrice); // 价格
        }
        paint.setColor(sColorTripHplusCalendarcardReadyGo);
        paint.setTextSize(sDimensionTripHplusCalendarcardTextSizePrice);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetricsInt fontMetricsTips = paint.getFontMetricsInt();
        // Centers the text between y = mHeight / 2 and mRect.bottom, then lifts it by
        // sPxMarginToTopAndBottom. With mRect.bottom 100, mHeight 100, font top -20, bottom 5 and
        // a margin of 6 px, the baseline is (100 + 50 - 5 + 20) / 2 - 6 = 76.
        final int baseline = (mRect.bottom + mHeight / 2
                - fontMetricsTips.bottom
                - fontMetricsTips.top) / PERCENTAGE
                - sPxMarginToTopAndBottom; // 修正baseline （从居中修正向上）
        // An empty messageInfo is drawn as an empty string rather than skipped.
        String text = "";
        if (selectedMessage != null && !TextUtils.isEmpty(selectedMessage.messageInfo)) {
            text = selectedMessage.messageInfo;
        }
        canvas.drawText(text, mRect.centerX(), baseline, paint);
    }

    /**
     * 绘制节假日标记.
     *
     * @param canvas
     */
    public void drawHolidaySection(Canvas canvas, Paint paint) {
        // The mark appears only when the model carries holiday text, which updateNetHolidayDate
        // sets from the icon of the holiday data.
        if (priceCalendarModel != null && !TextUtils.isEmpty(priceCalendarModel.getHolidaySection())) {
            Rect countRect = new Rect();
            // The box is centered horizontally in the cell; its top sits at sPxTopMargin (8 dp)
            // and its bottom at sPxWidthRestCountRect (14 dp), so it is 6 dp tall.
            countRect.set(mRect.centerX() - sPxWidthRestCountRect / 2, // l
                    sPxTopMargin, // t
                    mRect.centerX() + sPxWidthRestCountRect / 2, // r
                    sPxWidthRestCountRect); // b
            paint.reset();
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            // A DayStyle color wins; an unparsable value leaves the color from reset(), and no
            // DayStyle color falls back to the resource holiday color.
            if (dayStyle != null && !TextUtils.isEmpty(dayStyle.holidayColor)) {
                try {
                    int color = Color.parseColor(dayStyle.holidayColor);
                    paint.setColor(color);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            } else {
                paint.setColor(sColorTripHplusCalendarcardDayHoliday);
            }
            paint.setTextSize(sDimensionTripHplusCalendarcardTextSizeHoliday);
            paint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetricsInt fontMetrics;
            fontMetrics = paint.getFontMetricsInt();
            // Centers the text box in countRect: top + (height - textHeight) / 2 - fontTop. With
            // top 16, bottom 28, font top -8 and bottom 2, the baseline is 16 + (12 - 2 - 8) / 2 +
            // 8 = 25, so the text spans 17 to 27 inside 16 to 28.
            final float baseline = countRect.top
                    + (countRect.bottom - countRect.top - fontMetrics.bottom + fontMetrics.top) / PERCENTAGE
                    - fontMetrics.top; // baseline
            canvas.drawText(priceCalendarModel.getHolidaySection(), countRect.centerX(), baseline, paint);
        }
    }

    /**
     * 绘制日期信息.
     *
     * @param canvas
     * @param paint
     */
    public void drawDaySection(Canvas canvas, Paint paint) {
        // reset() clears whatever an earlier section or card left on the shared paint before this
        // cell's settings are applied.
        paint.reset();
        paint.setTypeface(null);
        paint.setAntiAlias(true);
        paint.setShader(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(sDimensionTripHplusCalendarcardTextSizeDayNumber);
        // 设置文字颜色.
        if (priceCalendarModel != null) {
            if (dayStyle != null && !TextUtils.isEmpty(dayStyle.daySectionColor)) {
                try {
                    int color = Color.parseColor(dayStyle.daySectionColor);
                    paint.setColor(color);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            } else {
                paint.setColor(sColorTripHplusCalendarcardDayDate);
            }
        } else {
            paint.setColor(sColorTripHplusCalendarcardDayDateNoInfo);
        }
        String text;
        // The label comes from the model first and otherwise from the day of the month of
        // currentCalendar; with neither, nothing is drawn.
        if (priceCalendarModel != null && !TextUtils.isEmpty(priceCalendarModel.getDaySection())) {
            text = priceCalendarModel.getDaySection();
        } else if (currentCalendar != null) {
            text = Integer.toString(currentCalendar.get(Calendar.DAY_OF_MONTH)); // 获得当前日期
        } else {
            text = null;
        }
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        paint.setTextAlign(Paint.Align.CENTER);
        // Centers the text vertically in mRect; with top 0, bottom 100, font top -20 and bottom 5,
        // the baseline is (100 - 5 + 20) / 2 = 57.
        final int baseline = (mRect.bottom + mRect.top - fontMetrics.bottom - fontMetrics.top) / PERCENTAGE; // 居中baseline
        // The smaller size is set after the baseline is computed, so long labels keep the baseline
        // measured at the day-number size. For example, a two-character label of 6 bytes stays
        // large, while a three-character one of 9 bytes is drawn small.
        if (priceCalendarModel != null && priceCalendarModel.getDaySection() != null
                && priceCalendarModel.getDaySection().getBytes().length > TWO_CHINESE_BYTES) {
            paint.setTextSize(sDimensionTripHplusCalendarcardTextSizeDayTextSmall);
        }
        if (text != null) {
            canvas.drawText(text, mRect.centerX(), baseline, paint);
        }
    }

    /**
     * 绘制选中时的日期信息.
     *
     * @param canvas
     * @param paint
     */
    public void drawSelectedDaySection(Canvas canvas, Paint paint) {
        // Same setup as drawDaySection, except that the color below is always the selected text
        // color and ignores DayStyle.
        paint.reset();
        paint.setTypeface(null);
        paint.setAntiAlias(true);
        paint.setShader(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(sDimensionTripHplusCalendarcardTextSizeDayNumber);
        // 设置文字颜色.
        paint.setColor(sColorTripHplusCalendarcardReadyGo);
        String text;
        if (priceCalendarModel != null && !TextUtils.isEmpty(priceCalendarModel.getDaySection())) {
            text = priceCalendarModel.getDaySection();
        } else if (currentCalendar != null) {
            text = Integer.toString(currentCalendar.get(Calendar.DAY_OF_MONTH)); // 获得当前日期
        } else {
            text = null;
        }
        // A non-empty dayInfo from the selection message replaces the model's label or the day
        // number.
        if (selectedMessage != null && !TextUtils.isEmpty(selectedMessage.dayInfo)) {
            text = selectedMessage.dayInfo;
        }
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        paint.setTextAlign(Paint.Align.CENTER);
        // Centers the text between y = 0 and mHeight / 2, then moves it down by
        // sPxMarginToTopAndBottom. With mHeight 100, font top -20, bottom 5 and a margin of 6 px,
        // the baseline is (50 - 5 + 20) / 2 + 6 = 38.
        final int baseline = ((mHeight / 2) - fontMetrics.bottom - fontMetrics.top) / PERCENTAGE
                + sPxMarginToTopAndBottom; // baseline
        // As in drawDaySection, the length test reads the model's label even when dayInfo is what
        // gets drawn, and it runs after the baseline has been fixed.
        if (priceCalendarModel != null && priceCalendarModel.getDaySection() != null
                && priceCalendarModel.getDaySection().getBytes().length > TWO_CHINESE_BYTES) {
            paint.setTextSize(sDimensionTripHplusCalendarcardTextSizeDayTextSmall);
        }
        if (text != null) {
            canvas.drawText(text, mRect.centerX(), baseline, paint);
        }
    }
}
