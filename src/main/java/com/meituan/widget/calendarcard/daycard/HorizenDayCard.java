/*
 * Draws a day cell as a white box with a thin border. The day number or label sits in the upper
 * part, a price line in the lower half, a remaining-count label in the top-left corner and a
 * holiday label in the top-right corner. Pixel sizes, colors and text sizes are read from
 * resources once, with the first instance's context, into static fields shared by every instance.
 * The layout rectangles are static too, so each setBaseArgs call overwrites them with the size of
 * the card it was called on. draw picks the normal or the selected path from the clicked and
 * selected flags; the selected path adds a frame and a corner badge and otherwise reuses the
 * normal section painters.
 */
package com.meituan.widget.calendarcard.daycard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.meituan.widget.R;
import com.meituan.widget.utils.BaseConfig;

import java.util.Calendar;

public class HorizenDayCard extends BaseDayCard {
    /**
     * Set once the first constructor has filled the static constants; later instances reuse them
     * even if their context differs.
     */
    private static boolean sInitConstant = false;

    private static int sPxSelectedImgWidth; // px为单位的选中时小圈圈的大小
    private static int sPxSelectedImgHeight; // px为单位的选中时小圈圈的大小
    private static int sPxStrokeWidth; // px单位的描边的宽度
    private static int sPxSelectedStrokeWidth; // px单位的Card选中时，被描边的宽度
    /**
     * A stroke is centred on its path, so insetting the border rectangles by half the width keeps
     * the whole line inside mRect.
     */
    private static float sPxStrokeWidthHalf; // 描边宽度的一半
    private static float sPxSelectedStrokeWidthHalf; // 直接套用父类，没有使用圆角
    private static int sPxWidthRestCountRect;//剩余数量区块的大小
    /**
     * 8 dp in pixels, used to push the day text baseline down.
     */
    private static int sPxNumberEight;

    private static int sColorTripHplusCalendarcardDayNormal;
    private static int sColorTripHplusCalendarcardDaySelectClicked;
    private static int sColorTripHplusCalendarcardDayDate;

    private static int sColorTripHplusCalendarcardDayDateNoInfo;
    private static int sColorTripHplusCalendarcardDayPrice;
    private static int sColorTripHplusCalendarcardDayRest;
    private static int sColorTripHplusCalendarcardDayHoliday;

    private static float sDimensionTripHplusCalendarcardTextSizePrice;
    private static float sDimensionTripHplusCalendarcardTextSizeRest;
    private static float sDimensionTripHplusCalendarcardTextSizeHoliday;
    private static float sDimensionTripHplusCalendarcardTextSizeDayText;
    private static float sDimensionTripHplusCalendarcardTextSizeDayNumber;

    /**
     * Static, so every card shares these four rectangles, and they hold whatever setBaseArgs wrote
     * last.
     */
    private static RectF mNormalStyleRect = new RectF(); // 被画描边的矩形框
    private static RectF mSelectedStyleRect = new RectF(); // 被画描边的矩形框
    private static Rect mCountRectA = new Rect();//左上角剩余量区域
    private static Rect mCountRectB = new Rect();//右上角节日区域
    
    public HorizenDayCard(Context context) {
        super(context);

        if (!sInitConstant) {
            initConstant();
            sInitConstant = true;
        }
    }

