/*
 * Draws a column of 23 index labels, a hot entry first and then letters, and turns touches on the
 * column into a label choice. Each label gets an equal band of the view's height. A touch's Y
 * position picks the band, and the chosen one is drawn in green. The letter listener fires only
 * when the band changes, and the up listener fires when the finger lifts or the touch is
 * cancelled.
 */
package com.quavitia.dalritec.huoche.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The A-Z index bar beside the city list: touching or sliding over a letter reports it, and
 * lifting the finger reports the end of the touch.
 */
public class MyLetterListView extends View {

	/**
	 * Order here is the top-to-bottom order of drawing and the index that touches map to.
	 */
	private static final String[] LETTERS = { "热", "A", "B", "C", "D", "E", "F", "G", "H", "J",
			"K", "L", "M", "N", "P", "Q", "R", "S", "T", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private onUpListener mOnUpListener;
	/**
	 * Index into LETTERS of the highlighted label, or -1 when no finger is down.
	 */
	private int choose = -1;
	private final Paint paint = new Paint();

	public MyLetterListView(Context context) {
		super(context);
	}

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyLetterListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		if (height <= 0) {
			return;
		}
		// Example: height 690 gives 30 px per band and a 21 px text size; the floor of 10 keeps
		// labels readable on short views.
		int singleHeight = height / LETTERS.length;
		paint.setAntiAlias(true);
		paint.setTextSize(Math.max(10, singleHeight * 0.7f));
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? 0xFF53A800 : Color.DKGRAY);
			float xPos = width / 2f - paint.measureText(LETTERS[i]) / 2f;
			// The baseline sits at the bottom of band i, so band 0 is drawn from 0 to 30 in the
			// example.
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(LETTERS[i], xPos, yPos, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		int height = getHeight();
		// Example: y 100 on a 690 px view gives 100/690*23 = 3.3, so index 3, "C"; touches above
		// or below the view are clamped into 0..22.
		int c = height <= 0 ? 0 : (int) (event.getY() / height * LETTERS.length);
		if (c < 0) {
			c = 0;
		} else if (c >= LETTERS.length) {
			c = LETTERS.length - 1;
		}
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Firing only on a band change keeps a finger moving inside one band from reporting
			// the same letter again.
			if (choose != c) {
				choose = c;
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
				}
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			choose = -1;
			invalidate();
			if (mOnUpListener != null) {
				mOnUpListener.onupListener();
			}
			break;
		default:
			break;
		}
		// Taking every event keeps the whole gesture, moves and up included, on this view.
		return true;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.onTouchingLetterChangedListener = listener;
	}

	public void setOnUpLitener(onUpListener listener) {
		this.mOnUpListener = listener;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	public interface onUpListener {
		void onupListener();
	}
}
