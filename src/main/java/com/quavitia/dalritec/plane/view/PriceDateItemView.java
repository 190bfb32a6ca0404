/*
 * Builds one tab of a date-and-price strip: a small date-with-weekday label on top, a PriceView
 * below, and a full-size Button laid over both to catch clicks. setQushiPrice fills the date, year
 * and weekday from a QushiPrice and then shows its price. updateQushiPrice can later swap only the
 * price, and updateSelector toggles the selected look. Click listeners attach to the overlay
 * button, which carries the QushiPrice as its tag.
 */
package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.bean.QushiPrice;
import com.quavitia.dalritec.plane.util.Tools;

import java.util.Calendar;

public class PriceDateItemView extends RelativeLayout {
	/**
	 * Added last in init, so it is the topmost child and receives touches over the whole tab.
	 */
	private Button bg;
	private TextView dateView;
	private PriceView priceView;

	/**
	 * Stored by updateSelector; set to false by default.
	 */
	private boolean select;

	private String date = "3月23日";	// 格式 3月23日
	private int year;
	private String weekdate = date + " 周日"; // 格式 3月23日 周日
	private String price = "搜索";
	/**
	 * A position supplied and read back by the caller through setScrollMidX and getScrollMidX;
	 * this view never changes it.
	 */
	private int scrollMinX;

	public PriceDateItemView(Context context) {
		super(context);
		init(context);
	}

	public PriceDateItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PriceDateItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void setQushiPrice(QushiPrice qp) {
		if (qp != null) {
			// Tagged on the button, not the layout, because the forwarded click listener receives
			// the button.
			bg.setTag(qp);
			year = qp.year;
			date = qp.mDate;
			// Calendar months start at 0, so month 3 becomes index 2; the day of week (1 = Sunday
			// through 7 = Saturday) is passed to Tools.getWeekString.
			Calendar calendar = Calendar.getInstance();
			calendar.set(qp.year, qp.month - 1, qp.day);
			weekdate = date + " " + Tools.getWeekString(calendar.get(Calendar.DAY_OF_WEEK));
			updateQushiPrice(qp.mPrice);
		}
	}

	public int getScrollMidX() {
		return scrollMinX;
	}

	public void setScrollMidX(int x) {
		this.scrollMinX = x;
	}

	/**
	 * Redraws the label text too, so the weekday set by setQushiPrice shows after the first price
	 * update.
	 */
	public void updateQushiPrice(String price) {
		boolean isPriceEmpty = Tools.isEmpty(price);
		// An empty price shows the placeholder label instead, and the price icon is hidden.
		this.price = isPriceEmpty ? "搜索" : price;
		dateView.setText(weekdate);
		priceView.setPrice(this.price);
		priceView.showIcon(!isPriceEmpty);
	}

	/**
	 * Year stays 0 until setQushiPrice runs, so before that the result starts with 0.
	 */
	public String getDateString() {
		return year + "年" + date;
	}

	/**
	 * Listeners go to the overlay button, since it covers the tab and takes the touches.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		bg.setOnClickListener(l);
	}

	/**
	 * Selection switches both the tab background and the price color.
	 */
	public void updateSelector(boolean select) {
		this.select = select;
		setBackgroundResource(this.select ? R.drawable.plane_tabbg_select : R.drawable.plane_tabbg1);
		priceView.setColor(select ? 0xfff37709 : 0xff666666);
	}

	private void init(Context context) {
		setBackgroundResource(R.drawable.plane_tabbg1);
		// The date label is 20dp tall with a 3dp top margin; the price's 17dp top margin places it
		// just below.
		RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Tools.dp2px(context, 20));
		layoutparams.topMargin = Tools.dp2px(context, 3);
		layoutparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		dateView = new TextView(context);
		dateView.setLayoutParams(layoutparams);
		dateView.setTextColor(0xff666666);
		dateView.setText(weekdate);
		dateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		addView(dateView);

		layoutparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutparams.topMargin = Tools.dp2px(context, 17);
		priceView = new PriceView(context);
		priceView.setLayoutParams(layoutparams);
		priceView.setPrice(price);
		priceView.setTextBold(false);
		priceView.setPriceSize(13);
		addView(priceView);

		// transparent button on top that receives the clicks
		layoutparams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Must stay the last child added, or a later view would sit above it and intercept clicks.
		bg = new Button(context);
		bg.setLayoutParams(layoutparams);
		bg.setBackgroundResource(R.drawable.expander);
		addView(bg);
	}
}
