/*
 * Shows a scrollable calendar of twelve consecutive months starting with the current one and
 * returns the date the user taps to the calling activity. onCreate reads the preselected date and
 * flags from the intent, builds one MonthView per month, and uses updateCalendarViews to fill them
 * and to work out how far to scroll so the selected month is on screen. Each MonthView pairs a
 * title button with a MonthItemView that lays out, draws and hit-tests the day cells. A tap is
 * passed through clearAllItemRunnable, which clears the selection in every month, then through
 * itemClickListener, which checks the sale window and finishes with a result.
 */
package com.quavitia.dalritec.huoche.view_4_3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.huoche.util.Tools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class SclCalendarActivity extends Activity{
	public static final String RESULT_TAG = "result_tag";
	public static final String DATE = "date";
	public static final String DATE_SELECTED_RESULT = "date_selected_result";
	public static final String SHOW_PRICE = "show_price";
	/**
	 * Set true when today's cell is reached in updatePrice and false again once yushouqi hits
	 * zero; being a field, its value carries from one month's pass to the next.
	 */
	private boolean hasYuPiao;
	
	/**
	 * Remaining number of days to mark as having tickets; it is decremented across all months in
	 * display order and is not reset between passes.
	 */
	private int yushouqi=Tools.YUSHOUQIDAY_FROM_SERVER;
	private static final int MONTH_COUNT = 12;
	/**
	 * Static, so the value from the latest intent is read by every MonthItemView in updatePrice.
	 */
	private static boolean showPrice;
	private ScrollView svRoot;
	private LinearLayout llContent;
	private MonthView[] monthViews;
	private Handler handler;

	/**
	 * Selected date as year, zero-based Calendar month and day of month; it defaults to today and
	 * is replaced by the intent's DATE array when that array has at least three entries.
	 */
	private int dyear,dmonth,dday;

	private Bitmap daybg,dayselectbg;

	private String resultTag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();

		daybg = BitmapFactory.decodeResource(getResources(), R.drawable.huoche_calendar_day_bg);
		dayselectbg = BitmapFactory.decodeResource(getResources(), R.drawable.huoche_calendar_day_bg_select);

		final Calendar now = Calendar.getInstance();
		dyear = now.get(Calendar.YEAR);
		dmonth = now.get(Calendar.MONTH);
		dday = now.get(Calendar.DAY_OF_MONTH);
		resultTag = getIntent().getStringExtra(RESULT_TAG);
		showPrice = getIntent().getBooleanExtra(SHOW_PRICE, false);
		final int[] dad = getIntent().getIntArrayExtra(DATE);
		if (dad != null && dad.length >= 3) {
			dyear = dad[0];
			dmonth = dad[1];
			dday = dad[2];
		}
		setContentView(R.layout.huoche_scl_calendar_activity);

		svRoot = (ScrollView) findViewById(R.id.ScrollViewRoot);
		llContent = (LinearLayout) findViewById(R.id.LinearLayoutContent);
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				finish();
			}
		});

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		monthViews = new MonthView[MONTH_COUNT];
		for (int i = 0; i < monthViews.length; i++) {
			monthViews[i] = new MonthView(SclCalendarActivity.this,clearAllItemRunnable, dm.widthPixels - Tools.dp2px(SclCalendarActivity.this, 30), itemClickListener);
		}
		// Views are filled before the scroll so the offset reflects real month heights.
		final int scrollY = updateCalendarViews();
		// The TimerTask runs on the timer's own thread, so the scroll is posted through the
		// handler to reach the UI thread about 10 ms later.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						svRoot.scrollTo(0, scrollY);
					}
				});

			}
		}, 10L);
		// When the activity is recreated from saved state it closes at once instead of showing the
		// calendar again.
		if (savedInstanceState != null){
			finish();
		}
	}

	/**
	 * Returns the scroll offset of the selected month: the summed heights of the months before it
	 * plus 24dp. For example, if the selection is in the third month and the first two report 800
	 * and 700 px, it returns 1500 px plus 24dp. If the selection is in the first month or in none
	 * of them, it returns 0 and no padding is added.
	 */
	private int updateCalendarViews() {
		int firstMonthHiegth = 0;
		int subHeight = 0;
		llContent.removeAllViews();
		for (int i = 0; i < monthViews.length; i++) {
			MonthView mv = monthViews[i];
			// Month i is counted from the real current month, not from the selected date.
			Calendar c = Calendar.getInstance();
			c.add(Calendar.MONTH, i);
			final boolean selected = mv.setYearMonth(c.get(Calendar.YEAR), c.get(Calendar.MONTH), dyear, dmonth, dday);
			llContent.addView(mv);
			// Once a selected month is found the offset is fixed; later months no longer add to
			// subHeight.
			if (firstMonthHiegth == 0) {
				if (selected) {
					firstMonthHiegth = subHeight;
				}
				else {
					subHeight += mv.getViewHeight();
				}
			}
		}
		if (firstMonthHiegth != 0) {
			firstMonthHiegth += Tools.dp2px(getApplication(), 24);
		}
		return firstMonthHiegth;
	}

	private ItemClickListener itemClickListener = new ItemClickListener() {
		@Override
		public void onItemClicked(final Item item) {
			// Builds a Calendar for the tapped day; the time of day stays as when the Calendar was
			// created.
			final Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, item.year);
			c.set(Calendar.MONTH, item.month);
			c.set(Calendar.DAY_OF_MONTH, item.day);
			if (Tools.DEBUG) {
				Tools.isInLimiteData(c);
			}
			// Both branches return the date and finish; the only differences are the short toast
			// and the hasyupiao flag, which tells the caller whether the date lay inside the sale
			// window.
			if (Tools.isInLimiteData(c)) {
				goBack(item, true);
			}
			else {
				Toast.makeText(getApplicationContext(), "您选择的日期不在预售期范围内!", Toast.LENGTH_SHORT).show();
				goBack(item, false);
			}

		}
	};

	/**
	 * Shared by every MonthItemView so that a tap in one month clears the highlighted day in all
	 * twelve.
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
	 * Puts the caller's tag, a {year, zero-based month, day} array and the hasyupiao flag into the
	 * result, then closes the activity.
	 */
	private void goBack(final Item item, boolean hasYuPiao) {
		final int[] sd = { item.year, item.month, item.day };
		Intent res = new Intent();
		res.putExtra(RESULT_TAG, resultTag);
		res.putExtra(DATE_SELECTED_RESULT, sd);
		res.putExtra("hasyupiao", hasYuPiao);
		setResult(RESULT_OK, res);
		finish();
	}

	/**
	 * One day cell: its date, label, drawing positions, hit rectangle and state. Equality depends
	 * only on year, month and day.
	 */
	public static class Item {
		public boolean isBeforToday;
		public int year;
		public int month;
		public int day;
		public String dayString;
		public boolean dayTextIsDayNum = true;
		public Rect rect = new Rect();
		public float textX;
		public float textY;
		public float priceX;
		public float priceY;
		public float textPriceX;
		public float textPriceY;
		/**
		 * Column from 0 for Sunday to 6 for Saturday, matching the header order in onDraw.
		 */
		public int week;
		public int row;
		public boolean selected;
		public String price = "";
		public boolean hasPrice;

		/**
		 * Compares midnight of this date with midnight today, so today itself is not counted as
		 * past.
		 */
		public void updateIsBeforToday() {
			final Calendar now = Calendar.getInstance();
			now.set(Calendar.HOUR_OF_DAY, 0);
			now.set(Calendar.MINUTE, 0);
			now.set(Calendar.SECOND, 0);
			now.set(Calendar.MILLISECOND, 0);
			final Calendar c = Calendar.getInstance();
			c.set(year, month, day, 0, 0, 0);
			c.set(Calendar.MILLISECOND, 0);
			this.isBeforToday = c.getTimeInMillis() < now.getTimeInMillis();
		}

		/**
		 * Picks a fixed holiday label for certain dates, or otherwise the day number. After that,
		 * a label for today, tomorrow or the day after replaces it when the millisecond difference
		 * between the two midnights falls in [0, 1), [1, 2) or [2, 3) days. For example, a date
		 * two days ahead gives 172,800,000 ms, which selects the third label. dayTextIsDayNum
		 * chooses between the large numeric paints and the smaller label paints.
		 */
		public void updateDayString() {
			this.dayTextIsDayNum = false;
			if (month == 0 && day == 1) {
				dayString = "元旦";
			}
			else if (month == 4 && day == 1) {
				dayString = "劳动节";
			}
			else if (month == 9 && day == 1) {
				dayString = "国庆节";
			}
			else if(year==2013&&month ==1 && day ==9){
				dayString = "除夕";
			}
			else if(year==2013&&month ==3&& day ==4){
				dayString = "清明节";
			}
			else if(year==2013&&month ==5 && day ==12){
				dayString = "端午节";
			}
			else if(year==2013&&month ==8 && day ==19){
				dayString = "中秋节";
			}
			else if(year==2014&&month ==0 && day ==30){
				dayString = "除夕";
			}
			else if(year==2014&&month ==3&& day ==5){
				dayString = "清明节";
			}
			else if(year==2014&&month ==5 && day ==2){
				dayString = "端午节";
			}
			else if(year==2014&&month ==8 && day ==8){
				dayString = "中秋节";
			}
			else {
				dayString = day + "";
				dayTextIsDayNum = true;
			}

			final Calendar c = Calendar.getInstance();
			c.set(year, month, day, 0, 0, 0);
			c.set(Calendar.MILLISECOND, 0);
			final Calendar nc = Calendar.getInstance();
			nc.set(Calendar.HOUR_OF_DAY, 0);
			nc.set(Calendar.MINUTE, 0);
			nc.set(Calendar.SECOND, 0);
			nc.set(Calendar.MILLISECOND, 0);

			final long sub = c.getTimeInMillis() - nc.getTimeInMillis();
			if (sub >= 0 && sub < 1000 * 60 * 60 * 24) {
				dayString = "今天";
				dayTextIsDayNum = false;
			}
			else if (sub >= 1000 * 60 * 60 * 24 && sub < 1000 * 60 * 60 * 24 * 2) {
				dayString = "明天";
				dayTextIsDayNum = false;
			}
			else if (sub >= 1000 * 60 * 60 * 24 * 2 && sub < 1000 * 60 * 60 * 24 * 3) {
				dayString = "后天";
				dayTextIsDayNum = false;
			}
		}

		@Override
		public boolean equals(final Object o) {
			boolean res = false;
			if (o != null && o instanceof Item) {
				final Item io = (Item) o;
				if (io.year == year && io.month == month && io.day == day) {
					res = true;
				}
			}
			return res;
		}

		/**
		 * Uses the same fields as equals, so equal items get equal hashes: 37 + 17·(year + month +
		 * day).
		 */
		@Override
		public int hashCode() {
			int res = 37;
			res += year * 17;
			res += month * 17;
			res += day * 17;
			return res;
		}

		/**
		 * Null or empty input becomes "" and leaves hasPrice false, so onDraw keeps the day text
		 * centred.
		 */
		public void updatePriceString(final String priceText) {
			price = Tools.isEmpty(priceText) ? "" : priceText;
			hasPrice = !Tools.isEmpty(price);
		}
	}

	public static interface ItemClickListener {
		void onItemClicked(Item item);
	}

	public class MonthView extends LinearLayout {
		private Button title;
		private int year;
		private int month;
		private MonthItemView itemView;
		private int height = 0;

		public MonthView(final Context context, Runnable clearAllItemRunnable, final int width, final ItemClickListener itemClickListener) {
			super(context);
			setOrientation(VERTICAL);

			title = new Button(context);
			title.setTextColor(0xFF494949);
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
			title.setBackgroundResource(R.drawable.huoche_calendar_title_bg);
			LayoutParams lp = new LayoutParams(width, Tools.dp2px(context, 40));
			title.setLayoutParams(lp);
			addView(title, lp);

			itemView = new MonthItemView(context, clearAllItemRunnable, itemClickListener);
			lp = new LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
			itemView.setLayoutParams(lp);
			addView(itemView, lp);
		}

		/**
		 * Updates the title with month + 1 because Calendar months start at 0. Returns whether the
		 * selected date lies in this month, and caches the title height plus the grid height for
		 * the scroll calculation.
		 */
		public boolean setYearMonth(final int y, final int m, int selectedYear, int selectedMonth, int selectedDay) {
			this.year = y;
			this.month = m;
			title.setText(year + "年" + (month + 1) + "月");
			final boolean selected = itemView.updateDays(year, month, selectedYear, selectedMonth, selectedDay);
			final LayoutParams lp = (LayoutParams) title.getLayoutParams();
			this.height = lp.height + itemView.getViewHeight();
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
	 * Draws a weekday header and a seven-column grid of day cells for one month and turns taps
	 * into Item selections.
	 */
	public class MonthItemView extends View {
		/**
		 * Cell height divided by width.
		 */
		public final float ITEM_ASPECT_RATIO = 1.1f;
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
		private Rect weekBackgroundRect;
		private int weekHeight = 0;
		private int height = 0;
		private float itemWidth = 0;
		private float itemHeight = 0;
		private int weekY = 0;
		private ArrayList<Item> days;
		private Runnable clearAllItemRunnable;
		private ItemClickListener itemClickListener;

		private Context context;

		public MonthItemView(final Context context, Runnable clearAllItemRunnable, final ItemClickListener itemClickListener) {
			super(context);
			this.context = context;
			this.clearAllItemRunnable = clearAllItemRunnable;
			this.itemClickListener = itemClickListener;
			weekHeight = Tools.dp2px(context, 30);
			weekY = Tools.dp2px(context, 20);
			days = new ArrayList<Item>();

			weekBackgroundPaint = new Paint();
			weekBackgroundPaint.setAntiAlias(true);
			weekBackgroundPaint.setColor(Color.TRANSPARENT);

			weekTextPaint = new Paint();
			weekTextPaint.setAntiAlias(true);
			weekTextPaint.setTextAlign(Align.CENTER);
			weekTextPaint.setTextSize(Tools.dp2px(context, 13));
			weekTextPaint.setColor(0xFF6A6A6A);

			dayTextPaint = new Paint();
			dayTextPaint.setAntiAlias(true);
			dayTextPaint.setTextAlign(Align.CENTER);
			dayTextPaint.setTextSize(Tools.dp2px(context, 18));
			dayTextPaint.setFakeBoldText(true);
			dayTextPaint.setColor(Color.DKGRAY);

			dayBeforeTextPaint = new Paint();
			dayBeforeTextPaint.setAntiAlias(true);
			dayBeforeTextPaint.setTextAlign(Align.CENTER);
			dayBeforeTextPaint.setTextSize(Tools.dp2px(context, 18));
			dayTextPaint.setFakeBoldText(true);
			dayBeforeTextPaint.setColor(0xFF999999);

			daySelectedTextPaint = new Paint();
			daySelectedTextPaint.setAntiAlias(true);
			daySelectedTextPaint.setTextAlign(Align.CENTER);
			daySelectedTextPaint.setTextSize(Tools.dp2px(context, 18));
			dayTextPaint.setFakeBoldText(true);
			daySelectedTextPaint.setColor(Color.WHITE);

			dayJrTextPaint = new Paint();
			dayJrTextPaint.setAntiAlias(true);
			dayJrTextPaint.setTextAlign(Align.CENTER);
			dayJrTextPaint.setTextSize(Tools.dp2px(context, 12));
			dayJrTextPaint.setColor(0xFFFF8105);

			dayJrBeforeTextPaint = new Paint();
			dayJrBeforeTextPaint.setAntiAlias(true);
			dayJrBeforeTextPaint.setTextAlign(Align.CENTER);
			dayJrBeforeTextPaint.setTextSize(Tools.dp2px(context, 12));
			dayJrBeforeTextPaint.setColor(0xFF999999);

			dayJrSelectedTextPaint = new Paint();
			dayJrSelectedTextPaint.setAntiAlias(true);
			dayJrSelectedTextPaint.setTextAlign(Align.CENTER);
			dayJrSelectedTextPaint.setTextSize(Tools.dp2px(context, 12));
			dayJrSelectedTextPaint.setColor(Color.WHITE);

			dayPriceTextPaint = new Paint();
			dayPriceTextPaint.setAntiAlias(true);
			dayPriceTextPaint.setTextAlign(Align.CENTER);
			dayPriceTextPaint.setTextSize(Tools.dp2px(context, 12));
			dayPriceTextPaint.setColor(Color.DKGRAY);

			daySelectedPriceTextPaint = new Paint();
			daySelectedPriceTextPaint.setAntiAlias(true);
			daySelectedPriceTextPaint.setTextAlign(Align.CENTER);
			daySelectedPriceTextPaint.setTextSize(Tools.dp2px(context, 12));
			daySelectedPriceTextPaint.setColor(Color.WHITE);

			weekBackgroundRect = new Rect();
			if (Tools.DEBUG) {
				Log.i("test", "MonthItemView");
			}
		}

		/**
		 * Needs layout params whose width is already set, as in the MonthView constructor. It
		 * walks the month day by day from the 1st, starting a new row on each Sunday after the
		 * 1st. With a 700 px width, cells are 100×110 px; with a 90 px header, a Wednesday in row
		 * 2 gets the rect (300, 310, 400, 420). It then resizes the view to fit the rows, applies
		 * prices, and returns whether the selected date was found.
		 */
		public boolean updateDays(final int year, final int month, final int selectedYear, final int selectedMonth, final int selectedDay) {
			boolean isSelectedMonth = false;
			if (Tools.DEBUG) {
				Log.i("test", "MonthItemView  updatedays");
			}
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
			itemWidth = lp.width / 7.0f;
			itemHeight = itemWidth * ITEM_ASPECT_RATIO;
			days.clear();
			final Calendar c = Calendar.getInstance();
			// The time is set to midnight so the later day-by-day steps stay on calendar dates.
			c.set(year, month, 1, 0, 0, 0);
			int nm = c.get(Calendar.MONTH);
			int row = 0;
			while (nm == month) {
				Item item = new Item();
				item.year = c.get(Calendar.YEAR);
				item.month = c.get(Calendar.MONTH);
				item.day = c.get(Calendar.DAY_OF_MONTH);
				item.week = c.get(Calendar.DAY_OF_WEEK) - 1;
				if (Tools.DEBUG) {
					Log.i("test", "day_of_week = " + c.get(Calendar.DAY_OF_WEEK) + "week = " + item.week);
				}
				item.selected = selectedDay == item.day && selectedMonth == item.month && selectedYear == item.year;
				if (item.day != 1 && item.week == 0) {
					row++;
				}
				item.row = row;
				item.textX = itemWidth / 2 + itemWidth * item.week;
				item.textY = itemHeight * (row + 1) + weekHeight - itemHeight / 2 + dayTextPaint.getTextSize() / 3;
				item.textPriceX = itemWidth / 2 + itemWidth * item.week;
				item.textPriceY = itemHeight / 2 + itemHeight * row + weekHeight;
				item.priceX = itemWidth / 2 + itemWidth * item.week;
				item.priceY = itemHeight * (row + 1) + weekHeight - dayPriceTextPaint.getTextSize() / 5 * 3;
				item.rect.set((int) (itemWidth * item.week), (int) (itemHeight * row + weekHeight), (int) (itemWidth * (item.week + 1)),
						(int) (itemHeight * (row + 1) + weekHeight));
				item.updateDayString();
				item.updateIsBeforToday();
				days.add(item);
				if (!isSelectedMonth && item.selected) {
					isSelectedMonth = true;
				}
				c.add(Calendar.DATE, 1);
				nm = c.get(Calendar.MONTH);
			}

			// Height covers rows 0..row plus the header; the 15dp bottom margin is added to the
			// cached height so that MonthView heights sum to the true scroll offset.
			final float h = itemHeight * (row + 1);
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(lp.width, (int) h + weekHeight);
			lp2.bottomMargin = Tools.dp2px(context, 15);
			setLayoutParams(lp2);
			this.height = lp2.height + Tools.dp2px(context, 15);
			weekBackgroundRect.set(1, 0, lp2.width-1, weekHeight);
			updatePrice();
			return isSelectedMonth;
		}

		public int getViewHeight() {
			return height;
		}

		@Override
		protected void onDraw(final Canvas canvas) {
			super.onDraw(canvas);
			canvas.drawRect(weekBackgroundRect, weekBackgroundPaint);
			canvas.drawText("周日", itemWidth / 2, weekY, weekTextPaint);
			canvas.drawText("周一", itemWidth / 2 + itemWidth, weekY, weekTextPaint);
			canvas.drawText("周二", itemWidth / 2 + itemWidth * 2, weekY, weekTextPaint);
			canvas.drawText("周三", itemWidth / 2 + itemWidth * 3, weekY, weekTextPaint);
			canvas.drawText("周四", itemWidth / 2 + itemWidth * 4, weekY, weekTextPaint);
			canvas.drawText("周五", itemWidth / 2 + itemWidth * 5, weekY, weekTextPaint);
			canvas.drawText("周六", itemWidth / 2 + itemWidth * 6, weekY, weekTextPaint);
			for (int i = 0; i < days.size(); i++) {
				final Item item = days.get(i);
				// Paint choice goes selected first, then past, then normal, each with a numeric or
				// a label variant. When a price is shown, the day text moves up to the cell centre
				// to leave room for the price line.
				canvas.drawBitmap(item.selected ? dayselectbg : daybg, null, item.rect, null);
				canvas.drawText(item.dayString, item.hasPrice ? item.textPriceX : item.textX, item.hasPrice ? item.textPriceY : item.textY,
						item.selected ? (item.dayTextIsDayNum ? daySelectedTextPaint : dayJrSelectedTextPaint) : (item.isBeforToday ? (item.dayTextIsDayNum ? dayBeforeTextPaint
								: dayJrBeforeTextPaint) : (item.dayTextIsDayNum ? dayTextPaint : dayJrTextPaint)));
				canvas.drawText(item.price, item.priceX, item.priceY, item.selected ? daySelectedPriceTextPaint : dayPriceTextPaint);
			}
		}

		@Override
		public boolean onTouchEvent(final MotionEvent event) {
			boolean res = true;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				return res;
			case MotionEvent.ACTION_UP:
				final Item touchItem = hasItemAtLocation(event.getX(), event.getY());
				// Past days and blank positions ignore the tap. Otherwise every month is cleared
				// before this cell is marked, so only one cell stays selected.
				if (touchItem != null && !touchItem.isBeforToday) {
					clearAllItems();
					touchItem.selected = true;
					postInvalidate();
					if (itemClickListener != null) {
						itemClickListener.onItemClicked(touchItem);
					}
				}
				break;
			default:
				break;
			}
			res = super.onTouchEvent(event);
			return res;
		}

		/**
		 * Converts a point to a grid cell and returns the day in it, or null in the header or in
		 * an empty cell. With a 90 px header and 100×110 px cells, the point (250, 200) maps to
		 * row 1, column 2.
		 */
		private Item hasItemAtLocation(final float x, final float y) {
			Item res = null;
			if (y < weekHeight) {
				return null;
			}
			final int row = (int) ((y - weekHeight) / itemHeight);
			final int col = (int) (x / itemWidth);
			for (int i = 0; i < days.size(); i++) {
				final Item item = days.get(i);
				if (item.row == row && item.week == col) {
					res = item;
					break;
				}
			}
			return res;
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
			postInvalidate();
		}
		
		/**
		 * Runs only when prices are shown. Starting at today's cell, it labels consecutive days
		 * with the ticket text until yushouqi reaches zero. Because MonthViews are updated in
		 * order, the count carries into following months.
		 */
		private void updatePrice() {
			if(showPrice){
				Calendar cnow=Calendar.getInstance();
				for(int i=0;i<days.size();i++){
					Item item=days.get(i);
					if(item!=null){
						//判断有余票的天数
					if(item.year==cnow.get(Calendar.YEAR)&&item.month==cnow.get(Calendar.MONTH) && item.day==cnow.get(Calendar.DAY_OF_MONTH) ){
						hasYuPiao=true;
					}
					//开始标记余票时间
					if(hasYuPiao){
						item.updatePriceString("余票");
						yushouqi--;
						if(yushouqi==0){
							hasYuPiao=false;
						}
					}
					}
				}
			}
		}
	}
}
