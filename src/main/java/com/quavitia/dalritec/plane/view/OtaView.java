/*
 * Renders one booking-site offer as a button whose name, price, discount, arrow and border lines
 * are all painted in onDraw. setOta copies the offer's three strings into fields and schedules a
 * redraw. Until then, sample values are drawn. Layout offsets and paints are fixed in init and
 * reused for every draw.
 */
package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.bean.Ota;
import com.quavitia.dalritec.plane.util.Tools;

public class OtaView extends Button {
	private Paint namePaint;
	private Paint iPaint;
	private Paint pPaint;
	private Paint dPaint;
	private Paint dividerPaint;
	/**
	 * The arrow is scaled once in init and drawn vertically centered near the right edge.
	 */
	private Bitmap arraw;
	private int namex;
	private int namey;
	private int py;
	private int dy;
	/**
	 * Assumed per-character price width, used to set the currency sign just left of the price.
	 */
	private int pricesize;
	private int priceRightMargin;
	private int arrawRightMargin;
	private int arrawHeight;

	private int width;
	private int height;
	/**
	 * Sample values drawn until setOta supplies an offer.
	 */
	private String name = "简捷旅游网";
	private String price = "999";
	private String discount = "9.9折";

	public OtaView(Context context) {
		super(context);
		init(context);
	}

	public OtaView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public OtaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * A null offer leaves the current texts and tag untouched.
	 */
	public void setOta(Ota ota) {
		if (ota != null) {
			// The offer is kept as the tag so a click handler can read back which offer was
			// chosen.
			setTag(ota);
			name = ota.mOta;
			price = ota.mPrice;
			discount = ota.mDis;
			postInvalidate();
		}
	}

	private void init(Context context) {
		setBackgroundResource(R.drawable.plane_list_selector);
		arraw = BitmapFactory.decodeResource(context.getResources(), R.drawable.plane_arrow);
		// Scaled to a fixed 10 × 13 pixels, not through dp2px, so its size does not follow screen
		// density.
		arraw = Bitmap.createScaledBitmap(arraw, 10, 13, true);
		arrawHeight = arraw.getHeight();
		namex = Tools.dp2px(context, 5);
		namey = Tools.dp2px(context, 25);
		py = Tools.dp2px(context, 18);
		dy = Tools.dp2px(context, 32);
		priceRightMargin = Tools.dp2px(context, 23);
		arrawRightMargin = Tools.dp2px(context, 17);

		namePaint = new Paint();
		namePaint.setAntiAlias(true);
		namePaint.setTextAlign(Align.LEFT);
		namePaint.setTextSize(Tools.dp2px(context, 13));
		namePaint.setColor(0xff666666);
		iPaint = new Paint();
		iPaint.setAntiAlias(true);
		iPaint.setTextAlign(Align.RIGHT);
		iPaint.setTextSize(Tools.dp2px(context, 8));
		iPaint.setColor(0xfff37709);
		pPaint = new Paint();
		pPaint.setAntiAlias(true);
		pPaint.setTextAlign(Align.RIGHT);
		pPaint.setTextSize(Tools.dp2px(context, 13));
		pPaint.setTypeface(Typeface.DEFAULT_BOLD);
		pPaint.setColor(0xfff37709);
		// Set from a fractional 7.5dp; price and ¥ paints are right-aligned, so this spacing
		// decides the gap between them.
		pricesize = Tools.dp2px(context, 7.5f);
		dPaint = new Paint();
		dPaint.setAntiAlias(true);
		dPaint.setTextAlign(Align.RIGHT);
		dPaint.setTextSize(Tools.dp2px(context, 9));
		dPaint.setColor(Color.GRAY);
		// Only a color is set, so the lines draw at the default stroke width.
		dividerPaint = new Paint();
		dividerPaint.setAntiAlias(true);
		dividerPaint.setColor(0xffC2C2C2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Size is read each draw so right-aligned parts follow the current width.
		width = getWidth();
		height = getHeight();
		canvas.drawText(name, namex, namey, namePaint);
		// For a four-character price the ¥ ends at width − priceRightMargin − 4 × pricesize, just
		// left of where the price starts.
		canvas.drawText("¥", width - priceRightMargin - price.length() * pricesize, py, iPaint);
		canvas.drawText(price, width - priceRightMargin, py, pPaint);
		canvas.drawText(discount, width - priceRightMargin, dy, dPaint);
		canvas.drawBitmap(arraw, width - arrawRightMargin, (height - arrawHeight) / 2, null);
		// Left, right and bottom borders are drawn, with no top line.
		canvas.drawLine(0, 0, 0, height, dividerPaint);
		canvas.drawLine(width, 0, width, height, dividerPaint);
		canvas.drawLine(0, height, width, height, dividerPaint);
	}
}
