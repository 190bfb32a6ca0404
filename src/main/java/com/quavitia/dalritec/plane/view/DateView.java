/*
 * A TextView that also paints a date as three strings: the weekday at the top left, the month
 * under it, and a larger day number to their right. setDate fills the strings from a yyyy-MM-dd
 * string or from today, and onDraw paints them at fixed dp offsets over the TextView's own
 * drawing.
 */
package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.util.AttributeSet;
import android.widget.TextView;

import com.quavitia.dalritec.plane.util.Tools;

import java.util.Calendar;

public class DateView extends TextView {

	private Context context;
	private String month = "", day = "", week = "";
	private Paint monthPaint, dayPaint, weekPaint;
	
	public DateView(Context context) {
		super(context);
		init(context);
	}

	public DateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public DateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		this.context = context;
		monthPaint = new Paint();
		monthPaint.setAntiAlias(true);
		monthPaint.setTextAlign(Align.LEFT);
		monthPaint.setTextSize(Tools.dp2px(context, 13));
		monthPaint.setColor(0xff333333);
		
		dayPaint = new Paint();
		dayPaint.setAntiAlias(true);
		dayPaint.setTextAlign(Align.LEFT);
		dayPaint.setTextSize(Tools.dp2px(context, 20));
		dayPaint.setColor(0xff333333);
		
		weekPaint = new Paint();
		weekPaint.setAntiAlias(true);
		weekPaint.setTextAlign(Align.LEFT);
		weekPaint.setTextSize(Tools.dp2px(context, 13));
		weekPaint.setColor(0xff333333);
		
		// Starting from today means the view never paints the empty initial strings.
		setDate(null);
	}
	
	public void setDate(String date) {
		if (date == null) {
			Calendar c = Calendar.getInstance();
			month = ((c.get(Calendar.MONTH) + 1) + "") + "月";
			day = (c.get(Calendar.DAY_OF_MONTH)) + "";
			week = Tools.getWeekString(c.get(Calendar.DAY_OF_WEEK));
		} else {
			// expected format: yyyy-MM-dd
			String[] ds = date.split("-");
			if (ds.length == 3) {
				try {
					int y = Integer.parseInt(ds[0]);
					// Calendar months are zero-based, hence the minus one.
					int m = Integer.parseInt(ds[1]) - 1;
					int d = Integer.parseInt(ds[2]);
					Calendar c = Calendar.getInstance();
					// Calendar is lenient by default, so out-of-range parts roll over: month 13
					// becomes January of the following year, and day 0 becomes the last day of the
					// previous month.
					c.set(y, m, d, 0, 0, 0);
					c.set(Calendar.MILLISECOND, 0);
					month = ((c.get(Calendar.MONTH) + 1) + "") + "月";
					day = (c.get(Calendar.DAY_OF_MONTH)) + "";
					week = Tools.getWeekString(c.get(Calendar.DAY_OF_WEEK));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		
		// postInvalidate rather than invalidate lets setDate be called off the UI thread.
		postInvalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Positions are dp baselines: the weekday at 16, the month at 34, and the larger day
		// digits at 26, starting 33dp in.
		canvas.drawText(week, 0, Tools.dp2px(context, 16), weekPaint);
		canvas.drawText(month, 0, Tools.dp2px(context, 34), monthPaint);
		canvas.drawText(day, Tools.dp2px(context, 33), Tools.dp2px(context, 26), dayPaint);
	}
}
