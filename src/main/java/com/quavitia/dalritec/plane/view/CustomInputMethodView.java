/*
 * Builds a four-row keypad out of plain buttons. Each button carries its label as its tag, and one
 * shared click listener passes that tag to the registered InputListener. The listener alone
 * decides what a digit, "X" or "<" does to the text. setShowX switches the "X" key on or off.
 */
package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/** The ID-card keypad: digits, "X" and "<" (delete), each press handed to the InputListener. */
public class CustomInputMethodView extends LinearLayout {

	public interface InputListener {
		void onInputed(String content);
	}

	/**
	 * Row order sets the layout from top to bottom, with "X" bottom left and "<" bottom right.
	 */
	private static final String[][] KEYS = { { "1", "2", "3" }, { "4", "5", "6" }, { "7", "8", "9" },
			{ "X", "0", "<" } };

	private InputListener inputListener;
	private Button xKey;

	public CustomInputMethodView(Context context) {
		super(context);
		init(context);
	}

	public CustomInputMethodView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void setInputListener(InputListener listener) {
		inputListener = listener;
	}

	/** The "X" key is offered only where the number may end with it. */
	public void setShowX(boolean show) {
		// Disabled, not hidden, so the grid keeps its layout. xKey is set inside init, which both
		// constructors call, so it is never null here.
		xKey.setEnabled(show);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		OnClickListener click = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Presses made before a listener is set are dropped.
				if (inputListener != null) {
					inputListener.onInputed((String) v.getTag());
				}
			}
		};
		for (String[] row : KEYS) {
			LinearLayout line = new LinearLayout(context);
			line.setOrientation(HORIZONTAL);
			for (String key : row) {
				Button b = new Button(context);
				b.setText(key);
				b.setTag(key);
				b.setOnClickListener(click);
				if ("X".equals(key)) {
					xKey = b;
				}
				// Zero width with weight 1 makes the three keys of each row equally wide.
				line.addView(b, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			}
			addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}
}
