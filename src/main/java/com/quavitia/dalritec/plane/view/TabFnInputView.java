/*
 * Builds a flight-number input panel entirely in code. It is a vertical list of an EditText and a
 * date row, where the date row is a full-size button with a hint, an icon, an arrow and two date
 * labels drawn over it. init sets the date to tomorrow. setDate keeps the raw "year-month-day"
 * string and compares it with today's midnight to choose between a relative label and a month/day
 * label with the weekday. show and hide slide the panel horizontally, and the container calls them
 * when it switches tabs. Flight numbers are normalised the same way when they are written and when
 * they are read.
 */
package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.util.Tools;

import java.util.Calendar;

public class TabFnInputView extends LinearLayout {

	private EditText fnInputView;
	private RelativeLayout dateInputRoot;
	private Button dateInputView;

	private TextView dateLeft;
	private TextView dateRight;

	/**
	 * Replaced in init with tomorrow's date. It always holds the last string passed to setDate,
	 * even one that failed to parse.
	 */
	private String date = "2013-3-15";

	public TabFnInputView(Context context) {
		super(context);
		init(context);
	}

	public TabFnInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {

		setOrientation(LinearLayout.VERTICAL);
		setPadding(Tools.dp2px(context, 10), 0, Tools.dp2px(context, 10), 0);

		// Both rows are 65dp tall; the date row adds a 10dp gap above it.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Tools.dp2px(context, 65));
		fnInputView = new EditText(context);
		fnInputView.setLayoutParams(lp);
		fnInputView.setBackgroundResource(R.drawable.plane_select_btn_none);
		fnInputView.setPadding(Tools.dp2px(context, 20), 0, Tools.dp2px(context, 10), 0);

		fnInputView.setTextColor(0xff0b6ac4);
		fnInputView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);

