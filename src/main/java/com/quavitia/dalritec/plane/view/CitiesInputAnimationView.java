/*
 * Draws the departure and arrival city blocks, each with a label, city name and arrow, and
 * animates them trading places. startAnimation sets up a TranslateAnimation from departX to
 * arriveX. Each onDraw samples its X offset into values, moving the left block right and the right
 * block left by the same amount over a copy of the button background. Once the offset passes half
 * the distance, the two names are swapped a single time; when the animation ends, the offset
 * resets and the blocks redraw in place. Positions depend on setWidth and setButtonWidth, which
 * CitiesInputView calls after layout.
 */
package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.util.Tools;

public class CitiesInputAnimationView extends View {

	private String depart;
	private String arrive;

	private final String departLabel = "\u51fa\u53d1\u57ce\u5e02";
	private final String arriveLabel = "\u5230\u8fbe\u57ce\u5e02";
	private int buttonWidth;
	private int buttonHeight;

	/**
	 * Snapshot of a button, drawn behind each moving block only while animating.
	 */
	private Bitmap bgBitmap;

	private int leftPadding;
	private int labelTopPadding;
	private int citiesTopPadding;
	private int arrawRightMargin;
	private int arrawY;
	private Bitmap arraw;

	private int departX;
	private int arriveX;

	private int departColor;
	private int arriveColor;
	private int labelColor = Color.GRAY;

	private Paint labelPaint;
	private Paint departPaint;
	private Paint arrivePaint;

	private int width;
	private int arrawHeight;

	/**
	 * Makes the mid-animation name swap happen once per animation.
	 */
	private boolean swaped;

	private TranslateAnimation animation;
	private Transformation transformation = new Transformation();
	/**
	 * Matrix values of the current transformation; only MTRANS_X is read, and it carries over
	 * between frames until reset at the end.
	 */
	private float[] values = new float[9];

	public CitiesInputAnimationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CitiesInputAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CitiesInputAnimationView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		depart = "\u5317\u4eac";
		arrive = "\u4e0a\u6d77";
		leftPadding = Tools.dp2px(context, 10.0f);
		labelTopPadding = Tools.dp2px(context, 21.0f);
		citiesTopPadding = Tools.dp2px(context, 49.0f);
		arrawRightMargin = Tools.dp2px(context, 17.0f);
		arraw = BitmapFactory.decodeResource(context.getResources(), R.drawable.plane_arrow);
		arrawHeight = arraw.getHeight();
		departColor = context.getResources().getColor(R.color.plane_depart_city);
		arriveColor = context.getResources().getColor(R.color.plane_arrive_city);

		labelPaint = new Paint();
		labelPaint.setAntiAlias(true);
		labelPaint.setColor(labelColor);
		labelPaint.setTextSize(Tools.dp2px(context, 12.0f));
		labelPaint.setTextAlign(Paint.Align.LEFT);

		departPaint = new Paint();
		departPaint.setAntiAlias(true);
		departPaint.setColor(departColor);
		departPaint.setTextSize(Tools.dp2px(context, 20.0f));
		departPaint.setTextAlign(Paint.Align.LEFT);

		arrivePaint = new Paint();
		arrivePaint.setAntiAlias(true);
		arrivePaint.setColor(arriveColor);
		arrivePaint.setTextSize(Tools.dp2px(context, 20.0f));
		arrivePaint.setTextAlign(Paint.Align.LEFT);
	}

	private void set() {
		// The departure block sits at the left edge and the arrival block flush right, e.g. width
		// 720 and button 300 give arriveX 420.
		departX = 0;
		arriveX = width - buttonWidth;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		boolean swap = false;
		boolean animing = false;
		if (animation != null) {
			long curTime = System.currentTimeMillis();
			// getTransformation returns false once the animation has finished.
			animing = animation.getTransformation(curTime, transformation);
		}

		if (animing) {
			transformation.getMatrix().getValues(values);
		}

		// Swap the texts once the two buttons pass the halfway point
		swap = values[Matrix.MTRANS_X] > arriveX / 2 ? true : false;
		// With arriveX 420, the names swap once the offset exceeds 210; the halving is integer
		// division.
		if (!swaped && swap) {
			String tmp = depart;
			depart = arrive;
			arrive = tmp;
			swaped = true;
		}

		// The offset moves the departure block right and the arrival block left by the same
		// amount.
		if (animing) {
			canvas.drawBitmap(bgBitmap, departX + values[Matrix.MTRANS_X], 0, null);
		}
		canvas.drawText((swap ? arriveLabel : departLabel), departX + leftPadding
				+ values[Matrix.MTRANS_X], labelTopPadding, labelPaint);
		canvas.drawText((swap ? arrive : depart), departX + leftPadding + values[Matrix.MTRANS_X],
				citiesTopPadding, (swap ? arrivePaint : departPaint));
		// Each arrow sits arrawRightMargin inside the right edge of its block.
		canvas.drawBitmap(arraw, buttonWidth - arrawRightMargin + values[Matrix.MTRANS_X]
				, arrawY, null);

		if (animing) {
			canvas.drawBitmap(bgBitmap, arriveX - values[Matrix.MTRANS_X], 0, null);
		}
		canvas.drawText((swap ? departLabel : arriveLabel), arriveX + leftPadding
				- values[Matrix.MTRANS_X], labelTopPadding, labelPaint);
		canvas.drawText((swap ? depart : arrive), arriveX + leftPadding - values[Matrix.MTRANS_X],
				citiesTopPadding, (swap ? departPaint : arrivePaint));
		canvas.drawBitmap(arraw, width - arrawRightMargin - values[Matrix.MTRANS_X], arrawY, null);

		if (animing) {
			// Requests a redraw every frame until the animation ends.
			invalidate();
		}
		else
		{
			if (animation != null) {
				// One extra redraw after the last frame draws the blocks at rest, since the offset
				// is reset to 0 just below.
				invalidate();
			}
			animation = null;
			values[Matrix.MTRANS_X] = 0;
			swaped = false;
		}
	}

	public void startAnimation(Animation.AnimationListener listener) {
		animation = new TranslateAnimation(departX, arriveX, 0, 0);
		// The translate values are absolute pixels; initialize must run before getTransformation
		// is called.
		animation.initialize(buttonWidth, buttonHeight, width, buttonHeight);
		animation.setDuration(400);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setAnimationListener(listener);
		// The clock starts at the next onDraw, not at this call.
		animation.setStartTime(TranslateAnimation.START_ON_FIRST_FRAME);
		invalidate();
	}

	public void setBgBitmap(Bitmap bmp) {
		bgBitmap = bmp;
	}

	public void setWidth(int width) {
		this.width = width;
		set();
		invalidate();
	}

	public int getButtonWidth() {
		return buttonWidth;
	}

	public void setButtonWidth(int buttonWidth) {
		this.buttonWidth = buttonWidth;
		set();
		invalidate();
	}

	public int getButtonHeight() {
		return buttonHeight;
	}

	public void setButtonHeight(int buttonHeight) {
		this.buttonHeight = buttonHeight;
		// Places the arrow's center at about 11/15 of the button height, with truncation first,
		// e.g. height 150 gives 110 minus half the arrow height.
		arrawY = this.buttonHeight / 15 * 11 - arrawHeight / 2;
	}

	public String getDepart() {
		return depart;
	}

	public void setDepart(String depart) {
		this.depart = depart;
		invalidate();
	}

	public String getArrive() {
		return arrive;
	}

	public void setArrive(String arrive) {
		this.arrive = arrive;
		invalidate();
	}

}