    private void initConstant() {
        // dp sizes become whole pixels through BaseConfig.dp2px, using the context of whichever
        // instance is created first.
        sPxSelectedImgWidth = BaseConfig.dp2px(mContext, SELECTED_IMG_WIDHT);
        sPxSelectedImgHeight = BaseConfig.dp2px(mContext, SELECTED_IMG_HEIGHT);
        sPxStrokeWidth = BaseConfig.dp2px(mContext, STROKE_WIDTH);
        sPxSelectedStrokeWidth = BaseConfig.dp2px(mContext, SELECTED_STROKE_WIDTH);
        // The halves come from the integer stroke widths, so a 1 px stroke gives 0.5.
        sPxStrokeWidthHalf = sPxStrokeWidth / 2.0f;
        sPxSelectedStrokeWidthHalf = sPxSelectedStrokeWidth / 2.0f;
        sPxWidthRestCountRect = BaseConfig.dp2px(mContext, WIDTH_REST_COUNT_RECT);
        sPxNumberEight = BaseConfig.dp2px(mContext, 8.0f);

        sColorTripHplusCalendarcardDayNormal = mContext.getResources().getColor(R.color.trip_hplus_calendarcard_day_normal);
        sColorTripHplusCalendarcardDaySelectClicked = mContext.getResources().getColor(
                R.color.trip_hplus_calendarcard_day_select_clicked);

        sColorTripHplusCalendarcardDayPrice = mContext.getResources().getColor(R.color.trip_hplus_calendarcard_day_price);
        sColorTripHplusCalendarcardDayRest = mContext.getResources().getColor(R.color.trip_hplus_calendarcard_day_rest);
        sColorTripHplusCalendarcardDayHoliday = mContext.getResources().getColor(R.color.trip_hplus_calendarcard_day_holiday);
        sColorTripHplusCalendarcardDayDate = mContext.getResources().getColor(R.color.trip_hplus_calendarcard_day_date);
        sColorTripHplusCalendarcardDayDateNoInfo = mContext.getResources().getColor(R.color.trip_hplus_calendarcard_day_date_no_info);

        sDimensionTripHplusCalendarcardTextSizePrice = mContext.getResources().getDimension(R.dimen.trip_hplus_calendarcard_text_size_price);
        sDimensionTripHplusCalendarcardTextSizeRest = mContext.getResources().getDimension(R.dimen.trip_hplus_calendarcard_text_size_rest);
        sDimensionTripHplusCalendarcardTextSizeHoliday =
                mContext.getResources().getDimension(R.dimen.trip_hplus_calendarcard_text_size_holiday);
        sDimensionTripHplusCalendarcardTextSizeDayText =
                mContext.getResources().getDimension(R.dimen.trip_hplus_calendarcard_text_size_day_text);
        sDimensionTripHplusCalendarcardTextSizeDayNumber =
                mContext.getResources().getDimension(R.dimen.trip_hplus_calendarcard_text_size_day_number);
    }

    @Override
    public void setBaseArgs(int index, int cellX, int cellY, int width, int height) {
        super.setBaseArgs(index, cellX, cellY, width, height);
        // Example: a 100 by 80 card with a 1 px stroke gives a border rectangle of 0.5, 0.5, 99.5,
        // 79.5.
        mNormalStyleRect.set(mRect.left + sPxStrokeWidthHalf, mRect.top + sPxStrokeWidthHalf,
                mRect.right - sPxStrokeWidthHalf, mRect.bottom - sPxStrokeWidthHalf);
        mSelectedStyleRect.set(mRect.left + sPxSelectedStrokeWidthHalf, mRect.top + sPxSelectedStrokeWidthHalf,
                mRect.right - sPxSelectedStrokeWidthHalf, mRect.bottom - sPxSelectedStrokeWidthHalf);
        // The count box is a square of WIDTH_REST_COUNT_RECT dp at the top-left, and the holiday
        // box is the same square at the top-right, ending at mWidth.
        mCountRectA.set(0, 0, sPxWidthRestCountRect, sPxWidthRestCountRect);
        mCountRectB.set(mWidth - sPxWidthRestCountRect, 0, mWidth, sPxWidthRestCountRect);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // Order matters: drawDaySection resets typeface, shader and style to FILL, and
        // drawPriceSection sets no style, so the price text relies on running after it. In the
        // selected branch, this also undoes the STROKE style left by drawSelectedRect.
        if (!mIsClicked && !mIsSelected) {
            drawDaySection(canvas, paint); // 画 日期部分
            drawPriceSection(canvas, paint); // 画 价钱部分
            drawRestSection(canvas, paint); // 画 剩余量部分
            drawHolidaySection(canvas, paint); // 画 节日部分
        } else {
            // The selected branch differs only by the frame and the badge; the section painters
            // below all delegate to the normal ones.
            drawSelectedRect(canvas, paint); // 画 被选中时描边的框框
            drawSelectedDaySection(canvas, paint); // 画 被选中时 日期部分
            drawSelecetedPriceSection(canvas, paint); // 画 被选中时 价钱部分
            drawSelecetedRestSection(canvas, paint); // 画 被选中时 剩余量部分
            drawSelecetedHolidaySection(canvas, paint); // 画 被选中时 节日部分
        }
    }

