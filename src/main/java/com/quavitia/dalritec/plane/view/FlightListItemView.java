/*
 * Draws one flight row directly on the canvas instead of using child views. setFlight copies
 * values from a Flight into the string and flag fields, and onDraw paints them at fixed pixel
 * offsets that init computes once from dp values. The placeholder strings are drawn until
 * setFlight is first called. The Flight is also stored as the view tag, so a click handler can
 * read it back with getTag. When a second tag box would run into the price, the price block is
 * drawn lower, and a divider is drawn along the bottom edge.
 */
package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.bean.Flight;
import com.quavitia.dalritec.plane.util.Tools;

/**
 * Extends Button, so the row keeps normal click handling and the pressed-state background set in
 * init, with its own content painted over that background in onDraw.
 */
public class FlightListItemView extends Button {
	
	/**
	 * Each constructor calls init after the superclass constructor, so the bitmaps, offsets and
	 * paints exist before the first onDraw on every construction path.
	 */
	public FlightListItemView(Context context) {
		super(context);
		init(context);
	}

	public FlightListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public FlightListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Kept for setFlight, which passes it to the Flight lookups for the company and airport names.
	 */
	private Context context;
	
	/**
	 * arrow is decoded once in init. icon comes from the Flight and may be null; onDraw then skips
	 * it and leaves that area empty.
	 */
	private Bitmap arrow, icon;
	private Paint flightNumPaint, companyPaint, departTimePaint, arriveTimePaint, 
		departAirportPaint, arriveAirportPaint, symbolPaint, pricePaint, dividerPaint,
		stopBgPaint, shareBgPaint, tagTextPaint, discountPaint; 
	
	/**
	 * Drawn as they stand until setFlight replaces them. price and discount have no currency
	 * symbol because onDraw draws that symbol separately.
	 */
	private String flightNum = "CA1234", companyName = "首都航空", departTime = "07:50", arriveTime = "10:10", 
			departAirport = "北京首都机场T1", arriveAirport = "上海虹桥机场T2", price = "999", discount = "9.9折";
	
	/**
	 * Decide how many tag boxes onDraw paints: none, one box in the first slot, or two boxes when
	 * both are true.
	 */
	private boolean shared, stopTime;
	
	/**
	 * All values are in pixels. init sets them once from dp values, except width and height, which
	 * onDraw reads again on every draw.
	 */
	private int width, height, iconx, icony, flightNumX, companyX, flightNumY, companyY,
		timeX, airportX, departTimeY, arriveTimeY, departAirportY, arriveAirportY, priceY,
		stopX, stopY, shareX, shareY, stopGap, shareGap, priceDown, discountY,
		priceRightMargin, priceCharWidth, priceLeftMargin, arrowLeftMargin, arrowHeight;
	
	/**
	 * Fixed background boxes for the first and second tag slots, built in init around the tag text
	 * positions.
	 */
	private Rect stopRect, shareRect;
	
	/**
	 * A null flight is ignored, so the row keeps whatever it showed before. postInvalidate may be
	 * called from any thread and schedules a redraw with the new values.
	 */
	public void setFlight(Flight flight){
		if(flight != null) {
			setTag(flight);
			icon = flight.getIcon();
			flightNum = flight.getFn();
			companyName = flight.getCoShortName(context);
			departTime = flight.getSTime();
			arriveTime = flight.getATime();
			// The airport line is the airport name followed directly by the station text, with no
			// separator added here.
			departAirport = flight.getSAirportName(context) + flight.getSStation();
			arriveAirport = flight.getAAirportName(context) + flight.getAStation();
			price = String.valueOf(flight.getPriceString());
			discount = flight.getDis();
			stopTime = flight.isStopTime();
			shared = flight.isShared();
			postInvalidate();
		}
	}
	
