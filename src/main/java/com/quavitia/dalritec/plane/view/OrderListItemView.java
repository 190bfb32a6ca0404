/*
 * Draws one order-list row by painting its texts, airline icon and arrow straight onto the canvas
 * at fixed offsets, rather than using child views. setOrder copies display strings out of an Order
 * and its flight JSON into fields and asks for a redraw. onDraw then paints whatever those fields
 * hold, starting from built-in sample values until the first order arrives. All offsets, sizes and
 * paints are set once in init and shared by every draw.
 */
package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.bean.Order;
import com.quavitia.dalritec.plane.util.Tools;

import org.json.JSONObject;

public class OrderListItemView extends TextView {
	/**
	 * One Paint per drawn text; dPaint is the only one whose color changes after init, following
	 * the order status.
	 */
	private Paint idPaint;
	private Paint ddPaint;
	private Paint iPaint;
	private Paint pPaint;
	private Paint dPaint;
	private Paint fnPaint;
	private Paint coPaint;
	private Paint dtPaint;
	private Paint atPaint;
	private Paint dfPaint;
	private Paint afPaint;
	
	/**
	 * arraw is the row's right-side arrow; icon is the scaled airline logo, or null when none
	 * could be loaded.
	 */
	private Bitmap arraw;
	private Bitmap icon;
	
	/**
	 * Baseline positions for each text, all computed once in init through Tools.dp2px; departure
	 * and arrival share an x and differ only in y.
	 */
	private int idx;
	private int idy;
	private int ddx;
	private int ddy;
	private int iconx;
	private int icony;
	private int fnx;
	private int fny;
	private int cox;
	private int coy;
	private int datx;
	private int dtfy;
	private int atfy;
	private int dafx;
	private int py;
	private int dy;
	/**
	 * Assumed width of one price character, used to place the currency sign left of the price.
	 */
	private int pricesize;
	private int priceLeftMargin;
	private int arrawLeftMargin;
	private int arrawHeight;
	
	private int width;
	private int height;
	private Context context;
	/**
	 * Sample values shown until setOrder supplies a real order with a flight.
	 */
	private String id = "订单号 1234567890";
	private String flightDate = "2013-4-25";
	private String flightNumber = "CA1234";
	private String companyName = "首都航空";
	private String departTime = "07:50";
	private String arriveTime = "10:10";
	private String departAirport = "北京首都机场T1";
	private String arriveAirport = "上海虹桥机场T2";
	private String price = "999";
	private String status = "等待支付";
	
	public OrderListItemView(Context context) {
		super(context);
		init(context);
	}
	
	public OrderListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public OrderListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	/**
	 * A null order or an order without flight data leaves every drawn string unchanged, though the
	 * tag is still replaced when only the flight is missing.
	 */
	public void setOrder(Order order) {
		if (order != null) {
			// The Order is stored as the view's tag so listeners can read it back from the clicked
			// row.
			setTag(order);
			JSONObject flight = order.getFlight();
			if (flight != null) {
				id = "订单号 " + order.getOrderid();
				flightDate = "起飞日期 " + order.getFlightDate();
				// Cleared first so a row reused for another order never keeps the previous
				// airline's logo.
				icon = null;
				String flightFn = flight.optString("fn");
				// A flight number of fewer than two characters gets no icon.
				if (!Tools.isEmpty(flightFn) && flightFn.length() >= 2) {
					// airline icon is stored under the two-letter carrier code
					String iconName = flightFn.substring(0, 2);
					// decodeFile returns null when the file is missing or can't be decoded, which
					// leaves icon null.
					Bitmap bitmap = BitmapFactory.decodeFile(Tools.getIconsPath() + "/" + iconName);
					if (bitmap != null) {
						// The logo is scaled to a 16dp square to fit the row.
						icon = Bitmap.createScaledBitmap(bitmap, Tools.dp2px(context, 16), Tools.dp2px(context, 16), true);
					}
				}
				flightNumber = flightFn;
				companyName = flight.optString("coname");
				departTime = flight.optString("departtime");
				arriveTime = flight.optString("arrivetime");
				// Airport and station strings are joined with no separator.
				departAirport = flight.optString("departairport") + flight.optString("departstation");
				arriveAirport = flight.optString("arriveairport") + flight.optString("arrivestation");
				price = String.valueOf(order.getOrderamount());
				status = order.getOrderstatus();
				setStatusColor(order, dPaint);
				postInvalidate();
			}
		}
	}
	
	/**
	 * Tests the status text in a fixed order and the first keyword found wins, so a status
	 * containing two keywords gets the earlier branch's color; statuses matching none fall back to
	 * the default gray. It sets dPaint, the status paint, directly.
	 */
	private void setStatusColor(Order order, Paint p) {
		if (order.getOrderstatus().contains("取消")) {
			dPaint.setColor(0xffff3e03);
		} else if (order.getOrderstatus().contains("异常")) {
			dPaint.setColor(0xffff3e03);
		} else if (order.getOrderstatus().contains("等待支付")) {
			dPaint.setColor(0xffff7800);
		} else if (order.getOrderstatus().contains("支付成功")) {
			dPaint.setColor(0xff1a9414);
		} else if (order.getOrderstatus().contains("等待出票")) {
			dPaint.setColor(0xffff3e03);
		} else if (order.getOrderstatus().contains("已出票")) {
			dPaint.setColor(0xff1a9414);
		} else if (order.getOrderstatus().contains("退款")) {
			dPaint.setColor(0xff000000);
		} else {
			dPaint.setColor(0xff333333);
		}
	}
	