    @Override
    public void clear(Canvas canvas, Paint paint) {
        // Fills the whole canvas white, then strokes the thin border in the normal color;
        // anti-aliasing is left as the paint had it.
        canvas.drawColor(Color.WHITE); // or use setBackgroundColor or
        // setBackgroundDrawable

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(sPxStrokeWidth);
        paint.setColor(sColorTripHplusCalendarcardDayNormal);
        canvas.drawRect(mNormalStyleRect, paint);
    }

    /**
     * 画 被选中后的矩形框
     */
    public void drawSelectedRect(Canvas canvas, Paint paint) {
        // A card without a model still gets the frame, while a disabled model suppresses it.
        if (priceCalendarModel == null || priceCalendarModel.isEnable()) {
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(sPxSelectedStrokeWidth);
            paint.setColor(sColorTripHplusCalendarcardDaySelectClicked);

            // The badge is rendered into a new bitmap on every draw, placed at the bottom-right
            // corner, and recycled right after drawing because nothing else holds it.
            Bitmap bitmap = getBitMap(mContext.getResources().getDrawable(R.drawable.trip_hplus_calendarcard_day_select));
            canvas.drawBitmap(bitmap, mRect.width() - sPxSelectedImgWidth, mRect.height() - sPxSelectedImgHeight, paint);
            if (bitmap != null) {
                bitmap.recycle();
            }

            // The frame is drawn after the badge, so where they overlap the frame lies on top.
            canvas.drawRect(mSelectedStyleRect, paint);
        }
    }

    /**
     * 画价格部分
     */
    public void drawPriceSection(Canvas canvas, Paint paint) {
        if (priceCalendarModel != null) {

            paint.setAntiAlias(true);
            // A style color, when present, wins over the resource color, and an unparseable string
            // falls back to black through parseColor.
            if (dayStyle != null && !TextUtils.isEmpty(dayStyle.priceSecitonColor)) {
                paint.setColor(parseColor(dayStyle.priceSecitonColor));
            } else {
                paint.setColor(sColorTripHplusCalendarcardDayPrice);
            }
            paint.setTextSize(sDimensionTripHplusCalendarcardTextSizePrice);
            paint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetricsInt tipsFontMetricsInt = paint.getFontMetricsInt();
            // Centres the text box in the lower half of the card: the lower half's top plus half
            // the free space, minus the negative fm.top to move from the box top to the baseline.
            // The inner division is integer. Example: height 80, top -20 and bottom 5 give 40 +
            // (80 - 40 - 5 - 20) / 2 + 20 = 40 + 7 + 20 = 67.
            float tipsBaseline = mHeight / 2 + (mRect.bottom - mHeight / 2 - tipsFontMetricsInt.bottom + tipsFontMetricsInt.top) / 2
                    - tipsFontMetricsInt.top;
            String priceDes = priceCalendarModel.getPriceSection();
            // A null or empty price draws an empty string, so nothing visible appears.
            if (TextUtils.isEmpty(priceDes)) {
                priceDes = "";
            }
            canvas.drawText(priceDes, mRect.centerX(), tipsBaseline, paint);
        }

    }

    /**
     * 画 被选中时的价格部分
     */
    public void drawSelecetedPriceSection(Canvas canvas, Paint paint) {
        // The selected price looks the same as the normal one; only drawSelectedRect marks the
        // selection.
        drawPriceSection(canvas, paint);
    }

    /**
     * 画 剩余量部分
     */
    public void drawRestSection(Canvas canvas, Paint paint) {
        // Nothing is drawn when the count text is null or empty.
        if (priceCalendarModel != null && !TextUtils.isEmpty(priceCalendarModel.getCountSection())) {

            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(sColorTripHplusCalendarcardDayRest);
            paint.setTextSize(sDimensionTripHplusCalendarcardTextSizeRest);
            paint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetricsInt tipsFontMetricsInt = paint.getFontMetricsInt();
            // Same centring as the price, applied to the count box. Example: a 28 px box, top -12
            // and bottom 3 give 0 + (28 - 3 - 12) / 2 + 12 = 6 + 12 = 18.
            float tipsBaseline = mCountRectA.top + (mCountRectA.bottom - mCountRectA.top
                    - tipsFontMetricsInt.bottom + tipsFontMetricsInt.top) / 2 - tipsFontMetricsInt.top;

            canvas.drawText(priceCalendarModel.getCountSection(), mCountRectA.centerX(), tipsBaseline, paint);
        }
    }