	/**
	 * Must run before any drawing. It fixes every offset, paint and tag box, so a layout change
	 * means editing the dp values here.
	 */
	private void init(Context context) {
		
		this.context = context;
		
		setBackgroundResource(R.drawable.plane_list_selector);
		
		arrow = BitmapFactory.decodeResource(context.getResources(), R.drawable.plane_arrow);
		
		// Cached so onDraw can centre the arrow vertically without reading the bitmap each time.
		arrowHeight = arrow.getHeight();
		
		priceRightMargin = Tools.dp2px(context, 23);
		// A fixed width for each price character, used in onDraw to estimate where the price text
		// begins, instead of measuring it.
		priceCharWidth = Tools.dp2px(context, 11.5f);
		// How far the price, symbol and discount move down together when the second tag box would
		// overlap them.
		priceDown = Tools.dp2px(context, 13);
		
		shareGap = Tools.dp2px(context, 15);
		
		iconx = Tools.dp2px(context, 70);
		icony = Tools.dp2px(context, 10);
		flightNumX = Tools.dp2px(context, 152);
		companyX = Tools.dp2px(context, 90);
		flightNumY = Tools.dp2px(context, 25);
		companyY = Tools.dp2px(context, 24);
		timeX = Tools.dp2px(context, 5);
		airportX = Tools.dp2px(context, 70);
		departTimeY = Tools.dp2px(context, 35);
		arriveTimeY = Tools.dp2px(context, 60);
		departAirportY = Tools.dp2px(context, 46);
		arriveAirportY = Tools.dp2px(context, 65);
		priceY = Tools.dp2px(context, 37);
		discountY = Tools.dp2px(context, 53);
		
		priceLeftMargin = Tools.dp2px(context, 23);
		
		arrowLeftMargin = Tools.dp2px(context, 13);
		
		stopX = Tools.dp2px(context, 215);
		stopY = Tools.dp2px(context, 23.5f);
		shareX = Tools.dp2px(context, 246);
		shareY = Tools.dp2px(context, 23.5f);
		
		flightNumPaint = new Paint();
		flightNumPaint.setAntiAlias(true);
		flightNumPaint.setTextAlign(Paint.Align.LEFT);
		flightNumPaint.setTextSize(Tools.dp2px(context, 14));
		flightNumPaint.setColor(0xff999999);
		
		companyPaint = new Paint();
		companyPaint.setAntiAlias(true);
		companyPaint.setTextAlign(Paint.Align.LEFT);
		companyPaint.setTextSize(Tools.dp2px(context, 14));
		companyPaint.setColor(0xff999999);
		
		departTimePaint =  new Paint();
		departTimePaint.setAntiAlias(true);
		departTimePaint.setTextAlign(Paint.Align.LEFT);
		departTimePaint.setTextSize(Tools.dp2px(context, 20));
		departTimePaint.setTypeface(Typeface.DEFAULT_BOLD);
		departTimePaint.setColor(0xff0b6ac4);
	
		arriveTimePaint =  new Paint();
		arriveTimePaint.setAntiAlias(true);
		arriveTimePaint.setTextAlign(Paint.Align.LEFT);
		arriveTimePaint.setTextSize(Tools.dp2px(context, 17));
		arriveTimePaint.setTypeface(Typeface.DEFAULT_BOLD);
		arriveTimePaint.setColor(0xff666666);
		
		departAirportPaint =  new Paint();
		departAirportPaint.setAntiAlias(true);
		departAirportPaint.setTextAlign(Paint.Align.LEFT);
		departAirportPaint.setTextSize(Tools.dp2px(context, 14));
		departAirportPaint.setColor(0xff666666);
		
		arriveAirportPaint =  new Paint();
		arriveAirportPaint.setAntiAlias(true);
		arriveAirportPaint.setTextAlign(Paint.Align.LEFT);
		arriveAirportPaint.setTextSize(Tools.dp2px(context, 14));
		arriveAirportPaint.setColor(0xff666666);
		
		symbolPaint =  new Paint();
		symbolPaint.setAntiAlias(true);
		// Right-aligned, so the currency symbol ends exactly at the estimated left edge of the
		// price.
		symbolPaint.setTextAlign(Paint.Align.RIGHT);
		symbolPaint.setTextSize(Tools.dp2px(context, 11));
		symbolPaint.setColor(0xfff37709);
		
		pricePaint =  new Paint();
		pricePaint.setAntiAlias(true);
		pricePaint.setTextAlign(Paint.Align.RIGHT);
		pricePaint.setTextSize(Tools.dp2px(context, 20));
		pricePaint.setTypeface(Typeface.DEFAULT_BOLD);
		pricePaint.setColor(0xfff37709);
		
		discountPaint =  new Paint();
		discountPaint.setAntiAlias(true);
		discountPaint.setTextAlign(Paint.Align.RIGHT);
		discountPaint.setTextSize(Tools.dp2px(context, 12));
		discountPaint.setColor(0xff999999);
		
		dividerPaint =  new Paint();
		dividerPaint.setAntiAlias(true);
		dividerPaint.setColor(0xffd7d7d7);
		
		stopBgPaint = new Paint();
		stopBgPaint.setAntiAlias(true);
		stopBgPaint.setColor(0xff0b6ac4);
		
		shareBgPaint = new Paint();
		shareBgPaint.setAntiAlias(true);
		shareBgPaint.setColor(0xff0b6ac4);
		
		tagTextPaint =  new Paint();
		tagTextPaint.setAntiAlias(true);
		tagTextPaint.setTextAlign(Paint.Align.LEFT);
		tagTextPaint.setTextSize(Tools.dp2px(context, 10));
		tagTextPaint.setColor(0xffffffff);
		
		// The box runs from 2 dp left of the tag text to 23 dp right of it. Vertically it runs
		// from one text size plus 1 dp above the baseline to 14 dp below the point one text size
		// above the baseline. With a 10 px text size at density 1, that spans 11 px above the
		// baseline to 4 px below it.
		stopRect = new Rect(stopX - Tools.dp2px(context, 2), stopY - (int)tagTextPaint.getTextSize() - Tools.dp2px(context, 1), stopX + Tools.dp2px(context, 23), stopY - (int)tagTextPaint.getTextSize() + Tools.dp2px(context, 14));
		
		// Same shape as stopRect, shifted to the second slot so the two boxes sit side by side.
		shareRect = new Rect(shareX - Tools.dp2px(context, 2), shareY - (int)tagTextPaint.getTextSize() - Tools.dp2px(context, 1), shareX + Tools.dp2px(context, 23), shareY - (int)tagTextPaint.getTextSize() + Tools.dp2px(context, 14));
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		width = getWidth();
		height = getHeight();
		
		boolean down = false;
		
		// The left edge of the price, estimated from its character count. With a width of 480, a
		// margin of 46 and a character width of 23, the price "999" gives 480 - 46 - 69 = 365.
		int priceNumeriX = width - priceRightMargin - price.length() * priceCharWidth;
		
		if(icon != null)
			canvas.drawBitmap(icon, iconx, icony, null);
		
		canvas.drawText(flightNum, flightNumX, flightNumY, flightNumPaint);
		canvas.drawText(companyName, companyX, companyY, companyPaint);
		canvas.drawText(departTime, timeX, departTimeY, departTimePaint);
		canvas.drawText(arriveTime, timeX, arriveTimeY, arriveTimePaint);
		canvas.drawText(departAirport, airportX, departAirportY, departAirportPaint);
		canvas.drawText(arriveAirport, airportX, arriveAirportY, arriveAirportPaint);
		// Placed arrowLeftMargin from the right edge and centred vertically using the cached
		// arrowHeight.
		if(arrow != null)
			canvas.drawBitmap(arrow, width - arrowLeftMargin, (height - arrowHeight) / 2, null);
		
		// Either flag fills the first slot. The second slot is used only when both flags are set.
		if(stopTime || shared)
			canvas.drawRect(stopRect, stopBgPaint);
		
		// When both flags are set, the stopTime label takes the first slot and the shared label
		// moves to the second slot below.
		if(stopTime) {
			canvas.drawText("经停", stopX, stopY, tagTextPaint);
		} else if(shared) {
			canvas.drawText("共享", stopX, stopY, tagTextPaint);
		}
		
		if(stopTime && shared) {
			canvas.drawRect(shareRect, shareBgPaint);
			canvas.drawText("共享", shareX, shareY, tagTextPaint);
			// move the price block down when it would overlap the second tag
			if((shareRect.right + shareGap) >= priceNumeriX)
				down = true;
		}
		
		// The down flag shifts the symbol, the price and the discount by the same amount, so they
		// move as one block.
		canvas.drawText("¥", priceNumeriX, priceY + (down ? priceDown : 0), symbolPaint);
		canvas.drawText(price, width - priceLeftMargin, priceY + (down ? priceDown : 0), pricePaint);
		canvas.drawText(discount, width - priceLeftMargin, discountY + (down ? priceDown : 0), discountPaint);
		
		// Two divider lines are drawn, one at height - 1 and one at height.
		canvas.drawLine(0, height - 1, width, height - 1, dividerPaint);
		
		canvas.drawLine(0, height, width, height, dividerPaint);
		
	}
	
}
