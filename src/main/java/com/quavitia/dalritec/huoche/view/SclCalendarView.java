/*
 * A scrollable twelve-month date picker: init builds one MonthView per month starting from the
 * current month, each wrapping a MonthItemView that lays out and draws a 7-column grid of Item
 * cells. The scroll view starts at the month holding the date passed to setDate. The previous and
 * next buttons are the only way to scroll: each one moves by one month's stored height and updates
 * the header text. A tap on a day that is not in the past clears the selection in every month
 * through a shared Runnable, then marks the tapped day and reports it through the shared
 * ItemClickListener. setWidth, and optionally setDate and iSshowYuPiao, must be called before
 * init.
 */
package com.quavitia.dalritec.huoche.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.huoche.util.Tools;

import java.util.ArrayList;
import java.util.Calendar;

public class SclCalendarView extends RelativeLayout {
	public static final String RESULT_TAG = "result_tag";
	public static final String DATE = "date";
	public static final String SHOW_PRICE = "show_price";
	/**
	 * Static, so one call to iSshowYuPiao affects every instance; it is read by updatePrice while
	 * init builds the months.
	 */
	private static boolean showPrice = false;
	private static final int MONTH_COUNT = 12;
	private Handler handler;

	private Bitmap daybg;
	private Bitmap dayselectbg;

	private View view;
	private Context mContext;
	private Calendar mCal;
	private ScrollView svRoot;
	private LinearLayout llContent;
	private int mWidth;
	/**
	 * Pixel offset of the first month that contains the selected date, as returned by
	 * updateCalendarViews.
	 */
	public int scrollY;
	/**
	 * Height of each month view in pixels, indexed like monthViews and currentMonthPos; filled in
	 * by init once every month has been laid out.
	 */
	private int[] itemHeitht;
	/**
	 * dyear stays 0 until setDate runs, and init uses that to fall back to today's date.
	 */
	private int dyear, dmonth, dday;
	/**
	 * Run-length counter for the label added by updatePrice; it is decremented across all months
	 * and never reset, so it is used up once per instance.
	 */
	private int yushouqi = Tools.YUSHOUQIDAY_FROM_SERVER;
	/**
	 * Set when updatePrice reaches today's cell and cleared when the counter hits zero; it is a
	 * field so that a run can carry over from one month into the next.
	 */
	private boolean hasYuPiao = false;
	/**
	 * Index of the month the buttons treat as the current one; it is always kept within
	 * 0..MONTH_COUNT-1.
	 */
	private int currentMonthPos = 0;

	public SclCalendarView(Context context) {
		super(context);
	}

	public SclCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SclCalendarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The order matters: setDate must run before updateCalendarViews so the selected day is known,
	 * and mWidth must already be set because every MonthView is created with it. The height array
	 * is filled only after updateCalendarViews, because a month's height is computed inside
	 * setYearMonth.
	 */
	public void init(Context context) {
		mContext = context;
		handler = new Handler();
		daybg = BitmapFactory.decodeResource(getResources(), R.drawable.huoche_calendar_day_bg);
		dayselectbg = BitmapFactory.decodeResource(getResources(), R.drawable.huoche_calendar_day_bg_select);
		view = View.inflate(mContext, R.layout.huoche_scl_calendar_view, null);
		if (dyear == 0) {
			setDate(Calendar.getInstance());
		}
		svRoot = (ScrollView) view.findViewById(R.id.ScrollViewRoot);
		llContent = (LinearLayout) view.findViewById(R.id.LinearLayoutContent);
		monthViews = new MonthView[MONTH_COUNT];
		for (int i = 0; i < monthViews.length; i++) {
			monthViews[i] = new MonthView(mContext, clearAllItemRunnable, mWidth, itemClickListener);
		}
		scrollY = updateCalendarViews();
		// Deferred through the handler, so the scroll happens after the current message, once the
		// inflated view has been added and laid out.
		scrollToSelectMonth();
		itemHeitht = new int[MONTH_COUNT];
		for (int i = 0; i < monthViews.length; i++) {
			itemHeitht[i] = monthViews[i].getViewHeight();
		}
		// Consuming the events that reach the scroll view's own handling stops drag scrolling, so
		// the month position can only change through the buttons and currentMonthPos stays in step
		// with the scroll offset.
		svRoot.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		addView(view);
		setOnClickListener();
	}

