/*
 * Shows a scrollable calendar of five consecutive months, starting with the current one, and
 * returns the tapped day to the caller as an int array of year, zero-based month and day. onCreate
 * reads the intent extras, builds one MonthView per month and scrolls to the month holding the
 * preset date. Each MonthView pairs a title button with a MonthItemView, which lays out one Item
 * per day, draws it, maps taps back to an Item and adds prices from static lists in Tools. When
 * opened with FROM_BACK_FLIGHT, a tap first runs a flight query through the inherited query
 * callbacks, and the activity finishes only if that query returns flights.
 */
package com.quavitia.dalritec.plane;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.bean.QushiPrice;
import com.quavitia.dalritec.plane.model.CitiesDatabaseHelper;
import com.quavitia.dalritec.plane.model.http.FlightListResult;
import com.quavitia.dalritec.plane.util.Tools;
import com.quavitia.dalritec.plane.view.LoadDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/* info
 * 如果这个日期有“价格”信息，则它们xy都按 带价格的天数 来设置
 * 如果这个日期没有“价格”信息，则它们xy都按 不带价格的天数 来设置
 * */
public class SclCalendarActivity extends RootInputAnimActivity {

	/**
	 * Intent extra keys. DATE and DATE_SELECTED_RESULT carry an int array of year, zero-based
	 * month and day; DATE is used only when it has at least three elements.
	 */
	public static final String RESULT_TAG = "result_tag";
	public static final String DATE_SELECTED_RESULT = "date_selected_result";
	public static final String SHOW_PRICE = "show_price";
	public static final String IS_BACK_PRICE = "is_back_price";
	public static final String DEPART = "depart";
	public static final String ARRIVE = "arrive";
	public static final String DATE = "date";
	public static final String FROM_BACK_FLIGHT = "from_back_flight";

	private String resultTag;
	private boolean showPrice;
	private boolean isBackPrice;

	private String depart;
	private String arrive;

	/**
	 * Preset date that gets highlighted, with a zero-based month; it defaults to today in onCreate
	 * and is then replaced by the DATE extra if one is present.
	 */
	private int dyear;
	private int dmonth;
	private int dday;

	/**
	 * Cell backgrounds decoded once in onCreate and shared by every MonthItemView: the plain one
	 * for normal days and the second one for the selected day.
	 */
	private Bitmap daybg;
	private Bitmap dayselectbg;

	private ScrollView svRoot;
	private LinearLayout llContent;

	private Handler handler;

	/**
	 * One view per displayed month, in order from the current month; the array is created in
	 * onCreate before any Runnable below can run.
	 */
	private MonthView[] monthViews;

	public static interface ItemClickListener {
		public void onItemClicked(Item item);
	}

