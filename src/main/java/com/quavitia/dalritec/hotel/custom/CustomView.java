/*
 * Draws a bitmap at an offset (mLeft, mTop) that handleScroll moves, clamps and then redraws. Both
 * offsets start at 0, so the picture's top-left corner first sits at the view's corner.
 */
package com.quavitia.dalritec.hotel.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * The splash picture, drawn at its own size and moved by scrolling (handleScroll) within the
 * screen of the given width and height.
 */
public class CustomView extends View {

	private final Bitmap mBitmap;
	private final int mScreenWidth;
	private final int mScreenHeight;
	private float mLeft;
	private float mTop;

	public CustomView(Context context, Bitmap bitmap, int screenWidth, int screenHeight) {
		super(context);
		mBitmap = bitmap;
		mScreenWidth = screenWidth;
		mScreenHeight = screenHeight;
	}

	/** Moves the picture by the scroll distance, keeping the screen covered where it is larger. */
	public void handleScroll(float distanceX, float distanceY) {
		if (mBitmap == null) {
			return;
		}
		// Subtracting the scroll distance makes the picture follow the finger. The lowest offset
		// is screen size minus bitmap size; for example, a 720 px screen and a 1000 px bitmap
		// allow -280 to 0.
		mLeft = clamp(mLeft - distanceX, mScreenWidth - mBitmap.getWidth());
		mTop = clamp(mTop - distanceY, mScreenHeight - mBitmap.getHeight());
		invalidate();
	}

	/**
	 * Keeps the offset in [min, 0]. When the bitmap is smaller than the screen, min is positive
	 * and the picture is pinned at 0.
	 */
	private static float clamp(float value, int min) {
		if (min > 0) {
			return 0;
		}
		return Math.max(min, Math.min(0, value));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, mLeft, mTop, null);
		}
	}
}