	/**
	 * Only year, month and day are copied into mCal; its time of day stays at the moment of the
	 * call. mCal only drives the header text, while dyear/dmonth/dday decide which cell is
	 * selected.
	 */
	public void setDate(Calendar canendar) {
		mCal = Calendar.getInstance();
		mCal.set(canendar.get(Calendar.YEAR), canendar.get(Calendar.MONTH), canendar.get(Calendar.DATE));
		dyear = canendar.get(Calendar.YEAR);
		dmonth = canendar.get(Calendar.MONTH);
		dday = canendar.get(Calendar.DATE);
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	public void iSshowYuPiao(boolean yupiao) {
		showPrice = yupiao;
	}

	/**
	 * Returns the height of the first month, not of a day cell; itemHeitht exists only after init.
	 */
	public int getItemHeight() {
		if (Tools.DEBUG)
			Log.i("test", "getItemHeight = " + itemHeitht[0]);
		return itemHeitht[0];
	}

	private void scrollToSelectMonth() {
		if (Tools.DEBUG)
			Log.i("test", "scrollY = " + scrollY);
		handler.post(new Runnable() {
			@Override
			public void run() {
				svRoot.scrollTo(0, scrollY);
			}
		});
	}

	private void setCurrentDate() {
		if (mCal != null) {
			((TextView) view.findViewById(R.id.TextView_yu)).setText(mCal.get(Calendar.YEAR) + "年\n"
					+ (mCal.get(Calendar.MONTH) + 1) + "月");
		}
	}

	private void setOnClickListener() {
		setCurrentDate();
		view.findViewById(R.id.TexView_calendar_pre).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Tools.DEBUG)
					Log.i("test", "pre ");
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The position moves back first, so the scroll distance is the height of
						// the month being returned to. For example, from position 2 it scrolls up
						// by itemHeitht[1]. At position 0 it still scrolls up by itemHeitht[0],
						// and ScrollView's smoothScrollBy clamps that at the top.
						if (currentMonthPos > 0) {
							currentMonthPos--;
							if (mCal != null) {
								mCal.add(Calendar.MONTH, -1);
								setCurrentDate();
							}
						}
						if (currentMonthPos >= 0 && currentMonthPos < MONTH_COUNT)
							svRoot.smoothScrollBy(0, -itemHeitht[currentMonthPos]);//前一个月
					}
				});
			}
		});
		view.findViewById(R.id.TexView_calendar_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Tools.DEBUG)
					Log.i("test", "next ");
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Moving forward scrolls by the height of the month being left, the mirror
						// of the previous button. At the last position the index stays put, and
						// the scroll is clamped to the scroll range.
						int leavingPos = currentMonthPos;
						if (currentMonthPos < MONTH_COUNT - 1) {
							currentMonthPos++;
							if (mCal != null) {
								mCal.add(Calendar.MONTH, 1);
								setCurrentDate();
							}
						}
						if (leavingPos >= 0 && leavingPos < MONTH_COUNT)
							svRoot.smoothScrollBy(0, itemHeitht[leavingPos]);//下个月
					}
				});
			}
		});
	}

	// 返回选中月份之前所有月份的高度之和
	private int updateCalendarViews() {
		// tempY == 0 marks "selected month not found yet". If the selection is in month 0, tempY
		// is set to 0 and later months only add to subY, which is never returned. If the selected
		// date falls outside the twelve months, the result is 0 and currentMonthPos keeps its
		// previous value.
		int tempY = 0;
		int subY = 0;
		int i = 0;

		llContent.removeAllViews();
		for (i = 0; i < monthViews.length; i++) {
			MonthView mv = monthViews[i];
			// Months are counted from today, not from the selected date. Adding months to a day
			// such as the 31st clamps the day (Jan 31 + 1 month gives Feb 28 or 29), so the month
			// and year are still correct.
			Calendar c = Calendar.getInstance();
			c.add(Calendar.MONTH, i);
			boolean selected = mv.setYearMonth(c.get(Calendar.YEAR), c.get(Calendar.MONTH), dyear, dmonth, dday);
			llContent.addView(mv);
			// Example: today is in March and the selection is in May. March and April add their
			// heights to subY, and at i = 2 tempY becomes that sum and currentMonthPos becomes 2.
			if (tempY == 0) {
				if (selected) {
					currentMonthPos = i;
					tempY = subY;
				} else {
					subY += mv.getViewHeight();
				}
			}
		}
		return tempY;
	}

	/**
	 * One day cell: its date, its grid position (week is the column, 0 = Sunday), its pixel
	 * positions for drawing and hit testing, and its label and price text.
	 */
	public static class Item {

		public boolean isBeforToday;

		public boolean hasPrice;

		public int year;
		public int month;
		public int day;
		public int row;
		public int week;

		public float textX;
		public float textY;

		public float textPriceX;
		public float textPriceY;

		public float priceX;
		public float priceY;

		public Rect rect = new Rect();

		public String dayString;

		public boolean dayTextIsDayNum = true;

		public String price = "";

		public boolean selected;

		/**
		 * Both sides are set to midnight, so today itself is not counted as before today; only
		 * earlier dates are, and those cells ignore taps.
		 */
		public void updateIsBeforToday() {
			Calendar now = Calendar.getInstance();
			now.set(Calendar.HOUR_OF_DAY, 0);
			now.set(Calendar.MINUTE, 0);
			now.set(Calendar.SECOND, 0);
			now.set(Calendar.MILLISECOND, 0);
			Calendar c = Calendar.getInstance();
			c.set(this.year, this.month, this.day, 0, 0, 0);
			c.set(Calendar.MILLISECOND, 0);
			this.isBeforToday = c.getTimeInMillis() < now.getTimeInMillis();
		}

		/**
		 * Fixed labels are checked first: the first day of months 0, 4 and 9 (zero-based) on any
		 * year, then certain days in two specific years. Every other day gets its number as its
		 * label. After that, the relative-day check can replace any of these labels.
		 * dayTextIsDayNum picks the large number paint or the smaller label paint.
		 */
		public void updateDayString() {

			dayTextIsDayNum = false;

			if (this.month == 0 && this.day == 1) {
				dayString = "元旦";
			} else if (this.month == 4 && this.day == 1) {
				dayString = "劳动节";
			} else if (this.month == 9 && this.day == 1) {
				dayString = "国庆节";
			} // //////////////////////////2013////////////////////////////////
			else if (this.year == 2013 && this.month == 1 && this.day == 9) {
				dayString = "除夕";
			} else if (this.year == 2013 && this.month == 3 && this.day == 4) {
				dayString = "清明节";
			} else if (this.year == 2013 && this.month == 5 && this.day == 12) {
				dayString = "端午节";
			} else if (this.year == 2013 && this.month == 8 && this.day == 19) {
				dayString = "中秋节";
			} // //////////////////////////2014////////////////////////////////
			else if (this.year == 2014 && this.month == 0 && this.day == 30) {
				dayString = "除夕";
			} else if (this.year == 2014 && this.month == 3 && this.day == 5) {
				dayString = "清明节";
			} else if (this.year == 2014 && this.month == 5 && this.day == 2) {
				dayString = "端午节";
			} else if (this.year == 2014 && this.month == 8 && this.day == 8) {
				dayString = "中秋节";
			} // //////////////////////////////////////////////////////////
			else {
				dayString = this.day + "";
				dayTextIsDayNum = true;
			}
			Calendar c = Calendar.getInstance();
			c.set(this.year, this.month, this.day, 0, 0, 0);
			c.set(Calendar.MILLISECOND, 0);

			Calendar nc = Calendar.getInstance();
			nc.set(Calendar.HOUR_OF_DAY, 0);
			nc.set(Calendar.MINUTE, 0);
			nc.set(Calendar.SECOND, 0);
			nc.set(Calendar.MILLISECOND, 0);

			// The difference between the two midnights in milliseconds picks the relative label.
			// For example, tomorrow gives sub = 86400000, which falls in the second range; dates
			// in the past give a negative sub and keep their earlier label.
			long sub = c.getTimeInMillis() - nc.getTimeInMillis();
			if (sub >= 0 && sub < 86400000) {
				dayString = "今天";
				dayTextIsDayNum = false;
			} else if (sub >= 86400000 && sub < 172800000) {
				dayString = "明天";
				dayTextIsDayNum = false;
			} else if (sub >= 172800000 && sub < 259200000) {
				dayString = "后天";
				dayTextIsDayNum = false;
			}
		}

		/**
		 * Two items are equal when year, month and day match; grid position, labels and selection
		 * are ignored.
		 */
		@Override
		public boolean equals(Object o) {
			boolean isEqual = false;

			if (o != null && o instanceof Item) {
				Item io = (Item) o;

				if (io.year == this.year && io.month == this.month && io.day == this.day) {
					isEqual = true;
				}
			}

			return isEqual;
		}

		@Override
		public int hashCode() {
			// Built only from the same three fields that equals compares, so equal items always
			// have equal hashes.
			int res = 37;

			res += this.year * 17;
			res += this.month * 17;
			res += this.day * 17;

			return res;
		}

		/**
		 * A null or empty text gives "" and hasPrice false. A non-empty price makes onDraw move
		 * the day label up to the centre of the cell.
		 */
		public void updatePriceString(String text) {
			this.price = Tools.isEmpty(text) ? "" : text;
			this.hasPrice = !Tools.isEmpty(this.price);
		}
	}

	public interface ItemClickListener {
		void onItemClicked(Item item);
	}

	/**
	 * Shared by every MonthItemView, so a new tap first deselects days in all twelve months,
	 * keeping at most one day selected overall.
	 */
	private Runnable clearAllItemRunnable = new Runnable() {

		@Override
		public void run() {
			for (int i = 0; i < monthViews.length; i++) {
				monthViews[i].clearAllItemSelected();
			}
		}
	};

	private ItemClickListener itemClickListener = new ItemClickListener() {

		@Override
		public void onItemClicked(Item item) {
			// Only the date fields are overwritten; the time of day stays at the moment of the
			// tap.
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, item.year);
			c.set(Calendar.MONTH, item.month);
			c.set(Calendar.DAY_OF_MONTH, item.day);
			if (Tools.DEBUG)
				Tools.isInLimiteData(c);
			// The item is passed to goBack together with the result of Tools.isInLimiteData for
			// its date.
			if (Tools.isInLimiteData(c)) {
				goBack(item, true);
			} else {
				goBack(item, false);
			}
		}
	};

	private void goBack(Item item, boolean hasYuPiao) {
	}

	public class MonthItemView extends View {

		public final float ITEM_ASPECT_RATIO = 1.1f;

		private Context context;

		private Runnable clearAllItemRunnable;
		private ItemClickListener itemClickListener;

		private Paint weekBackgroundPaint;
		private Paint weekTextPaint;

		private Paint dayTextPaint;
		private Paint dayBeforeTextPaint;
		private Paint daySelectedTextPaint;

		private Paint dayJrTextPaint;
		private Paint dayJrBeforeTextPaint;
		private Paint dayJrSelectedTextPaint;

		private Paint dayPriceTextPaint;
		private Paint daySelectedPriceTextPaint;

		/**
		 * The cells of the current month, in day order; they are rebuilt on every updateDays call.
		 */
		private ArrayList<Item> days;

		private int weekHeight = 0;
		private int weekY = 0;
		private Rect weekBackgroundRect;
		private int height = 0;
		private float itemWidth = 0;
		private float itemHeight = 0;

		/**
		 * Sizes come from Tools.dp2px. Six of the day paints come in normal, past and selected
		 * variants: the large ones for numeric days and the smaller ones for labels. The price
		 * text has a normal and a selected paint.
		 */
		public MonthItemView(Context context, Runnable clearAllItemRunnable, ItemClickListener itemClickListener) {
			super(context);
			this.context = context;
			this.clearAllItemRunnable = clearAllItemRunnable;
			this.itemClickListener = itemClickListener;
			weekHeight = Tools.dp2px(context, 30);
			weekY = Tools.dp2px(context, 20);
			days = new ArrayList<Item>();
			// 日历表头背景色
			weekBackgroundPaint = new Paint();
			weekBackgroundPaint.setAntiAlias(true);
			weekBackgroundPaint.setColor(0x00000000);
			// 日历表头的字体位置大小颜色
			weekTextPaint = new Paint();
			weekTextPaint.setAntiAlias(true);
			weekTextPaint.setTextAlign(Paint.Align.CENTER);
			weekTextPaint.setTextSize(Tools.dp2px(context, 13));
			weekTextPaint.setColor(0xff6a6a6a);

			// ////////////////////////////////////////////
			// 天的字体大小颜色位置
			dayTextPaint = new Paint();
			dayTextPaint.setAntiAlias(true);
			dayTextPaint.setTextAlign(Paint.Align.CENTER);
			dayTextPaint.setTextSize(Tools.dp2px(context, 18));
			dayTextPaint.setFakeBoldText(true);// 字体加粗
			dayTextPaint.setColor(0xff444444);
			// 过去时间的字体颜色大小
			dayBeforeTextPaint = new Paint();
			dayBeforeTextPaint.setAntiAlias(true);
			dayBeforeTextPaint.setTextAlign(Paint.Align.CENTER);
			dayBeforeTextPaint.setTextSize(Tools.dp2px(context, 18));
			dayBeforeTextPaint.setFakeBoldText(true);
			dayBeforeTextPaint.setColor(0xff999999);
			// 选中过程字体大小 颜色
			daySelectedTextPaint = new Paint();
			daySelectedTextPaint.setAntiAlias(true);
			daySelectedTextPaint.setTextAlign(Paint.Align.CENTER);
			daySelectedTextPaint.setTextSize(Tools.dp2px(context, 18));
			daySelectedTextPaint.setFakeBoldText(true);
			daySelectedTextPaint.setColor(0xffffffff);
			// 节日字体大小颜色
			dayJrTextPaint = new Paint();
			dayJrTextPaint.setAntiAlias(true);
			dayJrTextPaint.setTextAlign(Paint.Align.CENTER);
			dayJrTextPaint.setTextSize(Tools.dp2px(context, 12));
			dayJrTextPaint.setColor(0xffff8105);
			// 节日的过去颜色
			dayJrBeforeTextPaint = new Paint();
			dayJrBeforeTextPaint.setAntiAlias(true);
			dayJrBeforeTextPaint.setTextAlign(Paint.Align.CENTER);
			dayJrBeforeTextPaint.setTextSize(Tools.dp2px(context, 12));
			dayJrBeforeTextPaint.setColor(0xff999999);
			// 节日的选中颜色字体大小
			dayJrSelectedTextPaint = new Paint();
			dayJrSelectedTextPaint.setAntiAlias(true);
			dayJrSelectedTextPaint.setTextAlign(Paint.Align.CENTER);
			dayJrSelectedTextPaint.setTextSize(Tools.dp2px(context, 12));
			dayJrSelectedTextPaint.setColor(0xffffffff);
			// 火车票价钱颜色，大小。
			dayPriceTextPaint = new Paint();
			dayPriceTextPaint.setAntiAlias(true);
			dayPriceTextPaint.setTextAlign(Paint.Align.CENTER);
			dayPriceTextPaint.setTextSize(Tools.dp2px(context, 12));
			dayPriceTextPaint.setColor(0xff444444);
			// 票价选中模式
			daySelectedPriceTextPaint = new Paint();
			daySelectedPriceTextPaint.setAntiAlias(true);
			daySelectedPriceTextPaint.setTextAlign(Paint.Align.CENTER);
			daySelectedPriceTextPaint.setTextSize(Tools.dp2px(context, 12));
			daySelectedPriceTextPaint.setColor(0xffffffff);
			// 创建Rect新对象
			weekBackgroundRect = new Rect();
			if (Tools.DEBUG)
				Log.i("test", "MonthItemView");
		}

		/**
		 * 这部分是关键sclcalendar。
		 */
		public boolean updateDays(int year, int month, int selectedYear, int selectedMonth, int selectedDay) {
			boolean isSelectedMonth = false;
			if (Tools.DEBUG)
				Log.i("test", "MonthItemView  updatedays");
			// 天数等于屏幕的宽度/7
			LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) getLayoutParams();
			// updateDays needs LinearLayout layout params with an explicit pixel width, as
			// MonthView sets them. For a width of 700, a cell is 100 wide and 110 tall.
			itemWidth = (lp.width / 7f);
			itemHeight = (itemWidth * ITEM_ASPECT_RATIO);
			days.clear();
			// 创建新日历
			Calendar c = Calendar.getInstance();
			c.set(year, month, 1, 0, 0, 0);
			// nextDay 是当前日期所在的月份
			int nextDay = c.get(Calendar.MONTH);
			int row = 0;
			// The loop walks day by day from the 1st and stops when adding a day moves the
			// calendar into the next month, so it covers every day of the month exactly once.
			while (nextDay == month) {

				Item item = new Item();
				item.year = c.get(Calendar.YEAR);
				item.month = c.get(Calendar.MONTH);
				item.day = c.get(Calendar.DAY_OF_MONTH);//在当前月中的第几天
				// DAY_OF_WEEK runs from 1 (Sunday) to 7, so week becomes 0 to 6, matching the
				// column order of the header drawn in onDraw.
				item.week = c.get(Calendar.DAY_OF_WEEK) - 1;//星期,DAY_OF_WEEK返回我们求出当前日期是星期的第几天
				if (Tools.DEBUG)
					Log.i("test", "day_of_week = " + c.get(Calendar.DAY_OF_WEEK) + "week = " + item.week);
				item.selected = (selectedDay == item.day && selectedMonth == item.month && selectedYear == item.year);

				// A new row starts at each Sunday except the 1st. Example: a month starting on
				// Wednesday puts days 1 to 4 in row 0, columns 3 to 6, and day 5 opens row 1.
				if (item.day != 1 && item.week == 0) {
					row++;
				}
				item.row = row;
				// 文字位置，在小格子中的位置
				item.textX = (itemWidth / 2 + itemWidth * item.week);
				// Baseline at the vertical middle of the cell plus a third of the text size, so
				// the number appears roughly centred. Example: cell height 110, header 90, row 0
				// gives 110 + 90 - 55 + size/3.
				item.textY = (itemHeight * (row + 1) + weekHeight - itemHeight / 2 + (dayTextPaint.getTextSize() / 3));

				item.textPriceX = (itemWidth / 2 + itemWidth * item.week);
				item.textPriceY = (itemHeight / 2 + itemHeight * row + weekHeight);

				item.priceX = (itemWidth / 2 + itemWidth * item.week);
				// The price baseline sits near the bottom of the cell, raised by three fifths of
				// the price text size.
				item.priceY = (itemHeight * (row + 1) + weekHeight - (dayPriceTextPaint.getTextSize() / 5 * 3));

				item.rect.set((int) (itemWidth * item.week), (int) (itemHeight * row + weekHeight),
						(int) (itemWidth * (item.week + 1)), (int) (itemHeight * (row + 1) + weekHeight));

				// The labels are computed before isBeforToday, but neither depends on the other.
				item.updateDayString();
				item.updateIsBeforToday();// 比较本月的时间戳和今天的时间戳
				days.add(item);
				if (!isSelectedMonth && item.selected) {
					isSelectedMonth = true;
				}
				c.add(Calendar.DAY_OF_MONTH, 1);
				nextDay = c.get(Calendar.MONTH);
			}
			// row is zero-based, so row + 1 is the number of rows. The stored height adds the 7dp
			// top and bottom margins set just below, which matches what the view takes up in the
			// scroll column.
			float h = (itemHeight * (row + 1));
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(lp.width, (int) h + weekHeight);
			lp1.bottomMargin = Tools.dp2px(context, 7);
			lp1.topMargin = Tools.dp2px(context, 7);
			setLayoutParams(lp1);
			height = lp1.height + Tools.dp2px(context, 14);
			weekBackgroundRect.set(1, 0, lp1.width - 1, weekHeight);

			updatePrice();
			return isSelectedMonth;
		}

		public int getViewHeight() {
			return height;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// 画日历表头背景色
			canvas.drawRect(weekBackgroundRect, weekBackgroundPaint);
			// 画日历表头文字
			canvas.drawText("周日", itemWidth / 2, weekY, weekTextPaint);
			canvas.drawText("周一", itemWidth / 2 + itemWidth, weekY, weekTextPaint);
			canvas.drawText("周二", itemWidth / 2 + itemWidth * 2, weekY, weekTextPaint);
			canvas.drawText("周三", itemWidth / 2 + itemWidth * 3, weekY, weekTextPaint);
			canvas.drawText("周四", itemWidth / 2 + itemWidth * 4, weekY, weekTextPaint);
			canvas.drawText("周五", itemWidth / 2 + itemWidth * 5, weekY, weekTextPaint);
			canvas.drawText("周六", itemWidth / 2 + itemWidth * 6, weekY, weekTextPaint);
			// 以上为固定的，下面是变动的
			for (int i = 0; i < days.size(); i++) {
				Item item = days.get(i);
				// 选中为选中的日期背景，否则为普通日历背景。
				canvas.drawBitmap(item.selected ? dayselectbg : daybg, null, item.rect, null);
				// Cells with a price use the higher text position. The paint is chosen in this
				// order: selected, then past, then normal, each in a number or label variant.
				canvas.drawText(item.dayString, (item.hasPrice ? item.textPriceX : item.textX),
						(item.hasPrice ? item.textPriceY : item.textY),
						(item.selected ? (item.dayTextIsDayNum ? daySelectedTextPaint : dayJrSelectedTextPaint)
								: (item.isBeforToday ? (item.dayTextIsDayNum ? dayBeforeTextPaint : dayJrBeforeTextPaint)
										: (item.dayTextIsDayNum ? dayTextPaint : dayJrTextPaint))));
				// The price is always drawn; for cells with no price it is the empty string.
				canvas.drawText(item.price, item.priceX, item.priceY, (item.selected ? daySelectedPriceTextPaint
						: dayPriceTextPaint));
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Claiming ACTION_DOWN is what makes the matching ACTION_UP come back to this
				// view.
				return true;
			case MotionEvent.ACTION_UP:
				Item touchItem = hasItemAtLocation(event.getX(), event.getY());
				// Empty cells (null) and past days are ignored. Selections are cleared before the
				// tapped item is marked, so the new selection is not cleared as well.
				if (touchItem != null && !touchItem.isBeforToday) {
					clearAllItems();
					touchItem.selected = true;
					postInvalidate();
					if (itemClickListener != null)
						itemClickListener.onItemClicked(touchItem);
				}
				break;
			}
			return super.onTouchEvent(event);
		}

		private Item hasItemAtLocation(float x, float y) {
			Item find = null;

			// The tap is mapped to the grid by dividing by the cell size. A position with no day
			// in it, such as a cell before the 1st, returns null.
			int row = (int) ((y - weekHeight) / itemHeight);
			int col = (int) (x / itemWidth);

			for (int i = 0; i < days.size(); i++) {
				Item item = days.get(i);

				if (item.row == row && item.week == col) {
					find = item;
					break;
				}
			}

			return find;
		}

		private void clearAllItems() {
			if (clearAllItemRunnable != null) {
				clearAllItemRunnable.run();
			}
		}

		public void clearAllItemSelected() {
			for (int i = 0; i < days.size(); i++) {
				days.get(i).selected = false;
			}
			// postInvalidate asks for a redraw so the selection background goes away.
			postInvalidate();
		}

		private void updatePrice() {
			// From today's cell on, each day gets the label until the shared yushouqi counter
			// reaches zero. Months are built from the current one forward, so the run can continue
			// into the next month. Example: a counter of 5 with today on the 28th of a 30-day
			// month labels the 28th to the 30th, then the 1st and 2nd of the next month.
			if (showPrice) {
				Calendar cnow = Calendar.getInstance();
				for (int i = 0; i < days.size(); i++) {
					Item item = days.get(i);
					if (item != null) {
						if (item.year == cnow.get(Calendar.YEAR) && item.month == cnow.get(Calendar.MONTH)
								&& item.day == cnow.get(Calendar.DATE)) {
							hasYuPiao = true;
						}
						if (hasYuPiao) {
							item.updatePriceString("余票");
							if (--yushouqi == 0) {
								hasYuPiao = false;
							}
						}
					}
				}
			}
		}
	}

	public class MonthView extends LinearLayout {

		private int year;
		private int month;

		private Button title;

		private MonthItemView itemView;

		private int height = 0;

		/**
		 * The month consists of its MonthItemView alone, at the given width; the item view's
		 * height is set later by updateDays.
		 */
		public MonthView(Context context, Runnable clearAllItemRunnable, int width,
				ItemClickListener itemClickListener) {
			super(context);
			setOrientation(LinearLayout.VERTICAL);
			LayoutParams p = new LayoutParams(width, Tools.dp2px(context, 40));
			itemView = new MonthItemView(context, clearAllItemRunnable, itemClickListener);
			LayoutParams lp = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
			itemView.setLayoutParams(lp);
			addView(itemView, lp);
		}

		/**
		 * The month's height is cached from the item view right after its layout is computed;
		 * before this call getViewHeight returns 0.
		 */
		public boolean setYearMonth(int year, int month, int selectedYear, int selectedMonth, int selectedDay) {
			this.year = year;
			this.month = month;
			boolean selected = itemView.updateDays(year, month, selectedYear, selectedMonth, selectedDay);
			height = itemView.getViewHeight();
			return selected;
		}

		public int getViewHeight() {
			return height;
		}

		public void clearAllItemSelected() {
			itemView.clearAllItemSelected();
		}
	}

	/**
	 * Created in init; the clear Runnable and updateCalendarViews both read it, so neither may run
	 * before init.
	 */
	private MonthView[] monthViews;
}