		addView(fnInputView);

		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Tools.dp2px(context, 65));
		lp1.topMargin = Tools.dp2px(context, 10);
		dateInputRoot = new RelativeLayout(context);
		dateInputRoot.setLayoutParams(lp1);
		addView(dateInputRoot);

		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The button fills the row, so a tap anywhere in it reaches the date listener. The labels
		// added later are drawn over it.
		dateInputView = new Button(context);
		dateInputView.setLayoutParams(rlp);
		dateInputView.setBackgroundResource(R.drawable.plane_btn_select);
		dateInputRoot.addView(dateInputView);

		RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		TextView tip = new TextView(context);
		tip.setLayoutParams(rlp1);
		tip.setPadding(Tools.dp2px(context, 40), Tools.dp2px(context, 9), 0, 0);
		tip.setText("出发日期");
		tip.setTextColor(0xff888888);
		tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		dateInputRoot.addView(tip);

		ImageView calendar = new ImageView(context);
		calendar.setBackgroundResource(R.drawable.plane_calendar_icon);
		RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(Tools.dp2px(context, 24F), Tools.dp2px(context, 24F));
		rlp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlp2.topMargin = Tools.dp2px(context, 25);
		rlp2.leftMargin = Tools.dp2px(context, 10);
		calendar.setLayoutParams(rlp2);
		dateInputRoot.addView(calendar);
		
		ImageView arrow = new ImageView(context);
		arrow.setBackgroundResource(R.drawable.plane_arrow);
		RelativeLayout.LayoutParams rlp3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rlp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlp3.rightMargin = Tools.dp2px(context, 10);
		rlp3.topMargin = Tools.dp2px(context, 36);
		arrow.setLayoutParams(rlp3);
		dateInputRoot.addView(arrow);
		
		// Both date labels are centred vertically and then pushed down by 20dp of top padding,
		// which clears the small hint text above them.
		RelativeLayout.LayoutParams rlp4 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rlp4.addRule(RelativeLayout.CENTER_VERTICAL);
		rlp4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlp4.leftMargin = Tools.dp2px(context, 40);
		dateLeft = new TextView(context);
		dateLeft.setLayoutParams(rlp4);
		dateLeft.setTextColor(0xffea7200);
		dateLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		dateLeft.setPadding(0, Tools.dp2px(context, 20), 0, 0);
		dateInputRoot.addView(dateLeft);

		RelativeLayout.LayoutParams rlp5 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rlp5.addRule(RelativeLayout.CENTER_VERTICAL);
		rlp5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlp5.rightMargin = Tools.dp2px(context, 30);
		dateRight = new TextView(context);
		dateRight.setLayoutParams(rlp5);
		dateRight.setTextColor(0xff666666);
		dateRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
		dateRight.setPadding(0, Tools.dp2px(context, 20), 0, 0);
		dateInputRoot.addView(dateRight);

		Calendar c = Calendar.getInstance();

		// Adding one day rolls over month and year ends; for example, a current date of 2013-12-31
		// gives "2014-1-1". Calendar months are zero-based, hence the +1.
		c.add(Calendar.DATE, 1);
		date = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DATE);
		setDate(date);
	}

	public void setFn(String fn) {
		// Spaces are removed and the text is uppercased, so " ca 1501 " is shown as "CA1501". The
		// cursor is then placed at the end of the text.
		fnInputView.setText(fn.trim().replace(" ", "").toUpperCase());
		fnInputView.setSelection(fnInputView.getText().length());
	}

	public void setDate(String date) {
		// Stored before parsing, so getDate returns this string even when the labels cannot be
		// updated.
		this.date = date;
		String[] ds = date.split("-");
		int length = ds.length;
		try {
			if (length == 3) {
				int year = Integer.parseInt(ds[0]);
				int month = Integer.parseInt(ds[1]) - 1;
				int day = Integer.parseInt(ds[2]);

				Calendar c = Calendar.getInstance();
				// Both the target date and today are set to midnight, so their difference is a
				// whole number of days in milliseconds.
				c.set(year, month, day, 0, 0, 0);
				c.set(Calendar.MILLISECOND, 0);

				Calendar nc = Calendar.getInstance();
				nc.set(Calendar.HOUR_OF_DAY, 0);
				nc.set(Calendar.MINUTE, 0);
				nc.set(Calendar.SECOND, 0);
				nc.set(Calendar.MILLISECOND, 0);

				// For example, if today is 2013-3-15, then "2013-3-16" gives 86,400,000 ms, which
				// selects the second branch.
				long sub = c.getTimeInMillis() - (nc.getTimeInMillis());

				// The day offset from today (0, 1 or 2) selects a relative word for the left
				// label, and the full date goes on the right.
				if (sub >= 0 && sub < 1000 * 60 * 60 * 24) {
					dateLeft.setText("今天");
					dateRight.setText(year + "年" + (month + 1) + "月" + day + "日");
				} else if (sub >= 1000 * 60 * 60 * 24 && sub < 1000 * 60 * 60 * 24 * 2) {
					dateLeft.setText("明天");
					dateRight.setText(year + "年" + (month + 1) + "月" + day + "日");
				} else if (sub >= 1000 * 60 * 60 * 24 * 2 && sub < 1000 * 60 * 60 * 24 * 3) {
					dateLeft.setText("后天");
					dateRight.setText(year + "年" + (month + 1) + "月" + day + "日");
				} else {
					// Past dates and dates three or more days ahead show month and day on the
					// left, and the year with the value of Tools.getWeekString(DAY_OF_WEEK) on the
					// right.
					dateLeft.setText((month + 1) + "月" + day + "日");
					int week = c.get(Calendar.DAY_OF_WEEK);
					String weekString = Tools.getWeekString(week);
					dateRight.setText(year + "年， " + weekString);
				}
			}
		} catch (NumberFormatException e) {
			// A non-numeric part leaves both labels as they were. A string without exactly three
			// parts skips the update without any error.
			e.printStackTrace();
		}
	}

	public String getFn() {
		// Uses the same normalisation as setFn, so the text read back matches what is saved under
		// FN.
		return fnInputView.getText().toString().trim().replace(" ", "").toUpperCase();
	}

	public String getDate() {
		return date;
	}

	public void setDateClickListener(OnClickListener listener) {
		dateInputView.setOnClickListener(listener);
	}

	public void show(boolean useAnim) {
		if (useAnim) {
			// Slides in from one full width to the left to its resting position. VISIBLE is set
			// only when the slide ends.
			TranslateAnimation searchAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			searchAnim.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
			searchAnim.setInterpolator(new DecelerateInterpolator());
			searchAnim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					TabFnInputView.this.setVisibility(VISIBLE);
				}
			});
			startAnimation(searchAnim);
		} else {
			setVisibility(VISIBLE);
		}
	}

	public void hide(boolean useAnim) {
		if (useAnim) {
			// Slides from its resting position one full width to the left. INVISIBLE is set as the
			// slide starts, or at once when there is no animation.
			TranslateAnimation searchAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			searchAnim.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
			searchAnim.setInterpolator(new DecelerateInterpolator());
			searchAnim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
					TabFnInputView.this.setVisibility(INVISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
				}
			});
			startAnimation(searchAnim);
		} else {
			setVisibility(INVISIBLE);
		}
	}
}
