/*
 * Vertical index bar of 25 entries that reports the entry under the finger while touching or
 * dragging. After the first layout, its height is divided equally into one TextView per entry.
 * onTouch maps the touch Y to an entry using the same row height. The first three entries are
 * replaced by longer strings before being passed to the listener.
 */
package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CitiesTouchSelectView extends LinearLayout implements View.OnTouchListener {

	private int height;
	private int tvheight;

	private static final String[] chars = { "\u5e38", "\u70ed", "\u6e38", "A", "B", "C", "D", "E", "F", "G", "H",
			"J", "K", "L", "M", "N", "P", "Q", "R", "S", "T", "W", "X", "Y", "Z" };

	private TouchSelectListener touchSelectListener;

	public CitiesTouchSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CitiesTouchSelectView(Context context) {
		super(context);
		init(context);
	}

	private void init(final Context context) {
		setOrientation(LinearLayout.VERTICAL);
		setClickable(true);
		setOnTouchListener(this);

		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				height = getHeight();

				getViewTreeObserver().removeGlobalOnLayoutListener(this);

				initView(context);
			}
		});
	}

	private void initView(Context context) {
		// Integer row height, e.g. 500 px over 25 entries gives 20 px; leftover pixels stay below
		// the last row.
		tvheight = height / chars.length;
		for (int i = 0; i < chars.length; i++) {
			LayoutParams lp = new LayoutParams(-1, tvheight);
			TextView tv = new TextView(context);
			tv.setLayoutParams(lp);
			tv.setText(chars[i]);
			tv.setTextColor(0xFF888888);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			tv.setGravity(Gravity.CENTER);

			addView(tv);
		}
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		switch (arg1.getAction()) {
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_DOWN: {
				// Touches at or beyond the top or left edge are ignored.
				if (arg1.getX() > 0 && arg1.getY() > 0) {
					// Uses the same row height as initView, so Y 45 with 20 px rows picks index 2.
					// Before layout tvheight is 0, and the float division gives infinity, which
					// casts to Integer.MAX_VALUE and fails the range check.
					int index = (int) (arg1.getY() / tvheight);
					if (touchSelectListener != null) {
						if (index >= 0 && index < chars.length) {
							String sc = chars[index];
							if ("\u5e38".equals(sc)) {
								sc = "\u5e38\u7528\u57ce\u5e02";
							}
							else if ("\u70ed".equals(sc)) {
								sc = "\u70ed\u95e8\u57ce\u5e02";
							}
							else if ("\u6e38".equals(sc)) {
								sc = "\u65c5\u6e38\u57ce\u5e02";
							}
							touchSelectListener.onTouchSelected(sc);
						}
					}
				}
			}
				break;
		}
		// Returning false leaves the event to the view's own clickable handling.
		return false;
	}

	public void setTouchSelectListener(TouchSelectListener touchSelectListener) {
		this.touchSelectListener = touchSelectListener;
	}

	public interface TouchSelectListener {
		public void onTouchSelected(String word);
	}
}
