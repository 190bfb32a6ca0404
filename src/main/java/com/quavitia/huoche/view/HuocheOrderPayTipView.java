/*
 * Fills its parent with a plain background and centres a spinner above a fixed waiting message.
 * Because the view is clickable, it takes taps itself, so the detail underneath cannot be touched
 * while the cover is shown.
 */
package com.quavitia.huoche.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** Covers the order detail while the payment just made is being confirmed. */
public class HuocheOrderPayTipView extends RelativeLayout {
	public HuocheOrderPayTipView(Context context) {
		super(context);
		setBackgroundColor(0xfff2f2f2);
		setClickable(true);
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setGravity(Gravity.CENTER_HORIZONTAL);
		box.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText("正在确认支付结果，请稍候...");
		text.setTextColor(0xff333333);
		box.addView(text);
		// WRAP_CONTENT together with CENTER_IN_PARENT keeps the spinner and the text as one block
		// in the middle of the cover.
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_IN_PARENT);
		addView(box, lp);
	}
}