	/**
	 * Shared by every MonthItemView, so a tap in one month clears the selection in all months,
	 * leaving at most one selected day on screen.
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
	 * Normal mode returns the date at once. Return-flight mode stores the Item and starts a query
	 * instead; the result is sent later from onQueryEnd, and only if flights are found.
	 */
	private ItemClickListener itemClickListener = new ItemClickListener() {
		@Override
		public void onItemClicked(Item item) {
			if (fromBackFlight) {
				backSelectedItem = item;
				{
					showFlightListLoadDlg();
					CitiesDatabaseHelper cdh = CitiesDatabaseHelper
							.getCitiesDatabaseHelper(SclCalendarActivity.this);
					cdh.open();
					// Station codes are looked up by the city names passed in the DEPART and
					// ARRIVE extras; the database is closed before the query starts.
					String departCode = cdh.getCodeByName(depart);
					String arriveCode = cdh.getCodeByName(arrive);
					cdh.close();
					int[] ds = { backSelectedItem.year, backSelectedItem.month,
							backSelectedItem.day };
					// Calendar months are zero-based, so the month is shifted by one for the query
					// string; month index 4 is written as 5.
					String date = ds[0] + "-" + (ds[1] + 1) + "-" + ds[2];
					startQuery(
							"getflightwiththreecode",
							"depart=?&arrive=?&date=?", new String[] {
									departCode, arriveCode, date });
				}
			} else {
				int[] sd = { item.year, item.month, item.day };
				Intent res = new Intent();
				res.putExtra(RESULT_TAG, resultTag);
				res.putExtra(DATE_SELECTED_RESULT, sd);
				setResult(RESULT_OK, res);
				SclCalendarActivity.this.finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
		daybg = BitmapFactory.decodeResource(getResources(),
				R.drawable.plane_calendar_day_bg);
		dayselectbg = BitmapFactory.decodeResource(getResources(),
				R.drawable.plane_calendar_day_bg_select);
		{
			Calendar now = Calendar.getInstance();
			dyear = now.get(Calendar.YEAR);
			dmonth = now.get(Calendar.MONTH);
			dday = now.get(Calendar.DAY_OF_MONTH);
		}
		resultTag = getIntent().getStringExtra(RESULT_TAG);
		// Prices are shown unless the caller turns them off; IS_BACK_PRICE selects the return
		// price list instead of the outbound one.
		showPrice = getIntent().getBooleanExtra(SHOW_PRICE, true);
		isBackPrice = getIntent().getBooleanExtra(IS_BACK_PRICE, false);
		fromBackFlight = getIntent().getBooleanExtra(FROM_BACK_FLIGHT, false);
		// Copied into a static field so onQueryEnd can read it later when it updates the matching
		// price list.
		Tools.IS_BACK_FLIGHT = isBackPrice;
		depart = getIntent().getStringExtra(DEPART);
		arrive = getIntent().getStringExtra(ARRIVE);
		{
			int[] dad = getIntent().getIntArrayExtra(DATE);
			if (dad != null && dad.length >= 3) {
				dyear = dad[0];
				dmonth = dad[1];
				dday = dad[2];
			}
		}
		setContentView(R.layout.plane_scl_calendar_activity);
		svRoot = (ScrollView) this.findViewById(R.id.ScrollViewRoot);
		llContent = (LinearLayout) this
				.findViewById(R.id.LinearLayoutContent);

		{
			TextView tv = (TextView) this.findViewById(R.id.headertitle);
			tv.setText(fromBackFlight ? R.string.scl_calendar_back_title
					: R.string.scl_calendar_title);
		}
		{
			Button btn = (Button) this.findViewById(R.id.back);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SclCalendarActivity.this.finish();
				}
			});
		}
		@SuppressWarnings("deprecation")
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Five months are shown, each as wide as the screen minus 4dp; the width is passed down
		// because MonthItemView derives its cell size from it.
		monthViews = new MonthView[5];
		for (int i = 0; i < monthViews.length; i++) {
			monthViews[i] = new MonthView(this, clearAllItemRunnable, dm.widthPixels
					- Tools.dp2px(SclCalendarActivity.this, 4), itemClickListener);
		}
		// The scroll is delayed 10 ms and posted through the handler, because the Timer fires on
		// its own thread while the ScrollView must be touched on the main thread, after the new
		// children are in place.
		final int scrollY = updateCalendarViews();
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
		}, 10);

        // A recreated activity closes itself instead of rebuilding the calendar from saved state.
        if (savedInstanceState != null) {
            finish();
        }
	}

	/**
	 * Fills llContent with the month views and returns the vertical offset of the month that
	 * contains the preset date. That offset is the sum of the heights of the months before it.
	 * With the date in the third month, subsum is h0 + h1 when index 2 matches, and that becomes
	 * sum. If the date is in the first month or in no month, sum stays 0 and the view stays at the
	 * top.
	 */
	private int updateCalendarViews() {
		int sum = 0;
		int subsum = 0;
		llContent.removeAllViews();
		for (int i = 0; i < monthViews.length; i++) {
			MonthView mv = monthViews[i];
			// Each iteration starts from the current month and adds i months, so the year rolls
			// over correctly, for example from the twelfth month into the first month of the next
			// year.
			Calendar c = Calendar.getInstance();
			c.add(Calendar.MONTH, i);
			boolean selected = mv.setYearMonth(c.get(Calendar.YEAR), c
					.get(Calendar.MONTH), dyear, dmonth, dday);
			llContent.addView(mv);
			if (sum == 0) {
				if (!selected) {
					subsum += mv.getViewHeight();
				} else {
					sum = subsum;
				}
			}
		}
		return sum;
	}

	public class MonthView extends LinearLayout {
		private Button title;
		private MonthItemView itemView;
		private int year;
		private int month;
		private int height = 0;

		public MonthView(Context context, Runnable clearAllItemRunnable,
				int width, ItemClickListener itemClickListener) {
			super(context);
			this.setOrientation(LinearLayout.VERTICAL);
			title = new Button(context);
			title.setTextColor(0xff494949);
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			title.setBackgroundResource(R.drawable.plane_calendar_title_bg);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,
					Tools.dp2px(context, 40));
			title.setLayoutParams(lp);
			this.addView(title, lp);
			itemView = new MonthItemView(context, clearAllItemRunnable, itemClickListener);
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(width,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			itemView.setLayoutParams(lp1);
			this.addView(itemView, lp1);
		}

		/**
		 * Must run after construction, because updateDays reads the width from the layout params
		 * set in the constructor. It returns true when the preset date falls in this month.
		 */
		public boolean setYearMonth(int y, int m, int selectedYear,
				int selectedMonth, int selectedDay) {
			this.year = y;
			this.month = m;
			title.setText(year + "年" + (month + 1) + "月");
			boolean selected = itemView.updateDays(year, month, selectedYear, selectedMonth, selectedDay);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) title
					.getLayoutParams();
			// Height is the 40dp title plus the day grid; the grid's 15dp bottom margin is not
			// included.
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

	public class MonthItemView extends View {

		private Runnable clearAllItemRunnable;
		private ItemClickListener itemClickListener;

		/**
		 * A ratio of 1.0 makes each day cell square: cell height equals cell width.
		 */
		public final float ITEM_ASPECT_RATIO = 1.0f;

		/**
		 * weekHeight is the 30dp strip for weekday names above the grid, and weekY is the text
		 * baseline inside it; every cell's y position is offset by weekHeight.
		 */
		private int weekHeight;
		private int weekY;
		private int height;

		private float itemWidth;
		private float itemHeight;

		private Rect weekBackgroundRect;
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
		 * One Item per day of the displayed month, rebuilt on each updateDays call; touch lookup
		 * and drawing both walk this list.
		 */
		private ArrayList<Item> days;

		private Context context;

		public MonthItemView(Context context,
				Runnable clearAllItemRunnable, ItemClickListener itemClickListener) {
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
			weekTextPaint.setTextAlign(Paint.Align.CENTER);
			weekTextPaint.setTextSize(Tools.dp2px(context, 13));
			weekTextPaint.setColor(0xff6a6a6a);

			dayTextPaint = new Paint();
			dayTextPaint.setAntiAlias(true);
			dayTextPaint.setTextAlign(Paint.Align.CENTER);
			dayTextPaint.setTextSize(Tools.dp2px(context, 22));
			dayTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
			dayTextPaint.setColor(Color.DKGRAY);

			dayBeforeTextPaint = new Paint();
			dayBeforeTextPaint.setAntiAlias(true);
			dayBeforeTextPaint.setTextAlign(Paint.Align.CENTER);
			dayBeforeTextPaint.setTextSize(Tools.dp2px(context, 22));
			dayBeforeTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
			dayBeforeTextPaint.setColor(0xff999999);

			daySelectedTextPaint = new Paint();
			daySelectedTextPaint.setAntiAlias(true);
			daySelectedTextPaint.setTextAlign(Paint.Align.CENTER);
			daySelectedTextPaint.setTextSize(Tools.dp2px(context, 22));
			daySelectedTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
			daySelectedTextPaint.setColor(Color.WHITE);

			dayJrTextPaint = new Paint();
			dayJrTextPaint.setAntiAlias(true);
			dayJrTextPaint.setTextAlign(Paint.Align.CENTER);
			dayJrTextPaint.setTextSize(Tools.dp2px(context, 12));
			dayJrTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
			dayJrTextPaint.setColor(0xffff8105);

			dayJrBeforeTextPaint = new Paint();
			dayJrBeforeTextPaint.setAntiAlias(true);
			dayJrBeforeTextPaint.setTextAlign(Paint.Align.CENTER);
			dayJrBeforeTextPaint.setTextSize(Tools.dp2px(context, 12));
			dayJrBeforeTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
			dayJrBeforeTextPaint.setColor(0xff999999);

			dayJrSelectedTextPaint = new Paint();
			dayJrSelectedTextPaint.setAntiAlias(true);
			dayJrSelectedTextPaint.setTextAlign(Paint.Align.CENTER);
			dayJrSelectedTextPaint.setTextSize(Tools.dp2px(context, 12));
			dayJrSelectedTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
			dayJrSelectedTextPaint.setColor(Color.WHITE);

			dayPriceTextPaint = new Paint();
			dayPriceTextPaint.setAntiAlias(true);
			dayPriceTextPaint.setTextAlign(Paint.Align.CENTER);
			dayPriceTextPaint.setTextSize(Tools.dp2px(context, 12));
			dayPriceTextPaint.setColor(Color.DKGRAY);

			daySelectedPriceTextPaint = new Paint();
			daySelectedPriceTextPaint.setAntiAlias(true);
			daySelectedPriceTextPaint.setTextAlign(Paint.Align.CENTER);
			daySelectedPriceTextPaint.setTextSize(Tools.dp2px(context, 12));
			daySelectedPriceTextPaint.setColor(Color.WHITE);

			weekBackgroundRect = new Rect();
		}

		/**
		 * Rebuilds the day grid for year y and zero-based month m. It steps a Calendar from day 1
		 * until the month changes. The column is DAY_OF_WEEK - 1, so Sunday is 0 and Saturday is
		 * 6. A new row begins on each Sunday except day 1. With a width of 700, cells are 100 by
		 * 100. A 31-day month starting on a Saturday puts day 1 in row 0 and day 31 in row 5,
		 * which gives a grid height of 600 plus weekHeight.
		 */
		public boolean updateDays(int y, int m, int selectedYear,
				int selectedMonth, int selectedDay) {
			boolean isSelectedMonth = false;
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this
					.getLayoutParams();
			itemWidth = lp.width / 7.0f;
			itemHeight = itemWidth * ITEM_ASPECT_RATIO;
			days.clear();
			Calendar c = Calendar.getInstance();
			// Time fields are zeroed so adding one day at a time always lands on each following
			// date of the month.
			c.set(y, m, 1, 0, 0, 0);

			int nm = c.get(Calendar.MONTH);
			int row = 0;

			while (nm == m) {
				Item item = new Item();
				item.year = c.get(Calendar.YEAR);
				item.month = c.get(Calendar.MONTH);
				item.day = c.get(Calendar.DAY_OF_MONTH);
				item.week = c.get(Calendar.DAY_OF_WEEK) - 1;

				item.selected = selectedDay == item.day
						&& selectedMonth == item.month
						&& selectedYear == item.year;
				if (item.day != 1 && item.week == 0) {
					row++;
				}
				item.row = row;
				item.textX = (itemWidth / 2) + itemWidth * item.week;
				// Without a price, the day label is centred in the cell and shifted down by a
				// third of its text size, so the baseline sits near the middle.
				item.textY = (itemHeight * (row + 1))
						+ weekHeight
						- itemHeight / 2
						+ (dayTextPaint.getTextSize() / 3);
				item.textPriceX = (itemWidth / 2) + itemWidth * item.week;
				// With a price, the label baseline moves up to the cell's middle; the price
				// baseline sits 0.75 of its text size above the cell bottom (size / 12 * 9).
				item.textPriceY = (itemHeight / 2)
						+ (itemHeight * (row)) + weekHeight;
				item.priceX = itemWidth / 2 + itemWidth * item.week;
				item.priceY = (itemHeight * (row + 1)) + weekHeight
						- (dayPriceTextPaint.getTextSize() / 12 * 9);
				item.rect.set(((int) (itemWidth * (item.week))),
						((int) ((itemHeight * (row)) + weekHeight)),
						((int) (itemWidth * (item.week + 1))),
						((int) ((itemHeight * (row + 1)) + weekHeight)));
				item.updateDayString();
				item.updateIsBeforToday();
				days.add(item);
				if (!isSelectedMonth && item.selected)
					isSelectedMonth = true;
				c.add(Calendar.DAY_OF_MONTH, 1);
				nm = c.get(Calendar.MONTH);
			}
			float h = (itemHeight * (row + 1));
			// Height is the number of rows times the cell height, plus the weekday strip; it is
			// cached for getViewHeight and used by the activity's scroll offset.
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
					lp.width, ((int) h) + weekHeight);
			lp1.bottomMargin = Tools.dp2px(context, 15);
			this.setLayoutParams(lp1);
			height = lp1.height;

			weekBackgroundRect.set(1, 0, lp1.width - 1, weekHeight);

			// Runs last, because it matches prices against the Items just added to days.
			updatePrice();
			return isSelectedMonth;
		}

		public int getViewHeight() {
			return height;
		}

		/**
		 * Draws the weekday header, then for each Item its background, its label and its price.
		 * The label paint depends first on the selection, then on whether the day is past, then on
		 * whether the label is a plain number or a holiday or relative-day word.
		 */
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			canvas.drawRect(weekBackgroundRect, weekBackgroundPaint);
			canvas.drawText("周日", itemWidth / 2, weekY, weekTextPaint);
			canvas.drawText("周一", (itemWidth / 2) + itemWidth, weekY,
					weekTextPaint);
			canvas.drawText("周二", (itemWidth / 2) + itemWidth * 2, weekY,
					weekTextPaint);
			canvas.drawText("周三", (itemWidth / 2) + itemWidth * 3, weekY,
					weekTextPaint);
			canvas.drawText("周四", (itemWidth / 2) + itemWidth * 4, weekY,
					weekTextPaint);
			canvas.drawText("周五", (itemWidth / 2) + itemWidth * 5, weekY,
					weekTextPaint);
			canvas.drawText("周六", (itemWidth / 2) + itemWidth * 6, weekY,
					weekTextPaint);
			for (int i = 0; i < days.size(); i++) {
				Item item = days.get(i);
				canvas.drawBitmap(item.selected ? dayselectbg : daybg,
						null, item.rect, null);
				canvas.drawText(
						item.dayString,
						item.hasPrice ? item.textPriceX : item.textX,
						item.hasPrice ? item.textPriceY : item.textY,
						item.selected ? (item.dayTextIsDayNum ? daySelectedTextPaint
								: dayJrSelectedTextPaint)
								: item.isBeforToday ? (item.dayTextIsDayNum ? dayBeforeTextPaint
										: dayJrBeforeTextPaint)
										: (item.dayTextIsDayNum ? dayTextPaint
												: dayJrTextPaint));
				// price is an empty string when no price matched, so drawing it shows nothing.
				canvas.drawText(item.price, item.priceX, item.priceY,
						item.selected ? daySelectedPriceTextPaint
								: dayPriceTextPaint);
			}
		}

		/**
		 * ACTION_DOWN returns true so the view keeps getting the gesture and sees ACTION_UP. Only
		 * on UP is a day chosen. Past days and empty cells are ignored.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP: {
				Item touchItem = hasItemAtLocation(event.getX(), event.getY());
				if (touchItem != null && !touchItem.isBeforToday) {
					// Clears every month first, then marks the tapped Item, so exactly one day
					// ends up selected before the listener runs.
					clearAllItems();
					touchItem.selected = true;
					postInvalidate();
					if (itemClickListener != null)
						itemClickListener.onItemClicked(touchItem);
				}
				break;
			}
			case MotionEvent.ACTION_DOWN: {
				return true;
			}
			}
			return super.onTouchEvent(event);
		}

		/**
		 * Turns a touch point into a row and a column, then searches days for a match. Taps on the
		 * weekday strip, or on grid cells before day 1 or after the last day, return null.
		 */
		private Item hasItemAtLocation(float x, float y) {
			Item item = null;
			if (y < weekHeight)
				return null;
			int row = (int) ((y - weekHeight) / itemHeight);
			int col = (int) (x / itemWidth);
			for (int i = 0; i < days.size(); i++) {
				Item it = days.get(i);
				if (it.row == row && it.week == col) {
					item = it;
					break;
				}
			}
			return item;
		}

		private void clearAllItems() {
			if (clearAllItemRunnable != null)
				clearAllItemRunnable.run();
		}

		public void clearAllItemSelected() {
			for (int i = 0; i < days.size(); i++) {
				Item item = days.get(i);
				item.selected = false;
			}
			postInvalidate();
		}

		/**
		 * Adds prices from the static outbound or return list in Tools. Items are keyed by
		 * year-month-day with a zero-based month, and the price month is reduced by one to match;
		 * a price with month 3 matches the Item whose month is 2. Dates outside this month find no
		 * Item and are skipped.
		 */
		private void updatePrice() {
			if (showPrice) {
				final ArrayList<QushiPrice> priceList;
				if (isBackPrice) {
					priceList = Tools.LastBackQushiPriceResult;
				} else {
					priceList = Tools.LastQushiPriceResult;
				}
				if (priceList != null && priceList.size() > 0) {
					HashMap<String, Item> sdi = new HashMap<String, Item>();
					for (int i = 0; i < days.size(); i++) {
						Item item = days.get(i);
						if (item != null) {
							sdi.put(item.year + "-" + item.month + "-"
									+ item.day, item);
						}
					}
					for (int i = 0; i < priceList.size(); i++) {
						QushiPrice qp = priceList.get(i);
						Item item = sdi.get(qp.year + "-" + (qp.month - 1)
								+ "-" + qp.day);
						if (item != null) {
							item.updatePriceString("¥" + qp.mPrice);
						}
					}
				}
			}
		}
	}

	/**
	 * One cell of the grid: its date, with a zero-based month; its position in the grid; the
	 * drawing coordinates computed in updateDays; and its selection, price and past-day flags.
	 */
	public static class Item {
		public int row;
		public int week;
		public int year;
		public int month;
		public int day;
		public Rect rect = new Rect();
		public String dayString;
		public boolean dayTextIsDayNum = true;
		public float textX;
		public float textY;
		public float textPriceX;
		public float textPriceY;
		public boolean selected;
		public String price = "";
		public boolean hasPrice;
		public float priceX;
		public float priceY;
		public boolean isBeforToday;

		/**
		 * Compares midnight of this date with midnight of today, so today itself is not counted as
		 * past and stays tappable.
		 */
		public void updateIsBeforToday() {
			Calendar c = Calendar.getInstance();
			c.set(year, month, day, 0, 0, 0);
			c.set(Calendar.MILLISECOND, 0);
			Calendar nc = Calendar.getInstance();
			nc.set(Calendar.HOUR_OF_DAY, 0);
			nc.set(Calendar.MINUTE, 0);
			nc.set(Calendar.SECOND, 0);
			nc.set(Calendar.MILLISECOND, 0);
			isBeforToday = c.getTimeInMillis() < nc.getTimeInMillis();
		}

		/**
		 * Sets a fixed holiday name for certain dates, or else the day number. The relative-day
		 * check afterwards replaces either one: a date 0 to less than 1 day after today's midnight
		 * is today, 1 to 2 days is tomorrow, and 2 to 3 days is the day after. dayTextIsDayNum is
		 * true only when the plain number is kept, and it selects the larger paint.
		 */
		public void updateDayString() {
			dayTextIsDayNum = false;
			if (month == Calendar.JANUARY && day == 1) {
				dayString = "元旦";
			} else if (month == Calendar.MAY && day == 1) {
				dayString = "劳动节";
			} else if (month == Calendar.OCTOBER && day == 1) {
				dayString = "国庆节";
			} else if (year == 2013 && month == Calendar.FEBRUARY && day == 9) {
				dayString = "除夕";
			} else if (year == 2013 && month == Calendar.APRIL && day == 4) {
				dayString = "清明节";
			} else if (year == 2013 && month == Calendar.JUNE && day == 12) {
				dayString = "端午节";
			} else if (year == 2013 && month == Calendar.SEPTEMBER && day == 19) {
				dayString = "中秋节";
			} else {
				dayString = day + "";
				dayTextIsDayNum = true;
			}
			// 判断是否是今天 明天 后天
			Calendar c = Calendar.getInstance();
			c.set(year, month, day, 0, 0, 0);
			c.set(Calendar.MILLISECOND, 0);
			Calendar nc = Calendar.getInstance();
			nc.set(Calendar.HOUR_OF_DAY, 0);
			nc.set(Calendar.MINUTE, 0);
			nc.set(Calendar.SECOND, 0);
			nc.set(Calendar.MILLISECOND, 0);
			long sub = c.getTimeInMillis() - nc.getTimeInMillis();
			if (sub >= 0 && sub < 24 * 60 * 60 * 1000) {
				dayString = "今天";
				dayTextIsDayNum = false;
			} else if (sub >= 24 * 60 * 60 * 1000
					&& sub < 24 * 60 * 60 * 1000 * 2) {
				dayString = "明天";
				dayTextIsDayNum = false;
			} else if (sub >= 24 * 60 * 60 * 1000 * 2
					&& sub < 24 * 60 * 60 * 1000 * 3) {
				dayString = "后天";
				dayTextIsDayNum = false;
			}
		}

		/**
		 * Two Items are equal when they share year, month and day. hashCode uses the same three
		 * fields, 37 + 17 * (year + month + day), so it agrees with equals.
		 */
		@Override
		public boolean equals(Object o) {
			boolean res = false;
			if (o != null && o instanceof Item) {
				Item io = (Item) o;
				if (io.year == this.year && io.month == this.month
						&& io.day == this.day) {
					res = true;
				}
			}
			return res;
		}

		@Override
		public int hashCode() {
			int res = 37;
			res += this.year * 17;
			res += this.month * 17;
			res += this.day * 17;
			return res;
		}

		/**
		 * A null or empty price leaves price as "" and hasPrice false, which keeps the label in
		 * the no-price position.
		 */
		public void updatePriceString(String p) {
			this.price = Tools.isEmpty(p) ? "" : p;
			this.hasPrice = !Tools.isEmpty(this.price);
		}
	}

	// 回程时的选中Item，去搜索航班列表之用
	private Item backSelectedItem;
	// 标记下搜索
	private boolean fromBackFlight;

	private LoadDialog loadDialog;

	/**
	 * Creates the dialog only if none is showing, so the click handler and onQueryStart do not
	 * stack two of them. Cancelling the dialog clears the field and cancels the query. onQueryEnd
	 * and onQueryError treat a null loadDialog as cancelled.
	 */
	private void showFlightListLoadDlg() {
		if (loadDialog == null) {
			loadDialog = new LoadDialog(SclCalendarActivity.this, "正在加载航班信息", new Runnable() {
				@Override
				public void run() {
					loadDialog = null;
					cancelQuery("getflightwiththreecode");
				}
			});
			loadDialog.show();
		}
	}

	@Override
	protected void onQueryStart(String queryAction) {
		if ("getflightwiththreecode"
				.equals(queryAction)) {
			if (!inOnPause) {
				Tools.updateLastFlightListResult(queryHelper, queryAction);
				showFlightListLoadDlg();
			}
		}
	}

	@Override
	protected void onQueryError(String queryAction) {
		if ("getflightwiththreecode"
				.equals(queryAction)) {
			// An error is reported only while the dialog is still up. If the user has already
			// cancelled, nothing is shown. The stored flight-list result is restored from its
			// backup.
			if (!inOnPause && loadDialog != null) {
				loadDialog.cancel();
				loadDialog = null;

				Tools.restoreLastFlightListResultFromBackup();

				AlertDialog dlg = new AlertDialog.Builder(
						SclCalendarActivity.this).create();
				dlg.setMessage("没有搜索到符合您的搜索条件的航班");
				dlg.setButton("确定", new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				dlg.show();

				// Logs an analytics event for the failed search when the Tools.UMENG flag is set.
				if (Tools.UMENG)
					MobclickAgent.onEvent(this, "flight_list_return_fail");
			}
		}
	}

	@Override
	protected void onQueryEnd(String queryAction, String result) {
		if ("getflightwiththreecode"
				.equals(queryAction)) {
			if (!inOnPause) {
				Tools.updateLastFlightListResult(queryHelper, queryAction);

				boolean backPrice = Tools.IS_BACK_FLIGHT;

				// Updates the price list chosen by IS_BACK_FLIGHT for the tapped return date, with
				// its month shifted to one-based.
				if (backSelectedItem != null) {
					int[] ds = { backSelectedItem.year, backSelectedItem.month,
							backSelectedItem.day };
					Tools.updateQushiPriceResultItem(backPrice, ds[0],
							ds[1] + 1, ds[2]);
				}

				// Parses the result only if the user has not cancelled. The date is returned and
				// the activity finishes only when the API code is "10000" and the flight list is
				// not empty; any other response restores the backup and shows the no-flights
				// alert.
				if (loadDialog != null) {
					FlightListResult flResult = new FlightListResult(
							result);
					if ("10000".equals(flResult
							.getApiCode())
							&& flResult.getFlightList().size() > 0) {
						Tools.clearSaveFlightListQueryParams(this);

						int[] sd = { backSelectedItem.year,
								backSelectedItem.month, backSelectedItem.day };
						Intent res = new Intent();
						res.putExtra(SclCalendarActivity.RESULT_TAG, resultTag);
						res.putExtra(SclCalendarActivity.DATE_SELECTED_RESULT,
								sd);
						SclCalendarActivity.this.setResult(RESULT_OK, res);
						SclCalendarActivity.this.finish();
					} else {
						Tools.restoreLastFlightListResultFromBackup();
						AlertDialog dlg = new AlertDialog.Builder(
								SclCalendarActivity.this).create();
						dlg.setMessage("没有搜索到符合您的搜索条件的航班");
						dlg.setButton("确定", new AlertDialog.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
						dlg.show();

						if (Tools.UMENG)
							MobclickAgent
									.onEvent(this, "flight_list_return_fail");
					}
				}
				// The dialog is dismissed on every completed query, whether the date was returned
				// or the alert was shown.
				if (loadDialog != null) {
					loadDialog.cancel();
					loadDialog = null;
				}
			}
		}
	}

}
