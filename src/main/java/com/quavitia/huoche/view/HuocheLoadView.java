/*
 * Builds a vertical, centred box in code from a spinner, a message line and a button. The message
 * and the button get fixed ids from R so that callers can find them. The button does whatever
 * listener is handed to setCloseClickListener, and until one is given it does nothing.
 */
package com.quavitia.huoche.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;

/** The train screens' loading box: a spinner, the message and a close button. */
public class HuocheLoadView extends LinearLayout {
	private final Button close;

	public HuocheLoadView(Context context, String message) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		setBackgroundColor(0xffffffff);
		// The 16 dp padding is turned into pixels with the screen density, so a density of 2.0
		// gives 32 px on every side.
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setId(R.id.load_message);
		text.setText(message);
		text.setTextColor(0xff333333);
		text.setGravity(Gravity.CENTER);
		addView(text);
		close = new Button(context);
		close.setId(R.id.load_close);
		close.setText("关闭");
		addView(close);
	}

	public void setCloseClickListener(View.OnClickListener l) {
		close.setOnClickListener(l);
	}
}
