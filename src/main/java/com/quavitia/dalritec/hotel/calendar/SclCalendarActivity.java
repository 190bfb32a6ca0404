/*
 * Shows three consecutive months, starting with the current one, as scrollable day grids and lets
 * the user pick a check-in and then a check-out day; once both exist, they are returned to the
 * caller in a HotelFilter through setResult. onCreate fills the static state (handler, lunar
 * calendar, `items`, `mSelectedItems`, `mHotelFilter`), then builds one MonthView per month, and
 * each MonthItemView lays out its Item cells in updateDays. Taps in any MonthItemView change the
 * shared `mSelectedItems` list, where index 0 is check-in and index 1 is check-out, compared by
 * timeStamp. They also flip `isBeforToday` on cells in every month through `items`, and all months
 * repaint through clearAllItemRunnable. The static fields must be set before updateCalendarViews
 * runs, because updateDays reads `lc`, `items` and `mHotelFilter`.
 */
package com.quavitia.dalritec.hotel.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Join;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quavitia.dalritec.hotel.BaseActivity;
import com.quavitia.dalritec.hotel.QueryHotelActivity;
import com.quavitia.dalritec.hotel.TheApplication;
import com.quavitia.dalritec.hotel.bean.HotelFilter;
import com.quavitia.dalritec.hotel.bean.Vacation;
import com.quavitia.dalritec.hotel.custom.CustomToast;
import com.quavitia.dalritec.hotel.util.Sp;
import com.quavitia.dalritec.hotel.util.Tools;
import com.quavitia.dalritec.huoche.R;
import com.dalritec.libs.util.SclTools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SclCalendarActivity extends BaseActivity {
	
	/**
	 * Parent of the month views; updateCalendarViews empties it and adds each MonthView again in
	 * order.
	 */
	private LinearLayout llContent;
	/**
	 * Created once in onCreate with MONTH_COUNT entries, then refilled with dates by
	 * updateCalendarViews.
	 */
	private MonthView[] monthViews;
	private ScrollView svRoot;
	/**
	 * Number of months shown; updateCalendarViews gives month i an offset of i months from the
	 * current month.
	 */
	private static final int MONTH_COUNT = 3;
	
	/**
	 * Passed to every MonthItemView, so a tap in one month resets the `selected` flags and
	 * schedules a redraw in all months, not only the tapped one.
	 */
	private Runnable clearAllItemRunnable = new Runnable() {
		
		@Override
		public void run() {
			for (int i = 0; i < monthViews.length; i++) {
				monthViews[i].clearAllItemSelected();
			}
		}
	};
	
	/**
	 * Holds at most two cells: index 0 is check-in and index 1 is check-out. It is static so every
	 * MonthItemView reads the same list in onDraw and onTouchEvent.
	 */
	private static ArrayList<Item> mSelectedItems;
	/**
	 * Filter passed in by the caller; when it is non-null, Item.updateIsBeforToday also disables
	 * days before its check-in time.
	 */
	private static HotelFilter mHotelFilter;
	/** 农历 */
	private static LunarCalendar lc;
	/**
	 * Prompt line; touch handling changes its text only through mHandler posts in setAlertText.
	 */
	private static TextView mAlertView;
	private static Handler mHandler;
	/**
	 * Each MonthItemView appends its day list here in updateDays, so the refresh methods can
	 * change `isBeforToday` across all months at once.
	 */
	private static ArrayList<ArrayList<Item>> items;
	/**
	 * Today, or the incoming check-in date when a filter was passed; it supplies dyear, dmonth and
	 * dday.
	 */
	private Calendar initNow;
	/**
	 * The day that updateDays marks `selected`; its month also sets the initial scroll offset.
	 */
	private int dyear, dmonth, dday;
	public static final String RETURN_FLAG = "return_flag";
	public static final int RESULTCODE_CALENDAR = 2000;
	/**
	 * Top-left corner of the check-in bubble, stored by onDraw and hit-tested in ACTION_DOWN. Only
	 * one month contains the check-in timestamp, so only one view writes these per draw.
	 */
	private float itemX, itemY;
	private static Bitmap mCheckin, mCheckout;
	/**
	 * The bubble hit box takes its width from the check-in bitmap and its height from the
	 * check-out bitmap.
	 */
	private int mBitmapWidth, mBitmapHight;
	
	/**
	 * One day cell: its date, the drawing coordinates computed in updateDays, and flags that drive
	 * paint choice and taps. Only year, month, day, week and timeStamp go through a Parcel.
	 */
	public static class Item implements Parcelable{
		public int year;
		/**  0 - 11.*/
		public int month;
		/** 1 ~ 31  */
		public int day;
		/**
		 * Day of week with Sunday = 0 through Saturday = 6; it is also the cell's column.
		 */
		public int week;
		public String dayString;
		/**
		 * Cell bounds, inset by 0.4dp on each side so the white background shows as grid gaps.
		 */
		public RectF rect = new RectF();
		public float textX, textY;
		public float textPriceX, textPriceY;
		public boolean selected;
		/**
		 * When true the cell ignores taps and draws grey. It covers past days, days beyond the
		 * 59-day window, days before the filter's check-in, and days before a chosen check-in.
		 */
		public boolean isBeforToday;
		public boolean dayTextIsDayNum = true;
		/**
		 * Zero-based week row within the month, counted in updateDays.
		 */
		public int row;
		/**
		 * Holds the lunar day text set by initLunar; an empty value makes hasPrice false.
		 */
		public String price = "";
		public float priceX, priceY;
		public boolean hasPrice;
		public boolean isEnable;
		/**
		 * Seconds since the epoch at local midnight of this day; selection, drawing and vacation
		 * matching all compare on it.
		 */
		public long timeStamp;

		
		/**
		 * Disables the day when any one of three tests holds: the filter's check-in (in seconds)
		 * is later than this day's midnight, the day is before today's midnight, or it lies more
		 * than 59 whole days after today. Example: with today's midnight T, a day at T+59 days
		 * gives 59, which is not > 59, so it stays selectable; T+60 days is disabled.
		 */
		public void updateIsBeforToday(HotelFilter mHotelFilter2) {
			Calendar now = Calendar.getInstance();
			now.set(Calendar.HOUR_OF_DAY, 0);
			now.set(Calendar.MINUTE, 0);
			now.set(Calendar.SECOND, 0);
			now.set(Calendar.MILLISECOND, 0);
			
			Calendar c = Calendar.getInstance();
			c.set(year, month, day, 0, 0, 0);
			c.set(Calendar.MILLISECOND, 0);
			// The day difference uses integer division by 86,400,000 ms, so partial days are
			// truncated before the > 59 test.
			isBeforToday = ((mHotelFilter2 != null) && (mHotelFilter2.getCheckInTime() > c.getTimeInMillis()/1000)) ? true : c.getTimeInMillis() < now.getTimeInMillis() ? true : (Integer.valueOf(String.valueOf((c.getTimeInMillis() - now.getTimeInMillis()) / (1000 * 60 * 60 * 24))) > 59 ? true : false);
		}

		/**
		 * Rebuilds items through Item(Parcel), which reads fields in the order writeToParcel wrote
		 * them.
		 */
		public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<SclCalendarActivity.Item>() {

			@Override
			public Item createFromParcel(Parcel source) {
				return new Item(source);
			}

			@Override
			public Item[] newArray(int size) {
				return new Item[size];
			}
		};
		

		public Item()
		{
			
		}
		
		/**
		 * Reads year, month, day, week and timeStamp in write order; the layout fields and flags
		 * keep their defaults.
		 */
		public Item(Parcel source)
		{
			this.year = source.readInt();
			this.month = source.readInt();
			this.day = source.readInt();
			this.week = source.readInt();
			this.timeStamp = source.readLong();
		}
		
		/**
		 * Sets dayString to the day number, or to "今天" when the date is today. onDraw tests for
		 * that string to switch to the today paints, and dayTextIsDayNum records which form was
		 * used.
		 */
		public void updateDayString() {
			dayTextIsDayNum = false;
			dayString = "" + day;
			dayTextIsDayNum = true;
			Calendar now = Calendar.getInstance();
			boolean isToday = now.get(Calendar.YEAR) == year && now.get(Calendar.MONTH) == month && now.get(Calendar.DAY_OF_MONTH) == day;
			if (isToday) {
				dayString = "今天";
				dayTextIsDayNum = false;
			}
		}

		/**
		 * Compares year, month and day only. The selection code instead matches cells with
		 * isSameItem and timeStamp, because the items built in onCreate carry only a timeStamp.
		 */
		@Override
		public boolean equals(Object obj) {
			boolean ret = false;
			if (obj != null && obj instanceof Item) {
				Item item = (Item)obj;
				ret = item.year == this.year && item.month == this.month && item.day == this.day;
			}
			return ret;
		}

		@Override
		public int hashCode() {
			// Uses 37 + 17 × (year + month + day), consistent with equals. Dates with the same
			// field sum collide, for example (2024, 0, 2) and (2024, 1, 1), but equals still tells
			// them apart.
			int result = 37;
			result += year * 17;
			result += month * 17;
			result += day * 17;
			return result;
		}

		/**
		 * Null or empty input becomes "" with hasPrice false. hasPrice decides whether onDraw puts
		 * the day number at the cell centre, leaving room for this text, or at the lower text
		 * position.
		 */
		public void updatePriceString(String s) {
			price = SclTools.isEmpty(s) ? "" : s;
			hasPrice = !SclTools.isEmpty(price);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(this.year);
			dest.writeInt(this.month);
			dest.writeInt(this.day);
			dest.writeInt(this.week);
			dest.writeLong(this.timeStamp);
		}
	}
	
	/**
	 * Vertical pair of a 40dp title button and the MonthItemView grid, both given the same width
	 * from the activity.
	 */
	public class MonthView extends LinearLayout {
		private int year;
		private int month;
		private int height = 0;
		
		private Button title;
		private MonthItemView itemView;
		
		public MonthView(Context context, Runnable clearAllItemRunnable, int width, ItemClickListener itemClickListener)
		{
			super(context);
			this.setOrientation(LinearLayout.VERTICAL);
			title = new Button(context);
			title.setTextColor(getResources().getColor(R.color.hotel_calander_title_color));
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			title.setBackgroundDrawable(getResources().getDrawable(R.drawable.hotel_top_title_bg));
			LayoutParams lp = new LayoutParams(
					width,
					SclTools.dp2px(context, 40));
			title.setLayoutParams(lp);
			this.addView(title, lp);
							
			itemView = new MonthItemView(context, clearAllItemRunnable, itemClickListener);
			lp = new LayoutParams(
					width,
					LayoutParams.WRAP_CONTENT);
			itemView.setLayoutParams(lp);
			this.addView(itemView, lp);
		}
		
		/**
		 * Sets the title to "YYYY年M月" using month + 1 and rebuilds the grid. It returns whether
		 * the month contains dyear/dmonth/dday. height is read only after updateDays, so it
		 * reflects the new row count.
		 */
		public boolean setYearMonth(int y, int m, int dyear, int dmonth, int dday)
		{
			year = y;
			month = m;
			
			title.setText(year + "年" + (month + 1) + "月");
			boolean selected = itemView.updateDays(year, month, dyear, dmonth, dday);
			
			LayoutParams lp = (LayoutParams) title.getLayoutParams();
			height = lp.height + itemView.getViewHeight();
			
			return selected;
		}
		
		public int getViewHeight()
		{
			return height;
		}
		
		public void clearAllItemSelected()
		{
			itemView.clearAllItemSelected();
		}
	}
	
	/**
	 * Draws one month: weekday header, grid lines, day cells with lunar text and workday marks,
	 * and the check-in/check-out bubbles. It also turns taps into changes of the shared selection.
	 */
	public class MonthItemView extends View {
		
		/**
		 * Cell height equals cell width times this ratio, so cells are square at 1.0.
		 */
		public float ITEM_ASPECT_RATIO = 1.0f;
		private Context context;
		LinearLayout linearLayout;
		
		/**
		 * Set by each ACTION_UP branch; only when true is the listener told, and the listener then
		 * finishes with both dates.
		 */
		private boolean isReturn = false;
		/**
		 * The header band is 45dp tall; weekday labels sit on a baseline at weekY × 1.5, which is
		 * 30dp.
		 */
		private int weekHeight = 0;
		private int width = 0;
		private int height = 0;
		private float itemWidth = 0;
		private float itemHeight = 0;
		private int weekY = 0;
		
		private Paint weekBackgroundPaint;
		private Paint weekTextPaint;
		private Paint defaultItemBgPaint;
		private Paint mCannotSelectText;
		private Paint mCannotSelectLunar;
		private Paint mCanSelectText;
		private Paint mCanSelectLunar;
		private Paint mSelectedText;
		private Paint mSelectedLunar;
		private Paint daySelectedBackgroundPaint;
		private Paint mTodayText;
		private Paint mTodayLunar;
		private Paint mVacationRestText;
		private Paint mVacationWorkText;
		private Paint mVacationSelectedText;
		
		private Paint dayBackgroundPaint, linePaint;
		private int screenWidth;
		private int screenHeight;
		
		
		private Runnable clearAllItemRunnable;
		private ItemClickListener itemClickListener;
		private ArrayList<Item> days;
		private RectF weekBackgroundRect;
		private List<Vacation> vacationList;
		
		public MonthItemView(Context context, Runnable clearAllItemRunnable, ItemClickListener itemClickListener)
		{
			super(context);
			this.context = context;
			this.setOnTouchListener(gestureListener);
			this.clearAllItemRunnable = clearAllItemRunnable;
			this.itemClickListener = itemClickListener;
			weekHeight = SclTools.dp2px(context, 45);
			weekY = SclTools.dp2px(context, 20);
			setBackgroundColor(Color.WHITE);
			// The vacation list is read once here; onDraw matches its getDate values against each
			// cell's timeStamp.
			vacationList = Sp.getVacationDate();
			days = new ArrayList<Item>();
			// Screen pixel sizes used only to pick the bubble offsets in onDraw.
			screenWidth = Tools.getScreenWidth(SclCalendarActivity.this);
			screenHeight = Tools.getScreenHeight(SclCalendarActivity.this);
			
			weekBackgroundPaint = new Paint();
			weekBackgroundPaint.setAntiAlias(true);
			weekBackgroundPaint.setColor(Color.WHITE);
			
			weekTextPaint = new Paint();
			weekTextPaint.setAntiAlias(true);
			weekTextPaint.setTextAlign(Paint.Align.CENTER);
			weekTextPaint.setTextSize(SclTools.dp2px(context, 13));
			weekTextPaint.setColor(0xff717171);
			
			defaultItemBgPaint = new Paint();
			defaultItemBgPaint.setAntiAlias(true);
			defaultItemBgPaint.setColor(getResources().getColor(R.color.hotel_calander_bg_color));
			
			mCannotSelectText = new Paint();
			mCannotSelectText.setAntiAlias(true);
			mCannotSelectText.setTextAlign(Align.CENTER);
			mCannotSelectText.setStrokeJoin(Join.ROUND);
			mCannotSelectText.setFakeBoldText(true); // 设置加粗
			mCannotSelectText.setTextSize(SclTools.dp2px(context, 18));
			mCannotSelectText.setColor(0xff9a9a9a);
			
			mCannotSelectLunar = new Paint();
			mCannotSelectLunar.setAntiAlias(true);
			mCannotSelectLunar.setTextAlign(Align.CENTER);
			mCannotSelectLunar.setTextSize(SclTools.dp2px(context, 12));
			mCannotSelectLunar.setColor(0xff9a9a9a);

			mCanSelectText = new Paint();
			mCanSelectText.setAntiAlias(true);
			mCanSelectText.setTextAlign(Align.CENTER);
			mCanSelectText.setStrokeJoin(Join.ROUND);
			mCanSelectText.setFakeBoldText(true); // 设置加粗
			mCanSelectText.setTextSize(SclTools.dp2px(context, 18));
			mCanSelectText.setColor(0xff444444);
			
			mCanSelectLunar = new Paint();
			mCanSelectLunar.setAntiAlias(true);
			mCanSelectLunar.setTextAlign(Align.CENTER);
			mCanSelectLunar.setTextSize(SclTools.dp2px(context, 12));
			mCanSelectLunar.setColor(0xff444444);
			
			mSelectedText = new Paint();
			mSelectedText.setAntiAlias(true);
			mSelectedText.setTextAlign(Align.CENTER);
			mSelectedText.setStrokeJoin(Join.ROUND);
			mSelectedText.setFakeBoldText(true); // 设置加粗
			mSelectedText.setTextSize(SclTools.dp2px(context, 18));
			mSelectedText.setColor(0xffffffff);
			
			mSelectedLunar = new Paint();
			mSelectedLunar.setAntiAlias(true);
			mSelectedLunar.setTextAlign(Align.CENTER);
			mSelectedLunar.setTextSize(SclTools.dp2px(context, 12));
			mSelectedLunar.setColor(0xffffffff);
			
			daySelectedBackgroundPaint = new Paint();
			daySelectedBackgroundPaint.setAntiAlias(true);
			daySelectedBackgroundPaint.setColor(0xff953c98);
			
			mTodayText = new Paint();
			mTodayText.setAntiAlias(true);
			mTodayText.setTextAlign(Align.CENTER);
			mTodayText.setTextSize(SclTools.dp2px(context, 14));
			mTodayText.setColor(0xffdc05ae);
			
			mTodayLunar = new Paint();
			mTodayLunar.setAntiAlias(true);
			mTodayLunar.setTextAlign(Align.CENTER);
			mTodayLunar.setTextSize(SclTools.dp2px(context, 12));
			mTodayLunar.setColor(0xffdc05ae);
			
			mVacationRestText = new Paint();
			mVacationRestText.setAntiAlias(true);
			mVacationRestText.setTextAlign(Align.CENTER);
			mVacationRestText.setTextSize(SclTools.dp2px(context, 12));
			mVacationRestText.setColor(0xffdc05ae);
			
			mVacationWorkText = new Paint();
			mVacationWorkText.setAntiAlias(true);
			mVacationWorkText.setTextAlign(Align.CENTER);
			mVacationWorkText.setTextSize(SclTools.dp2px(context, 12));
			mVacationWorkText.setColor(0xfffb9c10);
			
			mVacationSelectedText = new Paint();
			mVacationSelectedText.setAntiAlias(true);
			mVacationSelectedText.setTextAlign(Align.CENTER);
			mVacationSelectedText.setTextSize(SclTools.dp2px(context, 12));
			mVacationSelectedText.setColor(0xffffffff);
			
			dayBackgroundPaint = new Paint();
			dayBackgroundPaint.setAntiAlias(true);
			dayBackgroundPaint.setColor(Color.TRANSPARENT);
			
			linePaint = new Paint();
			linePaint.setAntiAlias(true);
			linePaint.setStrokeWidth(2);
			linePaint.setColor(Color.WHITE);
			
			weekBackgroundRect = new RectF();
		}
		
		/**
		 * 
		 * @param dyear
		 * @param dmonth
		 * @param dday
		 * @return 本月是否包含选中日期
		 */
		public boolean updateDays(int y, int m, int dyear, int dmonth, int dday)
		{
			boolean ret = false;
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
			// Cells split the layout width into seven columns; for example, a 1050px width gives
			// 150px cells.
			itemWidth = lp.width / 7.0f;
			itemHeight = itemWidth * ITEM_ASPECT_RATIO;
			// The list is refilled here, but the same list object is what `items` already holds
			// from earlier calls.
			days.clear();
			
			Calendar c = Calendar.getInstance();
			// The Calendar walks forward one day at a time from the 1st until the month field
			// changes, so the loop yields exactly that month's days.
			c.set(y, m, 1, 0, 0, 0);
			int nm = c.get(Calendar.MONTH);
			int row = 0;
			while(nm == m)
			{
				Item item = new Item();
				item.year = c.get(Calendar.YEAR);
				item.month = c.get(Calendar.MONTH);
				item.day = c.get(Calendar.DAY_OF_MONTH);
				// 周日 = 0 周一 = 1 周二 = 2 ...
				item.week = c.get(Calendar.DAY_OF_WEEK) - 1;
				item.selected = dday == item.day && dmonth == item.month && dyear == item.year;
				// A new row starts on each Sunday except the 1st. Example: if the 1st is a
				// Wednesday (week 3), days 1–4 are in row 0 and Sunday the 5th starts row 1.
				if (item.day != 1 && item.week == 0)
				{
					row ++;
				}
				item.row = row;
				item.textX = itemWidth / 2 + itemWidth * item.week;
				// Baseline for a cell without lunar text: the vertical centre of the cell plus a
				// third of the text size, so the digits appear centred.
				item.textY = weekHeight + itemHeight * (row + 1) - itemHeight / 2 + mTodayText.getTextSize() / 3;
				item.textPriceX = itemWidth / 2 + itemWidth * item.week;
				// Centre of the cell, used for the day number when lunar text fills the lower
				// part.
				item.textPriceY = weekHeight + itemHeight * row + itemHeight / 2;
				item.priceX = itemWidth / 2 + itemWidth * item.week;
				// Lunar text baseline, half a text height above the cell's bottom edge.
				item.priceY = weekHeight + itemHeight * (row + 1) - mCanSelectLunar.getTextSize() / 2;
				item.rect.set((int)(itemWidth * item.week) + SclTools.dp2px(context, 0.4f), (int)(weekHeight + itemHeight * row) + SclTools.dp2px(context, 0.4f),
						(int)(itemWidth * (item.week + 1)) - SclTools.dp2px(context, 0.4f), (int)(weekHeight + itemHeight * (row + 1)) - SclTools.dp2px(context, 0.4f));
				
				// Milliseconds are not cleared, but dividing by 1000 drops them, so every cell's
				// timestamp is a whole-second midnight value that matches those built elsewhere.
				Calendar itemCal = Calendar.getInstance();
				itemCal.set(item.year, item.month, item.day, 0, 0, 0);
				item.timeStamp = itemCal.getTimeInMillis() / 1000;
				
				item.updateDayString();
				// Reads the static mHotelFilter, which onCreate must set before the month views
				// are built.
				item.updateIsBeforToday(mHotelFilter);
				days.add(item);
				if (!ret && item.selected)
					ret = true;
				
				c.add(Calendar.DAY_OF_MONTH, 1);
				nm = c.get(Calendar.MONTH);
			}
			// Reserves two cell heights beyond the last row index, one more row than the month
			// uses, plus the header band.
			float contentHeight = itemHeight * (row + 2);
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(lp.width, (int)(contentHeight + weekHeight));
			lp1.bottomMargin = SclTools.dp2px(context, 0);
			setLayoutParams(lp1);
			width = lp1.width;
			height = lp1.height;
			
			weekBackgroundRect.set(1, 0, lp1.width - 1, weekHeight);
			
			// Lunar text is filled in before the list is registered in `items`.
			initLunar(days);
			items.add(days);
			
			return ret;
		}
		
		private void initLunar(ArrayList<Item> days) {
			for (int i = 0; i < days.size(); i++) {

				Item item = days.get(i);
				// Item.month is 0-based, so one is added before the lunar lookup.
				String lunarDay = lc.getLunarDate(item.year, item.month + 1, item.day, false);
				item.updatePriceString(lunarDay);
				
			}
			
		}

		public int getViewHeight()
		{
			return height;
		}
		
		// 绘制
		@Override
		protected void onDraw(Canvas canvas) {
		// Draws in layers: header, grid lines, then per cell its backgrounds, lunar text, day text
		// and workday mark. A second pass draws the bubbles so they sit above every cell.
		super.onDraw(canvas);
		canvas.drawRoundRect(weekBackgroundRect, 0, 0, weekBackgroundPaint);
		canvas.drawText("周日", itemWidth / 2,  weekY * 1.5f, weekTextPaint);
		canvas.drawText("周一", itemWidth / 2 + itemWidth,  weekY * 1.5f, weekTextPaint);
		canvas.drawText("周二", itemWidth / 2 + itemWidth * 2,  weekY * 1.5f, weekTextPaint);
		canvas.drawText("周三", itemWidth / 2 + itemWidth * 3,  weekY * 1.5f, weekTextPaint);
		canvas.drawText("周四", itemWidth / 2 + itemWidth * 4,  weekY * 1.5f, weekTextPaint);
		canvas.drawText("周五", itemWidth / 2 + itemWidth * 5,  weekY * 1.5f, weekTextPaint);
		canvas.drawText("周六", itemWidth / 2 + itemWidth * 6,  weekY * 1.5f, weekTextPaint);
		
		// 绘制线条
		canvas.drawLine(0, weekHeight, width, weekHeight, linePaint);
		canvas.drawLine(0, weekHeight + itemHeight, width, weekHeight + itemHeight, linePaint);
		canvas.drawLine(0, weekHeight + itemHeight * 2, width, weekHeight + itemHeight * 2, linePaint);
		canvas.drawLine(0, weekHeight + itemHeight * 3, width, weekHeight + itemHeight * 3, linePaint);
		canvas.drawLine(0, weekHeight + itemHeight * 4, width, weekHeight + itemHeight * 4, linePaint);
		canvas.drawLine(0, weekHeight + itemHeight * 5, width, weekHeight + itemHeight * 5, linePaint);
		canvas.drawLine(itemWidth, weekHeight, itemWidth, height, linePaint);
		canvas.drawLine(itemWidth * 2, weekHeight, itemWidth * 2, height, linePaint);
		canvas.drawLine(itemWidth * 3, weekHeight, itemWidth * 3, height, linePaint);
		canvas.drawLine(itemWidth * 4, weekHeight, itemWidth * 4, height, linePaint);
		canvas.drawLine(itemWidth * 5, weekHeight, itemWidth * 5, height, linePaint);
		canvas.drawLine(itemWidth * 6, weekHeight, itemWidth * 6, height, linePaint);
		
		// Each cell is filled three times: the grey default, then overlays that become purple when
		// the cell is the check-in, is the check-out, or lies strictly between them; otherwise the
		// transparent paint leaves the grey showing.
		for (int i = 0; i < days.size(); i++) {
			Item item = days.get(i);
			//绘制默认日期背景
			canvas.drawRoundRect(item.rect, 7, 5, defaultItemBgPaint);
			// 绘制选中日期背景
			canvas.drawRoundRect(item.rect, 7, 5, mSelectedItems == null?dayBackgroundPaint:(mSelectedItems.size() > 0 && mSelectedItems.get(0) != null && (item.timeStamp == mSelectedItems.get(0).timeStamp)) ? daySelectedBackgroundPaint : dayBackgroundPaint);
			canvas.drawRoundRect(item.rect, 7, 5, mSelectedItems == null?dayBackgroundPaint:(mSelectedItems.size() > 1 && mSelectedItems.get(1) != null && (item.timeStamp == mSelectedItems.get(1).timeStamp)) ? daySelectedBackgroundPaint : dayBackgroundPaint);
			canvas.drawRoundRect(item.rect, 7, 5, mSelectedItems == null?dayBackgroundPaint:(mSelectedItems.size() > 1 && mSelectedItems.get(0) != null && (mSelectedItems.get(1) != null) && (item.timeStamp > mSelectedItems.get(0).timeStamp) && (item.timeStamp < mSelectedItems.get(1).timeStamp)) ? daySelectedBackgroundPaint : dayBackgroundPaint);
			// 正文中间的中国农历
			if (item.dayString.equals("今天")) {
				// Today's lunar text always uses the today paint, whatever the selection state.
				canvas.drawText(item.price, item.priceX, item.priceY, mTodayLunar);
			} else if (mSelectedItems == null ||mSelectedItems.size() <= 0 || mSelectedItems.get(0) == null) {
				// Reached when no check-in exists. With an empty list every size check fails, so
				// the paint depends only on isBeforToday and isEnable.
				if (mSelectedItems != null && mSelectedItems.size() > 1 && mSelectedItems.get(1) != null && (item.timeStamp == mSelectedItems.get(1).timeStamp))
				{
					canvas.drawText(item.price, item.priceX, item.priceY, mSelectedLunar);
				}else if (mSelectedItems != null && mSelectedItems.size() > 1 && mSelectedItems.get(1) != null && (item.timeStamp < mSelectedItems.get(1).timeStamp) && (item.timeStamp > mSelectedItems.get(0).timeStamp))
				{
					canvas.drawText(item.price, item.priceX, item.priceY, mSelectedLunar);
				}
				else if (item.isBeforToday) {
					canvas.drawText(item.price, item.priceX, item.priceY, mCannotSelectLunar);
				}else {
					canvas.drawText(item.price, item.priceX, item.priceY, item.isEnable ? mSelectedLunar : mCanSelectLunar);
				}
			} else if (item.timeStamp == mSelectedItems.get(0).timeStamp) {
				// With a check-in present, the check-in, check-out and in-between cells get white
				// text to stand out on purple; the other cells are grey when unselectable.
				canvas.drawText(item.price, item.priceX, item.priceY, mSelectedLunar);
			} else if (mSelectedItems != null && mSelectedItems.size() > 1 && mSelectedItems.get(1) != null && (item.timeStamp == mSelectedItems.get(1).timeStamp))
			{
				canvas.drawText(item.price, item.priceX, item.priceY, mSelectedLunar);
			}else if (mSelectedItems != null && mSelectedItems.size() > 1 && mSelectedItems.get(1) != null && (item.timeStamp < mSelectedItems.get(1).timeStamp) && (item.timeStamp > mSelectedItems.get(0).timeStamp))
			{
				canvas.drawText(item.price, item.priceX, item.priceY, mSelectedLunar);
			}
			else if (item.isBeforToday) {
				canvas.drawText(item.price, item.priceX, item.priceY, mCannotSelectLunar);
			}else {
				canvas.drawText(item.price, item.priceX, item.priceY, item.isEnable ? mSelectedLunar : mCanSelectLunar);
			}
			
			// 日期
			if (item.dayString.equals("今天")) {
				// hasPrice moves the day number up to the cell centre so it does not overlap the
				// lunar text near the bottom.
				canvas.drawText(item.dayString, item.hasPrice ? item.textPriceX : item.textX, item.hasPrice ? item.textPriceY : item.textY, mTodayText);
			} else if (mSelectedItems == null ||mSelectedItems.size() <= 0 || mSelectedItems.get(0) == null) {
				if (mSelectedItems != null && mSelectedItems.size() > 1 && mSelectedItems.get(1) != null && (item.timeStamp == mSelectedItems.get(1).timeStamp))
				{
					canvas.drawText(item.dayString, item.hasPrice ? item.textPriceX : item.textX, item.hasPrice ? item.textPriceY : item.textY, mSelectedText);
				}else if (mSelectedItems != null && mSelectedItems.size() > 1 && mSelectedItems.get(1) != null && (item.timeStamp < mSelectedItems.get(1).timeStamp) && (item.timeStamp > mSelectedItems.get(0).timeStamp))
				{
					canvas.drawText(item.dayString, item.hasPrice ? item.textPriceX : item.textX, item.hasPrice ? item.textPriceY : item.textY, mSelectedText);
				}
				else{
					// For unhighlighted cells, a `selected` cell is grey when it shows a number
					// and dark otherwise; other cells are grey only when unselectable.
					canvas.drawText(item.dayString, item.hasPrice ? item.textPriceX : item.textX, item.hasPrice ? item.textPriceY : item.textY,
							item.selected ? (item.dayTextIsDayNum ? mCannotSelectText : mCanSelectText) : (item.isBeforToday ? mCannotSelectText : mCanSelectText));
				}
				
			} else if (item.timeStamp == mSelectedItems.get(0).timeStamp) {
				canvas.drawText(item.dayString, item.hasPrice ? item.textPriceX : item.textX, item.hasPrice ? item.textPriceY : item.textY, mSelectedText);
			} else if (mSelectedItems != null && mSelectedItems.size() > 1 && mSelectedItems.get(1) != null && (item.timeStamp == mSelectedItems.get(1).timeStamp))
			{
				canvas.drawText(item.dayString, item.hasPrice ? item.textPriceX : item.textX, item.hasPrice ? item.textPriceY : item.textY, mSelectedText);
			}else if (mSelectedItems != null && mSelectedItems.size() > 1 && mSelectedItems.get(1) != null && (item.timeStamp < mSelectedItems.get(1).timeStamp) && (item.timeStamp > mSelectedItems.get(0).timeStamp))
			{
				canvas.drawText(item.dayString, item.hasPrice ? item.textPriceX : item.textX, item.hasPrice ? item.textPriceY : item.textY, mSelectedText);
			}
			else {
				canvas.drawText(item.dayString, item.hasPrice ? item.textPriceX : item.textX, item.hasPrice ? item.textPriceY : item.textY,
						item.selected ? (item.dayTextIsDayNum ? mCannotSelectText : mCanSelectText) : (item.isBeforToday ? mCannotSelectText : mCanSelectText));
			}
			
			// 是否是工作日
			if (vacationList != null && vacationList.size() > 0)
			{
				// Every vacation entry whose date equals this cell's timestamp and has non-empty
				// text draws that text 15dp left of and above the day text. "休" uses the rest
				// colour, or white on purple cells; any other text uses the work colour.
				for (int m = 0; m < vacationList.size(); m++)
				{
					if (item.timeStamp == vacationList.get(m).getDate() && !SclTools.isEmpty(vacationList.get(m).getWorkday()))
					{
						if (mSelectedItems == null ||mSelectedItems.size() <= 0 || mSelectedItems.get(0) == null) {
							if (mSelectedItems != null && mSelectedItems.size() > 1 && mSelectedItems.get(1) != null && (item.timeStamp == mSelectedItems.get(1).timeStamp))
							{
								canvas.drawText(vacationList.get(m).getWorkday(), item.textX - SclTools.dp2px(context, 15), item.textY - SclTools.dp2px(context, 15), (vacationList.get(m).getWorkday().equals("休"))? mVacationSelectedText : mVacationWorkText);
							}else if (mSelectedItems != null && mSelectedItems.size() > 1 && mSelectedItems.get(1) != null && (item.timeStamp < mSelectedItems.get(1).timeStamp) && (item.timeStamp > mSelectedItems.get(0).timeStamp))
							{
								canvas.drawText(vacationList.get(m).getWorkday(), item.textX - SclTools.dp2px(context, 15), item.textY - SclTools.dp2px(context, 15), (vacationList.get(m).getWorkday().equals("休"))? mVacationSelectedText : mVacationWorkText);
							}
							else{
								canvas.drawText(vacationList.get(m).getWorkday(), item.textX - SclTools.dp2px(context, 15), item.textY - SclTools.dp2px(context, 15), (vacationList.get(m).getWorkday().equals("休"))? mVacationRestText : mVacationWorkText);
							}
						} else if (item.timeStamp == mSelectedItems.get(0).timeStamp) {
							canvas.drawText(vacationList.get(m).getWorkday(), item.textX - SclTools.dp2px(context, 15), item.textY - SclTools.dp2px(context, 15), (vacationList.get(m).getWorkday().equals("休"))? mVacationSelectedText : mVacationWorkText);
						} else if (mSelectedItems != null && mSelectedItems.size() > 1 && mSelectedItems.get(1) != null && (item.timeStamp == mSelectedItems.get(1).timeStamp))
						{
							canvas.drawText(vacationList.get(m).getWorkday(), item.textX - SclTools.dp2px(context, 15), item.textY - SclTools.dp2px(context, 15), (vacationList.get(m).getWorkday().equals("休"))? mVacationSelectedText : mVacationWorkText);
						}else if (mSelectedItems != null && mSelectedItems.size() > 1 && mSelectedItems.get(1) != null && (item.timeStamp < mSelectedItems.get(1).timeStamp) && (item.timeStamp > mSelectedItems.get(0).timeStamp))
						{
							canvas.drawText(vacationList.get(m).getWorkday(), item.textX - SclTools.dp2px(context, 15), item.textY - SclTools.dp2px(context, 15), (vacationList.get(m).getWorkday().equals("休"))? mVacationSelectedText : mVacationWorkText);
						}
						else {
							canvas.drawText(vacationList.get(m).getWorkday(), item.textX - SclTools.dp2px(context, 15), item.textY - SclTools.dp2px(context, 15), (vacationList.get(m).getWorkday().equals("休"))? mVacationRestText : mVacationWorkText);
						}
					}
				}
			}
			
			
		}
		
		//绘制入住，离店气泡--放在背景和日期文字的最上层
		for (int i = 0; i < days.size(); i++) {
			Item item = days.get(i);
			// The check-in bubble is drawn only for a non-zero timestamp, and its position is
			// saved for the ACTION_DOWN hit test. Offsets come from screen pixel bands: 720×1280
			// takes the first band, 600×1024 the second and 480×800 the third.
			if (mSelectedItems != null && mSelectedItems.size() > 0 && mSelectedItems.get(0) != null && item.timeStamp == mSelectedItems.get(0).timeStamp && mSelectedItems.get(0).timeStamp != 0) {
				if (screenWidth >= 700 && screenHeight >= 1200)
				{
					itemX = item.priceX + SclTools.dp2px(context, -25 -2);
					itemY = item.priceY - SclTools.dp2px(context, 70);
				} else if (screenWidth >= 540 && screenWidth < 700 && screenHeight < 1280 && screenHeight >= 960) {
					itemX = item.priceX + SclTools.dp2px(context, -35);
					itemY = item.priceY - SclTools.dp2px(context, 80);
				} else if (screenWidth > 320 && screenWidth < 640 && screenHeight < 960 && screenHeight > 480) {
					itemX = item.priceX + SclTools.dp2px(context, -38);
					itemY = item.priceY - SclTools.dp2px(context, 75);
				}else {
					itemX = item.priceX + SclTools.dp2px(context, -25 -2);
					itemY = item.priceY - SclTools.dp2px(context, 70);
				}
				canvas.drawBitmap(mCheckin, itemX, itemY, weekTextPaint);
			} else if (mSelectedItems != null && mSelectedItems.size() > 1 && mSelectedItems.get(1) != null && item.timeStamp == mSelectedItems.get(1).timeStamp && mSelectedItems.get(1).timeStamp != 0)
			{
				// The check-out bubble hangs 5dp below the lunar text, using the same kind of
				// screen-size bands for its horizontal offset.
				if (screenWidth >= 720 && screenHeight >= 1280)
				{
					canvas.drawBitmap(mCheckout, item.priceX + SclTools.dp2px(context, -23), item.priceY + SclTools.dp2px(context, 5), weekTextPaint);
				} else if (screenWidth >= 540 && screenWidth < 700 && screenHeight < 1280 && screenHeight >= 960) {
					canvas.drawBitmap(mCheckout, item.priceX + SclTools.dp2px(context, -30), item.priceY + SclTools.dp2px(context, 5), weekTextPaint);
				} else if (screenWidth > 320 && screenWidth < 640 && screenHeight < 960 && screenHeight > 480) {
					canvas.drawBitmap(mCheckout, item.priceX + SclTools.dp2px(context, -33), item.priceY + SclTools.dp2px(context, 5), weekTextPaint);
				} else {
					canvas.drawBitmap(mCheckout, item.priceX + SclTools.dp2px(context, -23), item.priceY + SclTools.dp2px(context, 5), weekTextPaint);
				}
			}
		}
		
}

		/**
		 * 处理触摸事件
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// ACTION_DOWN returns true so this view receives the matching ACTION_UP. ACTION_UP
			// updates the selection. ACTION_MOVE returns false. Ignored taps and other actions
			// fall through to the View handler.
			boolean ret = false;
			
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				Item item = hasItemAtLocation(event.getX(), event.getY());
				// Taps outside any cell, or on a cell marked unselectable, change nothing.
				if (item == null || item.isBeforToday)
					break;
				// Resets the selected flags in all months and schedules a redraw of each. Because
				// the redraw is only scheduled, the list changes made below are what those months
				// draw.
				clearAllItems();
				if (mSelectedItems != null && mSelectedItems.size() > 0) {
					// Tapping the check-in again starts over: days that were disabled for lying
					// before it are enabled again, and the list is emptied.
					if (mSelectedItems.get(0) != null && isSameItem(mSelectedItems.get(0), item)) {
						refreshInvaildateAgain(items, mSelectedItems.get(0));
						mSelectedItems.clear();
						setAlertText("请选择入住与离店时间！");
						isReturn = false;
					} else if (mSelectedItems.size() == 1 && mSelectedItems.get(0) != null && !isSameItem(mSelectedItems.get(0), item) && mSelectedItems.get(0).timeStamp < item.timeStamp) {
						mSelectedItems.add(1, item);
						isReturn = true;
					} else if (mSelectedItems.size() > 1 && mSelectedItems.get(0) != null && mSelectedItems.get(1) != null)
					{
						// With both dates, a tap later than the check-in replaces the check-out;
						// an earlier tap leaves the list unchanged.
						if (item.timeStamp > mSelectedItems.get(0).timeStamp)
						{
							mSelectedItems.remove(1);
							mSelectedItems.add(1, item);
							isReturn = true;
						} else {
							isReturn = false;
						}						
					}					
				} else {
					// With no dates, the tap becomes the check-in, except for today + 59 days at
					// midnight. That is the last day updateIsBeforToday leaves open, so no
					// check-out could follow it.
					Calendar calendar = Calendar.getInstance();
					calendar.add(Calendar.DAY_OF_MONTH, 59);
					calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
					if (item.timeStamp != calendar.getTimeInMillis() / 1000) {
						mSelectedItems.add(0, item);
						// Disables every earlier day in all months so the check-out cannot come
						// before the check-in.
						refeshInvalidate(items, mSelectedItems.get(0));
						setAlertText("请选择离店时间！");
					} else {
						CustomToast.show(context, "最后一天不可以为入住时间!");
					}
					isReturn = false;
				}

				// Redraws this month; the other months were already scheduled by clearAllItems.
				postInvalidate();
				if (itemClickListener != null && isReturn) {
					itemClickListener.onItemClicked(item);
				}
				
				break;
			case MotionEvent.ACTION_MOVE:
				return ret;
			case MotionEvent.ACTION_DOWN:
				final float x = event.getX();
				final float y = event.getY();
				// 点击入住气泡时清空已选日期
				if (hasCheckInItem() && x >= itemX && x <= itemX + mBitmapWidth && y >= itemY && y <= itemY + mBitmapHight) {
					clearAllItems();
					if (mSelectedItems != null && mSelectedItems.size() > 0 && mSelectedItems.get(0) != null) {
						refreshInvaildateAgain(items, mSelectedItems.get(0));
						mSelectedItems.clear();
						setAlertText("请选择入住与离店时间！");
						postInvalidate();
						return ret;
					}
				}
				return true;
			default:
				break;
			}
			
			ret = super.onTouchEvent(event);
			return ret;
		}
		
		/**
		 * Sets isBeforToday on every day, in every month, that is earlier than item2. It only
		 * disables days and never enables them.
		 */
		private void refeshInvalidate(ArrayList<ArrayList<Item>> items, Item item2) {
			if (items == null || items.size() <= 0)	return;
			for (int i = 0; i < items.size(); i++) {
				ArrayList<Item> days = items.get(i);
				if (days == null || days.size() <= 0) continue;
				for (int j = 0; j < days.size(); j++) {
					if (!days.get(j).isBeforToday && days.get(j).timeStamp < item2.timeStamp) days.get(j).isBeforToday = true;
				}
			}
		}
		
		/**
		 * Enables again the days that are flagged, not earlier than today's midnight, and earlier
		 * than `item`, undoing refeshInvalidate for that check-in.
		 */
		private void refreshInvaildateAgain(ArrayList<ArrayList<Item>> items, Item item) {
			if (items == null || items.size() <= 0)	return;
			Calendar now = Calendar.getInstance();
			now.set(Calendar.HOUR_OF_DAY, 0);
			now.set(Calendar.MINUTE, 0);
			now.set(Calendar.SECOND, 0);
			now.set(Calendar.MILLISECOND, 0);
			
			for (int i = 0; i < items.size(); i++) {
				ArrayList<Item> days = items.get(i);
				if (days == null || days.size() <= 0) continue;
				for (int j = 0; j < days.size(); j++) {
					if (days.get(j).isBeforToday && (days.get(j).timeStamp >= now.getTimeInMillis() / 1000) && days.get(j).timeStamp < item.timeStamp) days.get(j).isBeforToday = false;
				}
			}
		}
		
		/**
		 * Posts the text change through mHandler so the prompt is updated on the handler's thread.
		 */
		private void setAlertText(final String string) {
			mHandler.post(new Runnable(){
				@Override
				public void run() {
					mAlertView.setText(string);	
				}
            });
		}

		/**
		 * 是否有日期在这个位置
		 * @param x
		 * @param y
		 * @return
		 */
		private Item hasItemAtLocation(float x, float y) {
			// Maps a touch to a cell by the row below the header and the column from x. Example:
			// with 150px cells and a 135px header, (400, 500) gives row 2, column 2. The cell must
			// have both that row and that week.
			int row = (int) ((y - weekHeight) / itemHeight);
			int col = (int) (x / itemWidth);
			
			for (int i = 0; i < days.size(); i++) {
				Item item = days.get(i);
				if (item.row == row && item.week == col)
					return item;
			}
			return null;
		}

		/**
		 * Runs the shared runnable, which resets `selected` and invalidates every month view.
		 */
		private void clearAllItems() {
			if (clearAllItemRunnable != null)
				clearAllItemRunnable.run();
		}

		/**
		 * Whether this month holds the check-in day, and so draws the check-in bubble.
		 */
		private boolean hasCheckInItem() {
			if (mSelectedItems == null || mSelectedItems.size() <= 0 || mSelectedItems.get(0) == null) return false;
			for (int i = 0; i < days.size(); i++) {
				if (days.get(i).timeStamp == mSelectedItems.get(0).timeStamp) return true;
			}
			return false;
		}

		/**
		 * Clears this month's selected flags and schedules a redraw; clearAllItemRunnable calls it
		 * for every month.
		 */
		public void clearAllItemSelected() {
			for (int i = 0; i < days.size(); i++) {
				days.get(i).selected = false;
			}
			postInvalidate();
		}
		
    }
	
	/**
	 * The order matters: the static state and the incoming filter are set before the month views
	 * are built, the bitmaps are decoded before onDraw can need them, and setContentView comes
	 * before findViewById.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TheApplication mApplication = (TheApplication) this.getApplication();
		List<Activity> mListActivty = mApplication.getActivityList();
		if (!this.getClass().getName().equals(QueryHotelActivity.class.getName()))
		{
			mListActivty.add(this);
		}
		
		mHandler = new Handler(); 		
		items = new ArrayList<ArrayList<Item>>();
		
		initNow = Calendar.getInstance();
		
		dyear = initNow.get(Calendar.YEAR);
		dmonth = initNow.get(Calendar.MONTH);
		dday = initNow.get(Calendar.DAY_OF_MONTH);
		lc = new LunarCalendar();
		
		mSelectedItems = new ArrayList<SclCalendarActivity.Item>();
		mHotelFilter = getIntent().getParcelableExtra(QueryHotelActivity.HOTELFILTER_SELECT);
		
		if (mHotelFilter != null)
		{
			// These items carry only a timeStamp; the year, month and day fields stay 0, which is
			// enough because selection and drawing compare timestamps.
			Item item1 = new Item();
			Item item2 = new Item();
			item1.timeStamp = mHotelFilter.getCheckInTime();
			mSelectedItems.add(0, item1);
			item2.timeStamp = mHotelFilter.getCheckOutTime();
			mSelectedItems.add(1, item2);
			// Timestamps are in seconds, so they are multiplied by 1000 before Calendar uses them;
			// the initial day and scroll month follow the incoming check-in.
			initNow.setTimeInMillis(mSelectedItems.get(0).timeStamp * 1000);
			dyear = initNow.get(Calendar.YEAR);
			dmonth = initNow.get(Calendar.MONTH);
			dday = initNow.get(Calendar.DAY_OF_MONTH);
		}
		
		mCheckin = BitmapFactory.decodeResource(getResources(), R.drawable.hotel_checkin_pic);
		mCheckout = BitmapFactory.decodeResource(getResources(), R.drawable.hotel_checkout_pic);
		mBitmapWidth = mCheckin.getWidth();
		mBitmapHight = mCheckout.getHeight();
		
		
		setContentView(R.layout.hotel_scl_calendar_activity);
		
		svRoot = (ScrollView) findViewById(R.id.ScrollViewRoot);
		svRoot.setOnTouchListener(gestureListener);
		llContent = (LinearLayout) findViewById(R.id.LinearLayoutContent);
		mAlertView = (TextView) findViewById(R.id.alert_message);
		// The list is non-empty here only when a filter seeded both entries, so index 1 exists.
		if (mSelectedItems != null && mSelectedItems.size() > 0) setDefaultAlertMessage(mSelectedItems.get(0).timeStamp, mSelectedItems.get(1).timeStamp);
		Button mEnsureButton = (Button) findViewById(R.id.ensure_button);
		Button mReturnButton = (Button) findViewById(R.id.return_button);
		mReturnButton.setOnClickListener(returnClickListener);
		mEnsureButton.setOnClickListener(ensureClickListener);
		// The confirm button is hidden, so a selection completes only through itemClickListener,
		// after the check-out is chosen.
		mEnsureButton.setVisibility(View.GONE);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		monthViews = new MonthView[MONTH_COUNT];
		
		for (int i = 0; i < monthViews.length; i++) {
			// Every month gets the screen width minus 30dp, so each grid cell is one seventh of
			// that.
			monthViews[i] = new MonthView(this, clearAllItemRunnable, dm.widthPixels - SclTools.dp2px(this, 30), itemClickListener);
		}
		
		// Scroll offset is the total height of the months before the one holding the selected day;
		// the delayed post applies it after layout.
		final int scrollY = updateCalendarViews();
		
		
		// 显示完成后再滚动到选中日期所在的月份
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						svRoot.scrollTo(0, scrollY);
					}
				});
			}
		}, 10);
	}
	
	/**
	 * Rebuilds every month and adds up the heights of months until one reports the selected day.
	 * Example: heights 800 and 900 with the day in the third month give 1700. If the day is in the
	 * first month, or in none, the result is 0.
	 */
	private int updateCalendarViews()
	{
		int sum = 0;
		int subsum = 0;
		llContent.removeAllViews();
		
		for (int i = 0; i < monthViews.length; i++) {
			MonthView mv = monthViews[i];
			Calendar c = Calendar.getInstance();
			// Each month is offset from today, not from the selected day.
			c.add(Calendar.MONTH, i);
			boolean selected = mv.setYearMonth(c.get(Calendar.YEAR), c.get(Calendar.MONTH), dyear, dmonth, dday);
			llContent.addView(mv);
			
			if (sum == 0)
			{
				if (selected)
				{
					sum = subsum;
				}
				else {
					subsum += mv.getViewHeight();
				}
			}
		}
		return sum;
	}
	
	public interface ItemClickListener {
		public void onItemClicked(Item item);
	}
	
	@Override
	public void swipe(MotionEvent event1, MotionEvent event2) {
		
	}
	
	/**
	 * Back sends the unchanged filter to the caller; every key press is reported as handled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			returnKey();
		}
		return true;
	}
	
	// 入住、离店日期都选好后直接返回结果
	private ItemClickListener itemClickListener = new ItemClickListener() {

		@Override
		public void onItemClicked(Item item) {
			// Acts only once both dates exist, and writes them into the HotelFilter received
			// through the intent, or into a new one when the caller sent none.
			if (mSelectedItems != null && mSelectedItems.size() == 2) {
				Intent intent = new Intent();
				if (mHotelFilter == null) {
					mHotelFilter = new HotelFilter();
				}
				mHotelFilter.setCheckInTime(mSelectedItems.get(0).timeStamp);
				mHotelFilter.setCheckOutTime(mSelectedItems.get(1).timeStamp);
				intent.putExtra(RETURN_FLAG, true);
				intent.putExtra(QueryHotelActivity.HOTELFILTER_SELECT, mHotelFilter);
				setResult(RESULTCODE_CALENDAR, intent);
				finish();
			}
		}
	};
	
	private View.OnClickListener returnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			returnKey();
		}
	};
	private View.OnClickListener ensureClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			returnEnsure();
		}

	};
	
	/**
	 * Shows a prompt for zero or one date; with two dates it writes them into mHotelFilter and
	 * finishes like itemClickListener.
	 */
	private void returnEnsure()
	{
		if (mSelectedItems != null && mSelectedItems.size() == 0)
		{
			CustomToast.show(SclCalendarActivity.this, getResources().getString(R.string.check_select_time));
		}
		else if (mSelectedItems != null && mSelectedItems.size() == 1)
		{
			CustomToast.show(SclCalendarActivity.this, getResources().getString(R.string.check_time_leave));
		}
		else if (mSelectedItems != null && mSelectedItems.size() == 2) {
			Intent intent = new Intent();
			mHotelFilter.setCheckInTime(mSelectedItems.get(0).timeStamp);
			mHotelFilter.setCheckOutTime(mSelectedItems.get(1).timeStamp);
			intent.putExtra(RETURN_FLAG, true);
			intent.putExtra(QueryHotelActivity.HOTELFILTER_SELECT, mHotelFilter);
			setResult(RESULTCODE_CALENDAR, intent);
			this.finish();
		}
	}
	
	/**
	 * Returns RETURN_FLAG false together with the filter as it stands, so the caller can tell a
	 * cancel from a selection.
	 */
	private void returnKey() {
		Intent intent = new Intent();
		intent.putExtra(RETURN_FLAG, false);
		intent.putExtra(QueryHotelActivity.HOTELFILTER_SELECT, mHotelFilter);
		setResult(RESULTCODE_CALENDAR, intent);
		this.finish();
	}
	
	/**
	 * Matches cells by timestamp alone, so the timestamp-only items built in onCreate match real
	 * grid cells.
	 */
	private static boolean isSameItem(Item item1, Item item2)
	{
		return item1.timeStamp == item2.timeStamp;
	}
	
	/**
	 * 设置默认提示信息
	 */
	private void setDefaultAlertMessage(long checkin, long checkout)
	{
		// Builds "入住时间：M月D日" and "离店时间：M月D日" from second timestamps, adding one to the 0-based
		// month; for example, a check-in on 5 March reads 入住时间：3月5日.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(checkin * 1000);
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		String mStringIn = "入住时间：" + (calendar.get(Calendar.MONTH) + 1) + "月"
				+ calendar.get(Calendar.DAY_OF_MONTH) + "日";
		
		calendar.setTimeInMillis(checkout * 1000);
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		String mStringOut = "离店时间：" + (calendar.get(Calendar.MONTH) + 1) + "月"
				+ calendar.get(Calendar.DAY_OF_MONTH) + "日";
		mAlertView.setText(mStringIn + "    " + mStringOut);
	}
	

}