    /**
     * 画 被选中时的剩余量部分
     */
    public void drawSelecetedRestSection(Canvas canvas, Paint paint) {
        drawRestSection(canvas, paint);
    }

    /**
     * 画 节日部分
     */
    public void drawHolidaySection(Canvas canvas, Paint paint) {
        if (priceCalendarModel != null
                && !TextUtils.isEmpty(priceCalendarModel.getHolidaySection())) {

            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            // A style holiday color overrides the resource color, following the same rule as the
            // price.
            if(dayStyle != null && !TextUtils.isEmpty(dayStyle.holidayColor)) {
                paint.setColor(parseColor(dayStyle.holidayColor));
            } else {
                paint.setColor(sColorTripHplusCalendarcardDayHoliday);
            }
            paint.setTextSize(sDimensionTripHplusCalendarcardTextSizeHoliday);
            paint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetricsInt tipsFontMetricsInt = paint.getFontMetricsInt();
            float tipsBaseline = mCountRectB.top + (mCountRectB.bottom - mCountRectB.top
                    - tipsFontMetricsInt.bottom + tipsFontMetricsInt.top) / 2 - tipsFontMetricsInt.top;

            // Centred in the top-right box, mirroring the count in the top-left.
            canvas.drawText(priceCalendarModel.getHolidaySection(), mCountRectB.centerX(), tipsBaseline, paint);
        }
    }

    /**
     * 画 被选中时的节日部分
     */
    public void drawSelecetedHolidaySection(Canvas canvas, Paint paint) {
        drawHolidaySection(canvas, paint);
    }

    public void drawDaySection(Canvas canvas, Paint paint) {
        paint.setTypeface(null);
        paint.setAntiAlias(true);
        paint.setShader(null);
        paint.setStyle(Paint.Style.FILL);
        // With holiday text the day label uses the day-text size, otherwise the day-number size.
        if (priceCalendarModel != null && !TextUtils.isEmpty(priceCalendarModel.getHolidaySection())) {
            paint.setTextSize(sDimensionTripHplusCalendarcardTextSizeDayText);
        } else {
            paint.setTextSize(sDimensionTripHplusCalendarcardTextSizeDayNumber);
        }
        // Cells without a model use the no-info color, whatever the style says.
        if (priceCalendarModel != null) {
            if (dayStyle != null && !TextUtils.isEmpty(dayStyle.daySectionColor)) {
                paint.setColor(parseColor(dayStyle.daySectionColor));
            } else {
                paint.setColor(sColorTripHplusCalendarcardDayDate);
            }
        } else {
            paint.setColor(sColorTripHplusCalendarcardDayDateNoInfo);
        }
        // The baseline sits a third of the way down plus 8 dp, with integer division. Example: a
        // 90 px height and 8 dp = 16 px give 30 + 16 = 46.
        float baseline = mRect.top + (mRect.bottom - mRect.top) / 3 + sPxNumberEight;
        paint.setTextAlign(Paint.Align.CENTER);
        String day = null;
        // A non-empty day label from the model replaces the day number; with neither a label nor a
        // date, nothing is drawn.
        if (priceCalendarModel != null && !TextUtils.isEmpty(priceCalendarModel.getDaySection())) {
            day = priceCalendarModel.getDaySection();
        } else if (currentCalendar != null) {
            day = Integer.toString(currentCalendar
                    .get(Calendar.DAY_OF_MONTH));
        }

        if(day!=null){
            canvas.drawText(day, mRect.centerX(),
                    baseline, paint);
        }

    }

    /**
     * 画 被选中时的 日期部分
     */
    public void drawSelectedDaySection(Canvas canvas, Paint paint) {
        drawDaySection(canvas, paint);
    }

    /**
     * 把色值解析为int类型
     * @param colorStr
     * @return
     */
    public static int parseColor(String colorStr) {
        // Falls back to black.
        return parseColor(colorStr, Color.BLACK);
    }

    /**
     * 把色值解析为int类型
     * @param colorStr
     * @param defaultColor
     * @return
     */
    public static int parseColor(String colorStr, int defaultColor) {
        int resultColor = defaultColor;
        // Null or empty input and any parse exception both yield defaultColor, so a bad style
        // string never throws while drawing.
        if (!TextUtils.isEmpty(colorStr)) {
            try {
                resultColor = Color.parseColor(colorStr);
            } catch (Exception e) {
            }
        }
        return resultColor;
    }
}
