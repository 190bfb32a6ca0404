/*
 * Draws every tab into one view instead of using child views. The width is split into equal cells,
 * one per SclScrollTabItem. Each cell shows its icon and its title, and the cell at mCurrentIndex
 * gets the selected colour, bold text and a bottom bar. setItems and setCurrentTab only change
 * state and call invalidate, so the next onDraw repaints the whole strip.
 */
package com.dalritec.libs.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalritec.libs.activity.SclScrollTabItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Head strip of SclScrollTabActivity: the tabs' icons and titles side by side, the current one
 * drawn highlighted with a bar under it.
 */
public class SclScrollTabHeadView extends android.view.View {
	private static final int HEIGHT_DP = 40;
	private static final int TEXT_COLOR = 0xFF666666;
	private static final int SELECTED_COLOR = 0xFF1E88E5;

	private final List<SclScrollTabItem> mItems = new ArrayList<SclScrollTabItem>();
	/**
	 * -1 highlights no tab. The index is never range-checked, so any value outside the list also
	 * highlights none.
	 */
	private int mCurrentIndex = -1;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mDensity;

	public SclScrollTabHeadView(Context context) {
		super(context);
		mDensity = context.getResources().getDisplayMetrics().density;
		setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (HEIGHT_DP * mDensity + 0.5f)));
		setBackgroundColor(0xFFF7F7F7);
		mPaint.setTextSize(15 * mDensity);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setItems(List<SclScrollTabItem> items) {
		mItems.clear();
		// Copying into the list means later changes to the caller's list do not appear until
		// setItems is called again.
		if (items != null) mItems.addAll(items);
		invalidate();
	}

	public void setCurrentTab(int index) {
		mCurrentIndex = index;
		invalidate();
	}

	public int getCurrentTab() {
		return mCurrentIndex;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = mItems.size();
		if (count == 0) return;
		float cell = getWidth() / (float) count;
		// Centres the text vertically, using the fact that ascent is negative. With a height of
		// 60, an ascent of -14 and a descent of 4, the baseline is 30 - (-10)/2 = 35.
		float baseline = getHeight() / 2f - (mPaint.descent() + mPaint.ascent()) / 2f;
		for (int i = 0; i < count; i++) {
			SclScrollTabItem.HeadInfo head = mItems.get(i).mHeadInfo;
			boolean selected = i == mCurrentIndex;
			float centre = cell * i + cell / 2f;
			float textX = centre;
			// The icon is a square 60% of the strip's height, placed 4dp from the cell's left
			// edge. The title's centre moves right by half the icon's size: at a height of 60 the
			// icon is 36 pixels and the text moves 18.
			if (head.icon != null) {
				int size = (int) (getHeight() * 0.6f);
				int left = (int) (cell * i + 4 * mDensity);
				int top = (getHeight() - size) / 2;
				canvas.drawBitmap(head.icon, null, new Rect(left, top, left + size, top + size), null);
				textX = centre + size / 2f;
			}
			mPaint.setColor(selected ? SELECTED_COLOR : TEXT_COLOR);
			mPaint.setFakeBoldText(selected);
			canvas.drawText(head.title == null ? "" : head.title, textX, baseline, mPaint);
			if (selected) {
				// The 3dp bar reuses the paint already set to the selected colour for the title.
				canvas.drawRect(cell * i, getHeight() - 3 * mDensity, cell * (i + 1), getHeight(), mPaint);
			}
		}
	}
}