	/**
	 * The arrow bitmap is decoded before arrawHeight is read; onDraw centers the arrow with that
	 * height.
	 */
	private void init(Context context) {
		this.context = context;
		setBackgroundResource(R.drawable.plane_list_selector);
		arraw = BitmapFactory.decodeResource(context.getResources(), R.drawable.plane_arrow);
		arrawHeight = arraw.getHeight();
		pricesize = Tools.dp2px(context, 10);
		idx = Tools.dp2px(context, 5);
		idy = Tools.dp2px(context, 28);
		ddx = Tools.dp2px(context, 5);
		ddy = Tools.dp2px(context, 50);
		iconx = Tools.dp2px(context, 5);
		icony = Tools.dp2px(context, 58);
		fnx = Tools.dp2px(context, 30);
		cox = Tools.dp2px(context, 100);
		fny = Tools.dp2px(context, 73);
		coy = Tools.dp2px(context, 72);
		datx = Tools.dp2px(context, 5);
		dafx = Tools.dp2px(context, 50);
		dtfy = Tools.dp2px(context, 94);
		atfy = Tools.dp2px(context, 113);
		py = Tools.dp2px(context, 65);
		dy = Tools.dp2px(context, 81);
		priceLeftMargin = Tools.dp2px(context, 23);
		arrawLeftMargin = Tools.dp2px(context, 13);
		
		idPaint = new Paint();
		idPaint.setAntiAlias(true);
		idPaint.setTextAlign(Align.LEFT);
		idPaint.setTextSize(Tools.dp2px(context, 16));
		idPaint.setColor(0xff0b6ac4);
		ddPaint = new Paint();
		ddPaint.setAntiAlias(true);
		ddPaint.setTextAlign(Align.LEFT);
		ddPaint.setTextSize(Tools.dp2px(context, 15));
		ddPaint.setColor(0xff333333);
		fnPaint = new Paint();
		fnPaint.setAntiAlias(true);
		fnPaint.setTextAlign(Align.LEFT);
		fnPaint.setTextSize(Tools.dp2px(context, 15));
		fnPaint.setColor(0xff666666);
		coPaint = new Paint();
		coPaint.setAntiAlias(true);
		coPaint.setTextAlign(Align.LEFT);
		coPaint.setTextSize(Tools.dp2px(context, 15));
		coPaint.setColor(0xff666666);
		dtPaint = new Paint();
		dtPaint.setAntiAlias(true);
		dtPaint.setTextAlign(Align.LEFT);
		dtPaint.setTextSize(Tools.dp2px(context, 15));
		dtPaint.setColor(0xff666666);
		atPaint = new Paint();
		atPaint.setAntiAlias(true);
		atPaint.setTextAlign(Align.LEFT);
		atPaint.setTextSize(Tools.dp2px(context, 15));
		atPaint.setColor(0xff666666);
		dfPaint = new Paint();
		dfPaint.setAntiAlias(true);
		dfPaint.setTextAlign(Align.LEFT);
		dfPaint.setTextSize(Tools.dp2px(context, 15));
		dfPaint.setColor(0xff666666);
		afPaint = new Paint();
		afPaint.setAntiAlias(true);
		afPaint.setTextAlign(Align.LEFT);
		afPaint.setTextSize(Tools.dp2px(context, 15));
		afPaint.setColor(0xff666666);
		// iPaint, pPaint and dPaint are right-aligned, so the x passed to drawText is where their
		// text ends.
		iPaint = new Paint();
		iPaint.setAntiAlias(true);
		iPaint.setTextAlign(Align.RIGHT);
		iPaint.setTextSize(Tools.dp2px(context, 9));
		iPaint.setColor(0xfff37709);
		pPaint = new Paint();
		pPaint.setAntiAlias(true);
		pPaint.setTextAlign(Align.RIGHT);
		pPaint.setTextSize(Tools.dp2px(context, 17));
		pPaint.setTypeface(Typeface.DEFAULT_BOLD);
		pPaint.setColor(0xfff37709);
		dPaint = new Paint();
		dPaint.setAntiAlias(true);
		dPaint.setTextAlign(Align.RIGHT);
		dPaint.setTextSize(Tools.dp2px(context, 12));
		dPaint.setColor(0xff333333);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Size is read on each draw, so the right-aligned parts follow the current width.
		width = getWidth();
		height = getHeight();
		canvas.drawText(id, idx, idy, idPaint);
		canvas.drawText(flightDate, ddx, ddy, ddPaint);
		// Rows whose logo couldn't be loaded just skip the icon.
		if (icon != null) {
			canvas.drawBitmap(icon, iconx, icony, null);
		}
		canvas.drawText(flightNumber, fnx, fny, fnPaint);
		canvas.drawText(companyName, cox, coy, coPaint);
		canvas.drawText(departTime, datx, dtfy, dtPaint);
		canvas.drawText(arriveTime, datx, atfy, atPaint);
		canvas.drawText(departAirport, dafx, dtfy, dfPaint);
		canvas.drawText(arriveAirport, dafx, atfy, afPaint);
		// The ¥ sign ends one price length left of the price's right edge: for price "999" and
		// pricesize 10dp it ends at width − 23dp − 30dp, while the price itself ends at width −
		// 23dp.
		canvas.drawText("¥", width - priceLeftMargin - price.length() * pricesize, py, iPaint);
		canvas.drawText(price, width - priceLeftMargin, py, pPaint);
		canvas.drawText(status, width - priceLeftMargin, dy, dPaint);
		if (arraw != null) {
			// The arrow's left edge sits 13dp from the right border, and (height − arrawHeight) /
			// 2 centers it vertically with integer division.
			canvas.drawBitmap(arraw, width - arrawLeftMargin, (height - arrawHeight) / 2, null);
		}
	}
}
